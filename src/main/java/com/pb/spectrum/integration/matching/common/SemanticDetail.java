package com.pb.spectrum.integration.matching.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of a source's semantic type detection and its result: table to column to semantic
 * type.
 */
public class SemanticDetail implements Serializable {

    private String status;
    private Map<String, Map<String, String>> detail = new HashMap<>();

    public SemanticDetail() {
    }

    public SemanticDetail(String status, Map<String, Map<String, String>> detail) {
        this.status = status;
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Map<String, String>> getDetail() {
        return detail;
    }

    public void setDetail(Map<String, Map<String, String>> detail) {
        this.detail = detail;
    }
}
