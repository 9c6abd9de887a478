package com.pb.spectrum.integration.matching.common;

import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;

/**
 * A rule request for a match rule, with its configuration read.
 */
public class AddMatchRuleRequest extends AddRuleRequest {

    private MatchRuleConfiguration matchRule;

    public MatchRuleConfiguration getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(MatchRuleConfiguration matchRule) {
        this.matchRule = matchRule;
    }
}
