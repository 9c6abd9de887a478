// Stand-in for the match-rule module's configuration of a whole match rule.
package com.g1.component.datasight.matcher.xml;

public class MatchRuleConfiguration extends MatcherConfiguration {
}
