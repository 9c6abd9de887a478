// Stand-in for SmartDQ's kinds of project: one learns a match rule, the other a best-of-breed rule.
package com.pb.spectrum.smartdq.matching.common;

public enum ProjectType {
    MATCH, BEST_OF_BREED
}
