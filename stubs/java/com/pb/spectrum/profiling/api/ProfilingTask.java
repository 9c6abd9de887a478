// Stand-in for the profiling module's task: the analyses to run on a source.
package com.pb.spectrum.profiling.api;

import java.util.ArrayList;
import java.util.List;

public class ProfilingTask {

    private SourceConfig sourceConfig;
    private final List<ProfilingTaskType> types = new ArrayList<>();

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void addType(ProfilingTaskType type) {
        types.add(type);
    }
}
