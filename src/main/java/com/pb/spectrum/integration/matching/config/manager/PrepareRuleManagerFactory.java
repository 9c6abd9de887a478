/*
 * Picks the prepare rule manager that serves a given rule type.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.pb.spectrum.integration.matching.common.RuleType;

public interface PrepareRuleManagerFactory {
  PrepareRuleManager getPrepareRuleManager(RuleType ruleType);
}
