/*
 * Passes a profiling task to the profiling API's submission manager and returns the long id it
 * gives back, which ProfilingInsightsExtractionManagerImpl keys the later completion event on.
 */
package com.pb.spectrum.integration.matching.profiling.integration.insights;

import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager;

public class IntegrateProfilingTaskSubmissionManager {

    private ProfilingTaskSubmissionManager profilingTaskSubmissionManager;

    public void setProfilingTaskSubmissionManager(ProfilingTaskSubmissionManager profilingTaskSubmissionManager) {
        this.profilingTaskSubmissionManager = profilingTaskSubmissionManager;
    }

    public long submitProfilingTask(ProfilingTask profilingTask) throws Exception {
        return profilingTaskSubmissionManager.submitTask(profilingTask);
    }
}
