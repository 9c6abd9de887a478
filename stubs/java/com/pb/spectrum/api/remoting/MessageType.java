// Stand-in for the host platform's remote message kinds.
package com.pb.spectrum.api.remoting;

public enum MessageType {
    PointToPoint
}
