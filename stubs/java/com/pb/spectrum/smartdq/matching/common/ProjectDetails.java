// Stand-in for SmartDQ's request to create a project; a new project starts in state NEW.
package com.pb.spectrum.smartdq.matching.common;

public class ProjectDetails {

    private String projectName;
    private ProjectType projectType;
    private ProjectState projectState = ProjectState.NEW;
    private boolean useSourceConfig;
    private String createdBy;
    private long lastModifiedAt;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }

    public ProjectState getProjectState() {
        return projectState;
    }

    public void setProjectState(ProjectState projectState) {
        this.projectState = projectState;
    }

    public boolean isUseSourceConfig() {
        return useSourceConfig;
    }

    public void setUseSourceConfig(boolean useSourceConfig) {
        this.useSourceConfig = useSourceConfig;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(long lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }
}
