/*
 * Adds a smart project's fixed id and state to the match-rule holder, plus a trained rule
 * configuration that is set later. The inherited entity list starts empty because the constructor
 * calls the no-argument super.
 */
package com.pb.spectrum.integration.matching.common;

import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;

/**
 * The repository side of a smart match project: its project and state, and its trained rule.
 */
public class PrepareSmartMatchRule extends PrepareMatchRule {

    private final String projectId;
    private final String projectState;
    /**
     * Not final, unlike the id and state: it stays null until setRuleConfiguration is called.
     */
    private MatchRuleConfiguration ruleConfiguration;

    public PrepareSmartMatchRule(String projectId, String projectState) {
        this.projectId = projectId;
        this.projectState = projectState;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectState() {
        return projectState;
    }

    public MatchRuleConfiguration getRuleConfiguration() {
        return ruleConfiguration;
    }

    public void setRuleConfiguration(MatchRuleConfiguration ruleConfiguration) {
        this.ruleConfiguration = ruleConfiguration;
    }
}
