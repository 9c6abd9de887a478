// Stand-in for SmartDQ's project store, over the shared in-memory store.
package com.pb.spectrum.smartdq.matching.config.persistence;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

public class ProjectEntityManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public SmartDQProjectEntity getProject(String projectId) throws ProjectConfigurationException {
        SmartDQProjectEntity project = entityManager.find(SmartDQProjectEntity.class, projectId);
        if (project == null) {
            throw new ProjectConfigurationException("Project " + projectId + " does not exist");
        }
        return project;
    }

    public void deleteProject(String projectId) throws ProjectConfigurationException {
        getProject(projectId);
        entityManager.remove(SmartDQProjectEntity.class, projectId);
    }
}
