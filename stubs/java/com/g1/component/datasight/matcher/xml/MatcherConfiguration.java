// Stand-in for the match-rule module's rule configuration: a plain tree of a name, a threshold,
// fields with their algorithms and child rules, bound to XML by JAXB and to JSON by Jackson.
package com.g1.component.datasight.matcher.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MatcherConfiguration {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private Double threshold;
    private List<MatchField> fields = new ArrayList<>();
    private List<MatcherConfiguration> rules = new ArrayList<>();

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

    public List<MatcherConfiguration> getRules() {
        return rules;
    }

    public void setRules(List<MatcherConfiguration> rules) {
        this.rules = rules;
    }
}
