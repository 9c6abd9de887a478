// Stand-in for SmartDQ's runtime, which keeps the stores a project's training builds. No training
// runs here, so a project has no stores and there is nothing to delete.
package com.pb.spectrum.smartdq.matching.runtime.api;

import com.pb.spectrum.smartdq.matching.common.ProjectType;

public class OfflineProcessProvider {

    public void deleteProjectStores(String projectId, ProjectType projectType) {
    }
}
