package com.pb.spectrum.integration.matching.profiling.integration.model;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs a column's semantic type with the match algorithms suggested for it. The no-arg
 * constructor and setters let it be built empty and filled field by field.
 */
public class ColumnSemanticDetails implements Serializable {

    /**
     * semanticType as string
     */
    private String semanticType;

    /**
     * Algorithms for given semanticType as a List of strings
     */
    private List<String> suggestedAlgorithms;

    /**
     * Default Constructor.
     */
    public ColumnSemanticDetails() {
    }

    /**
     * Constructor
     *
     * @param semanticType as string
     * @param suggestedAlgorithms List of string
     */
    public ColumnSemanticDetails(String semanticType, List<String> suggestedAlgorithms) {
        this.semanticType = semanticType;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through this object.
        this.suggestedAlgorithms = suggestedAlgorithms;
    }

    public String getSemanticType() {
        return semanticType;
    }

    public void setSemanticType(String semanticType) {
        this.semanticType = semanticType;
    }

    public List<String> getSuggestedAlgorithms() {
        return suggestedAlgorithms;
    }

    public void setSuggestedAlgorithms(List<String> suggestedAlgorithms) {
        this.suggestedAlgorithms = suggestedAlgorithms;
    }
}
