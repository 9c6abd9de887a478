// Stand-in for the profiling module's task queue. It records each submitted run in the shared
// store and marks it with the status of the event that ends it; the profiling engine itself, which
// would run the task and send that event, is not rebuilt.
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.persistence.EntityManager;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class ProfilingTaskSubmissionManager implements ProductEventListener {

    private final AtomicLong runIds = new AtomicLong();
    private EntityManager entityManager;
    private ProductEventManager productEventManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    public void initialize() {
        productEventManager.registerListener(ProfilingTaskEvent.class, this);
    }

    public long submitTask(ProfilingTask task) {
        SourceConfig source = task.getSourceConfig();
        ProfileRunMetadata run = new ProfileRunMetadata(ProfileRunMetadataProvider.profileId(source), runIds.incrementAndGet(),
                "Running", source.getConnectionName());
        entityManager.persist(run);
        return run.getProfileRunId();
    }

    @Override
    public void handleEvent(Serializable event) {
        ProfilingTaskEvent ended = (ProfilingTaskEvent) event;
        ProfileRunMetadata run = entityManager.find(ProfileRunMetadata.class, String.valueOf(ended.getDataAnalysisRunId()));
        if (run != null) {
            run.setProfileRunStatus(ended.getStatus());
            entityManager.persist(run);
        }
    }
}
