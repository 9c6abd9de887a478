package com.pb.spectrum.integration.matching.profiling.integration.insights;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.profiling.api.ProfilingTask;

/**
 * Custom Manager for Running SQPro Profile and setting callback to handle completion of SQPro Task
 */
@RemoteManager(beanName = "Integration.ProfilingInsightsExtractionManager", nodeType = NodeFilter.Runtime, destinationType = MessageType.PointToPoint, async = false)
public interface ProfilingInsightsExtractionManager {

    /**
     * Returns once the task is submitted, not when profiling finishes. The result is written later
     * by the event listener.
     */
    void runProfile(String sourceId, ProfilingTask profilingTask) throws Exception;
}
