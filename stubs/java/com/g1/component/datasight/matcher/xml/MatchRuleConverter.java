// Stand-in for the match-rule module's converter from a trained match rule to matcher settings.
package com.g1.component.datasight.matcher.xml;

import com.g1.component.matcher.matchrule.MatchRule;

public final class MatchRuleConverter {

    private MatchRuleConverter() {
    }

    public static MatcherSettings convert(MatchRule matchRule) {
        MatcherSettings settings = new MatcherSettings();
        settings.setName(matchRule.getName());
        settings.setThreshold(matchRule.getThreshold());
        settings.setFields(matchRule.getFields());
        settings.setRules(matchRule.getRules());
        return settings;
    }
}
