package com.pb.spectrum.integration.matching.common;

import com.pb.spectrum.smartdq.matching.common.ProjectType;

import java.util.Arrays;
import java.util.List;

/**
 * Rule types in two families: match rules (MATCHING, SMART_MATCH) and best-of-breed rules
 * (CONSOLIDATION, SMART_BOB). One manager serves each family.
 */
public enum RuleType {
    MATCHING, SMART_MATCH, CONSOLIDATION, SMART_BOB;

    /**
     * One type per family, since each family's manager lists the whole family.
     */
    public static List<RuleType> getDistinctRuleTypes() {
        return Arrays.asList(MATCHING, CONSOLIDATION);
    }

    public static RuleType getRuleTypeFromSmartProject(ProjectType projectType) {
        return projectType == ProjectType.BEST_OF_BREED ? SMART_BOB : SMART_MATCH;
    }

    public boolean equalsRuleType(RuleType ruleType) {
        return family() == ruleType.family();
    }

    /** The manual type that heads this type's family. */
    RuleType family() {
        return this == SMART_MATCH ? MATCHING : this == SMART_BOB ? CONSOLIDATION : this;
    }
}
