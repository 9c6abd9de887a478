// Stand-in for the match-rule repository's failure; a refused permission is its cause.
package com.g1.component.datasight.matcher.matchrule.configuration;

import com.g1.component.datasight.matcher.matchrule.MatchRuleException;

public class MatchRuleConfigurationException extends MatchRuleException {

    public MatchRuleConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
