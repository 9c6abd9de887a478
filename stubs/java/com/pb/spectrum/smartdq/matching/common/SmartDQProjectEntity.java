// Stand-in for SmartDQ's stored project, keyed by its project ID. matchingRule is the rule its
// training learnt, as JSON.
package com.pb.spectrum.smartdq.matching.common;

import java.io.Serializable;

public class SmartDQProjectEntity implements Serializable {

    private String projectID;
    private String projectName;
    private String ruleName;
    private ProjectState projectState;
    private ProjectType projectType;
    private String createdBy;
    private long lastModifiedAt;
    private boolean useSourceConfig;
    private boolean prepareCreatedFlow;
    private String matchingRule;

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public ProjectState getProjectState() {
        return projectState;
    }

    public void setProjectState(ProjectState projectState) {
        this.projectState = projectState;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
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

    public boolean isUseSourceConfig() {
        return useSourceConfig;
    }

    public void setUseSourceConfig(boolean useSourceConfig) {
        this.useSourceConfig = useSourceConfig;
    }

    public boolean isPrepareCreatedFlow() {
        return prepareCreatedFlow;
    }

    public void setPrepareCreatedFlow(boolean prepareCreatedFlow) {
        this.prepareCreatedFlow = prepareCreatedFlow;
    }

    public String getMatchingRule() {
        return matchingRule;
    }

    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }
}
