// Stand-in for the profiling module's record of a run. A profile configuration is a connection
// with its tables.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;

public class ProfileRunMetadata implements Serializable {

    private final String profileConfigurationId;
    private final long profileRunId;
    private String profileRunStatus;
    private final String dataSource;

    ProfileRunMetadata(String profileConfigurationId, long profileRunId, String profileRunStatus, String dataSource) {
        this.profileConfigurationId = profileConfigurationId;
        this.profileRunId = profileRunId;
        this.profileRunStatus = profileRunStatus;
        this.dataSource = dataSource;
    }

    public String getProfileConfigurationId() {
        return profileConfigurationId;
    }

    public long getProfileRunId() {
        return profileRunId;
    }

    public String getProfileRunStatus() {
        return profileRunStatus;
    }

    void setProfileRunStatus(String profileRunStatus) {
        this.profileRunStatus = profileRunStatus;
    }

    public String getDataSource() {
        return dataSource;
    }
}
