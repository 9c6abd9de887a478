/*
 * Serializable bean of five fields for a profiling run: profile and run ids, status, table and
 * data source. All five can be null, and the tests expect exactly that for a table with no run
 * yet.
 */
package com.pb.spectrum.integration.matching.profiling.integration.model;

import java.io.Serializable;

/**
 * The latest profiling run of a table or source, as the profiling module reports it.
 */
public class ProfilingStatus implements Serializable {

    private String profileId;
    /**
     * A Long rather than a long, so a table that has never been profiled reports null here instead
     * of 0.
     */
    private Long profileRunId;
    private String status;
    private String tableName;
    private String dataSource;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public Long getProfileRunId() {
        return profileRunId;
    }

    public void setProfileRunId(Long profileRunId) {
        this.profileRunId = profileRunId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
