// Stand-in for SmartDQ's project states.
package com.pb.spectrum.smartdq.matching.common;

public enum ProjectState {
    NEW, TRAINING, TRAINED
}
