// Stand-in for the matcher's rule model, as a trained project holds it: the same plain tree as a
// rule configuration. No matching engine stands behind it.
package com.g1.component.matcher.matchrule;

import com.g1.component.datasight.matcher.xml.MatcherConfiguration;

public class MatchRule extends MatcherConfiguration {
}
