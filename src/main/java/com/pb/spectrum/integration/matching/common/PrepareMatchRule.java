package com.pb.spectrum.integration.matching.common;

import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The repository side of a match rule: the repository rules it is published as, or the
 * configuration of a rule not yet published.
 */
public class PrepareMatchRule {

    private Collection<MatchRuleEntity> rules = new ArrayList<>();
    private MatchRuleConfiguration matchRuleConfiguration;

    public PrepareMatchRule() {
    }

    public PrepareMatchRule(MatchRuleEntity matchRuleEntity) {
        this.rules = new ArrayList<>(Collections.singletonList(matchRuleEntity));
    }

    public Collection<MatchRuleEntity> getRules() {
        return rules;
    }

    public void setRules(Collection<MatchRuleEntity> rules) {
        this.rules = rules;
    }

    public MatchRuleConfiguration getMatchRuleConfiguration() {
        return matchRuleConfiguration;
    }

    public void setMatchRuleConfiguration(MatchRuleConfiguration matchRuleConfiguration) {
        this.matchRuleConfiguration = matchRuleConfiguration;
    }
}
