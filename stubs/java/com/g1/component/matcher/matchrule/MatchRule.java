// Stand-in for the matcher's rule model, as a trained project holds it: a plain tree of a name, a
// threshold, fields with their algorithms and child rules. No matching engine stands behind it.
package com.g1.component.matcher.matchrule;

import com.g1.component.datasight.matcher.xml.MatchField;

import java.util.ArrayList;
import java.util.List;

public class MatchRule {

    private String name;
    private Double threshold;
    private List<MatchField> fields = new ArrayList<>();
    private List<MatchRule> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getThreshold() {
        return threshold;
    }

    public void setThreshold(Double threshold) {
        this.threshold = threshold;
    }

    public List<MatchField> getFields() {
        return fields;
    }

    public void setFields(List<MatchField> fields) {
        this.fields = fields;
    }

    public List<MatchRule> getChildren() {
        return children;
    }

    public void setChildren(List<MatchRule> children) {
        this.children = children;
    }
}
