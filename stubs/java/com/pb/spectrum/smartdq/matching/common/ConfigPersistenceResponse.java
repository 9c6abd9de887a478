// Stand-in for SmartDQ's outcomes of saving a project's rule to a repository.
package com.pb.spectrum.smartdq.matching.common;

public enum ConfigPersistenceResponse {
    CREATED, OVERWRITTEN, ALREADY_EXISTS, READ_ONLY, NOPERMISSION
}
