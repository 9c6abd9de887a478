// Stand-in for the match-rule module's settings converted from a trained match rule.
package com.g1.component.datasight.matcher.xml;

public class MatcherSettings extends MatcherConfiguration {
}
