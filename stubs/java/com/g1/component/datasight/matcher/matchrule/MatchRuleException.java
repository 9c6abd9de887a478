// Stand-in for the match-rule module's failure.
package com.g1.component.datasight.matcher.matchrule;

public class MatchRuleException extends Exception {

    public MatchRuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
