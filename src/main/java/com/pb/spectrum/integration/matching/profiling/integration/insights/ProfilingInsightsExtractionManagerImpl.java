/*
 * Submits a profiling task and registers the returned id against the source id with
 * ProfilingInsightsEventListener. The listener uses that entry to write the source's semantic
 * detail when the run's event arrives.
 */
package com.pb.spectrum.integration.matching.profiling.integration.insights;

import com.pb.spectrum.profiling.api.ProfilingTask;

public class ProfilingInsightsExtractionManagerImpl implements ProfilingInsightsExtractionManager {

    private ProfilingInsightsEventListener profilingInsightsEventListener;
    private IntegrateProfilingTaskSubmissionManager integrateProfilingTaskSubmissionManager;

    public void setIntegrateProfilingTaskSubmissionManager(IntegrateProfilingTaskSubmissionManager integrateProfilingTaskSubmissionManager) {
        this.integrateProfilingTaskSubmissionManager = integrateProfilingTaskSubmissionManager;
    }

    public void setProfilingInsightsEventListener(ProfilingInsightsEventListener profilingInsightsEventListener) {
        this.profilingInsightsEventListener = profilingInsightsEventListener;
    }

    @Override
    public void runProfile(String sourceId, ProfilingTask profilingTask) throws Exception {
        // A failed submission throws before anything is registered; an event that arrives before
        // addSubmittedProfile runs finds no entry and is ignored.
        long requestId = integrateProfilingTaskSubmissionManager.submitProfilingTask(profilingTask);
        profilingInsightsEventListener.addSubmittedProfile(requestId, sourceId);
    }
}
