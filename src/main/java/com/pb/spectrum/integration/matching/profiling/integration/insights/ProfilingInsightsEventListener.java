package com.pb.spectrum.integration.matching.profiling.integration.insights;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.integration.matching.profiling.integration.manager.ProfilingIntegrationManager;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfilingInsightsEventListener implements ProductEventListener {

    private ProductEventManager productEventManager;
    private ProfilingIntegrationManager profilingIntegrationManager;
    /**
     * Maps a submitted run id to the source waiting for its result. The concurrent map lets
     * registration and event handling touch it without extra locking.
     */
    private Map<Long, String> submittedProfiles = new ConcurrentHashMap<>();

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    public void setProfilingIntegrationManager(ProfilingIntegrationManager profilingIntegrationManager) {
        this.profilingIntegrationManager = profilingIntegrationManager;
    }

    /**
     * This must run before any task is submitted. Otherwise completion events never reach this
     * listener.
     */
    public void initialize() {
        productEventManager.registerListener(ProfilingTaskEvent.class, this);
    }

    public void addSubmittedProfile(Long observerID, String sourceId) {
        submittedProfiles.put(observerID, sourceId);
    }

    @Override
    public void handleEvent(Serializable serializable) {
        if (serializable instanceof ProfilingTaskEvent) {
            ProfilingTaskEvent profilingTaskEvent = (ProfilingTaskEvent) serializable;
            // Events whose run id was never registered here are ignored. The entry is taken out in
            // one step before the update, so a repeated event for the same run, even one handled
            // at the same time, finds nothing and is skipped.
            String sourceId = submittedProfiles.remove(profilingTaskEvent.getDataAnalysisRunId());
            if (sourceId != null) {
                String status = profilingTaskEvent.getStatus();
                profilingIntegrationManager.updateSemanticDetail(sourceId, status, profilingTaskEvent.getDataAnalysis());
            }
        }
    }
}
