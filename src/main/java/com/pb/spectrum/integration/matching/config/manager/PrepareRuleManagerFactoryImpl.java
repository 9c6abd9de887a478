/*
 * Maps rule types to one of two injected managers, matching or best-of-breed, which must be set
 * through the setters before lookups.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.pb.spectrum.integration.matching.common.RuleType;

public class PrepareRuleManagerFactoryImpl implements PrepareRuleManagerFactory {

  private PrepareBobRuleManager prepareBobRuleManager;
  private PrepareMatchRuleManager prepareMatchRuleManager;

  @Override
  public PrepareRuleManager getPrepareRuleManager(RuleType ruleType) {
    // MATCHING and SMART_MATCH share the matching manager; any other type gets null, and a null
    // type makes the enum switch throw NullPointerException.
    switch (ruleType) {
      case MATCHING:
      case SMART_MATCH:
        return prepareMatchRuleManager;
      case CONSOLIDATION:
      case SMART_BOB:
        return prepareBobRuleManager;
      default:
        return null;
    }
  }

  public void setPrepareBobRuleManager(PrepareBobRuleManager prepareBobRuleManager) {
    this.prepareBobRuleManager = prepareBobRuleManager;
  }

  public void setPrepareMatchRuleManager(PrepareMatchRuleManager prepareMatchRuleManager) {
    this.prepareMatchRuleManager = prepareMatchRuleManager;
  }
}
