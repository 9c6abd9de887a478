/*
 * Declares the profiling operations served on configuration nodes: reading the semantic types per
 * table and column of a prepared source, reading the status of a profiling run, and writing
 * semantic detail when a profiling run finishes.
 */
package com.pb.spectrum.integration.matching.profiling.integration.manager;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.integration.matching.profiling.integration.model.ColumnSemanticDetails;
import com.pb.spectrum.integration.matching.profiling.integration.model.ProfilingStatus;
import com.pb.spectrum.profiling.api.SourceConfig;

import java.util.Map;

@RemoteManager(beanName = "Integration.ProfilingIntegrationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async = false)
public interface ProfilingIntegrationManager {

    Map<String, Map<String, ColumnSemanticDetails>> getSemanticTypeDetails(String sourceId);

    Map<String, String> getSemanticType(String sourceId);

    ProfilingStatus getProfilingStatus(String connectionName, String tableName);

    ProfilingStatus getProfilingStatus(SourceConfig sourceConfig);

    /**
     * The map is keyed by table name, then task type name, then column name, then detected type,
     * and ends in that type's score.
     */
    void updateSemanticDetail(String sourceId, String status, Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsight);
}
