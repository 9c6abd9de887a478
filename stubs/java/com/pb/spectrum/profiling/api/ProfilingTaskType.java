// Stand-in for the profiling module's kinds of analysis.
package com.pb.spectrum.profiling.api;

public enum ProfilingTaskType {
    PrimitiveSemanticAnalysis, SemanticAnalysis
}
