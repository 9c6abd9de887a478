package com.pb.spectrum.integration.matching.common;

/**
 * One row of the rule listing: a rule with the source it belongs to (none for a repository rule).
 */
public class RuleItem {

    private PrepareSourceEntity sourceInfo;
    private PrepareRuleEntity rule;

    public PrepareSourceEntity getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(PrepareSourceEntity sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public PrepareRuleEntity getRule() {
        return rule;
    }

    public void setRule(PrepareRuleEntity rule) {
        this.rule = rule;
    }
}
