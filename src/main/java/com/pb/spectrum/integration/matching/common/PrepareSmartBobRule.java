package com.pb.spectrum.integration.matching.common;

/**
 * The repository side of a smart best-of-breed project: its project and state.
 */
public class PrepareSmartBobRule extends PrepareBOBRule {

    private final String projectId;
    private final String projectState;

    public PrepareSmartBobRule(String projectId, String projectState) {
        this.projectId = projectId;
        this.projectState = projectState;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectState() {
        return projectState;
    }
}
