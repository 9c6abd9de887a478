// Stand-in for SmartDQ's failure to find or change a project.
package com.pb.spectrum.smartdq.matching.common;

public class ProjectConfigurationException extends Exception {

    public ProjectConfigurationException(String message) {
        super(message);
    }
}
