/*
 * Request body naming a rule by name and type, plus the glossary ids it should be linked to. The
 * tests send it as JSON to the glossary link endpoint.
 */
package com.pb.spectrum.integration.matching.glossary.integration.model;

import com.pb.spectrum.integration.matching.common.RuleType;

import java.util.List;

/**
 * A request to link a rule to exactly the given glossaries.
 */
public class GlossaryIntegrationModel {

    private String rule;
    /**
     * Any type of a family may be sent: the tests link with SMART_MATCH and read the links back as
     * MATCHING.
     */
    private RuleType ruleType;
    private List<String> glossaryIds;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public void setRuleType(RuleType ruleType) {
        this.ruleType = ruleType;
    }

    public List<String> getGlossaryIds() {
        return glossaryIds;
    }

    public void setGlossaryIds(List<String> glossaryIds) {
        this.glossaryIds = glossaryIds;
    }
}
