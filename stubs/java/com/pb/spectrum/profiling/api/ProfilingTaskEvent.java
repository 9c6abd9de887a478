// Stand-in for the profiling module's event at the end of a run: its status and its analysis,
// table to analysis type to column to semantic type to score.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;
import java.util.Map;

public class ProfilingTaskEvent implements Serializable {

    private final long dataAnalysisRunId;
    private final String status;
    private final Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis;

    public ProfilingTaskEvent(long dataAnalysisRunId, String status, Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis) {
        this.dataAnalysisRunId = dataAnalysisRunId;
        this.status = status;
        this.dataAnalysis = dataAnalysis;
    }

    public long getDataAnalysisRunId() {
        return dataAnalysisRunId;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Map<String, Map<String, Map<String, Float>>>> getDataAnalysis() {
        return dataAnalysis;
    }
}
