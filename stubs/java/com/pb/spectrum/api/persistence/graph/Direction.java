// Stand-in for the host platform's relationship direction, seen from the node a lookup starts at.
package com.pb.spectrum.api.persistence.graph;

public enum Direction {
    INCOMING, OUTGOING
}
