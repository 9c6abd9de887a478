// Stand-in for SmartDQ's outcomes of updating a project; each detail is a format text taking the project id.
package com.pb.spectrum.smartdq.matching.common;

public enum SmartDQConfigPersistenceResponse {
    Success("Project %s updated."), NoProject("Project %s does not exist.");

    private final String detail;

    SmartDQConfigPersistenceResponse(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
