package com.pb.spectrum.integration.matching.common;

/**
 * Where a prepare source's data comes from: a table of a connection, or a file.
 */
public enum SourceType {
    connection, file
}
