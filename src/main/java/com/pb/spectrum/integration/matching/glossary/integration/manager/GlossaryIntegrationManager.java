/*
 * Declares how glossary entity definitions are linked to match rules and consolidation rules, and
 * how the glossaries linked to each kind of rule are listed.
 */
package com.pb.spectrum.integration.matching.glossary.integration.manager;

import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.List;

public interface GlossaryIntegrationManager {

    void linkMatchRuleToGlossaries(String matchRuleId, List<String> glossaryIds) throws IntegrationException;

    void linkConsolidationRuleToGlossaries(String consolidationRuleId, List<String> glossaryIds) throws IntegrationException;

    List<EntityDefinition> findAllGlossariesForMatchRule(String matchRuleId);
    List<EntityDefinition> findAllGlossariesForBobRule(String bobRuleId);

}
