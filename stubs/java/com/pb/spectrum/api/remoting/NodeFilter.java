// Stand-in for the host platform's kinds of node a remote manager runs on.
package com.pb.spectrum.api.remoting;

public enum NodeFilter {
    Runtime, Configuration
}
