// Stand-in for the match-rule repository's stored rule: a name and the rule's XML, which must be
// a match rule.
package com.g1.component.datasight.matcher.matchrule;

import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;

import java.io.Serializable;

public class MatchRuleEntity implements Serializable {

    private String name;
    private String ruleXML;
    private boolean readOnly;
    private String createdBy;
    private long createdOn;
    private long lastEdited;

    public MatchRuleEntity() {
    }

    public MatchRuleEntity(String name, String ruleXML, boolean readOnly) throws MatchRuleException {
        this.name = name;
        this.readOnly = readOnly;
        setRuleXML(ruleXML);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleXML() {
        return ruleXML;
    }

    public void setRuleXML(String ruleXML) throws MatchRuleException {
        try {
            UnmarshallUtil.unmarshall(ruleXML, MatchRuleConfiguration.class);
        } catch (Exception e) {
            throw new MatchRuleException("Not a match rule: " + name, e);
        }
        this.ruleXML = ruleXML;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }
}
