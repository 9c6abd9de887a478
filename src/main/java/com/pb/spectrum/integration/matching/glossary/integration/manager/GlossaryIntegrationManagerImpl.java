/*
 * Keeps the set of glossary entities linked to a match rule or best-of-breed rule equal to a
 * requested list of glossary ids. Each public link method checks its arguments and the caller's
 * write permission on the rule through that rule's own manager. It then hands the rule class,
 * target label, key name and relationship name to linkRuleToGlossaries. That method reads the
 * current links, works out which ids to add and which to remove, and checks write permission on
 * every changed glossary before it unlinks and links through the RelationshipManager. The find
 * methods read links back with the same relationship names used to write them.
 */
package com.pb.spectrum.integration.matching.glossary.integration.manager;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryRestManager;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class GlossaryIntegrationManagerImpl implements GlossaryIntegrationManager {

    private final static Logger logger = LoggerFactory.getLogger(GlossaryIntegrationManagerImpl.class);

    private RelationshipManager relationshipManager;
    private MatchRuleConfigurationManager matchConfigurationManager;
    private BobRulesRepositoryRestManager bobRulesRepositoryManager;
    private ProductSecurityManager productSecurityManager;
    private EntityManager entityManager;

    public void setBobRulesRepositoryManager(BobRulesRepositoryRestManager bobRulesRepositoryManager) {
        this.bobRulesRepositoryManager = bobRulesRepositoryManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setMatchConfigurationManager(MatchRuleConfigurationManager matchConfigurationManager) {
        this.matchConfigurationManager = matchConfigurationManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    @Override
    @Transactional
    public void linkMatchRuleToGlossaries(String matchRuleId, List<String> glossaryEntityIds) throws IntegrationException {
        // Only nulls are refused; an empty list passes and ends up removing every existing link of
        // the rule.
        if (matchRuleId == null || glossaryEntityIds == null) {
            throw new IntegrationException("match rule id or glossary ids are null or empty", Response.Status.BAD_REQUEST.getStatusCode());
        }

        // Rule permission is checked before any link is read, and a refusal carries status 403.
        if(!matchConfigurationManager.hasPermission(matchRuleId, ProductSecurityPermission.WRITE)){
            throw new IntegrationException("User does not have modify permission on selected match rule", Response.Status.FORBIDDEN.getStatusCode());
        }

        // This relationship name must stay equal to the one findAllGlossariesForMatchRule uses, or
        // existing links would not be found and would be linked again.
        linkRuleToGlossaries(matchRuleId, glossaryEntityIds, MatchRuleEntity.class,"cdq_amm_match_rules","name","has_match_rule");

    }

    @Override
    @Transactional
    public void linkConsolidationRuleToGlossaries(String consolidationRuleId, List<String> glossaryEntityIds) throws IntegrationException {
        if (consolidationRuleId == null || glossaryEntityIds == null) {
            throw new IntegrationException("consolidation id or glossary ids are null or empty", Response.Status.BAD_REQUEST.getStatusCode());
        }

        if(!bobRulesRepositoryManager.hasPermission(consolidationRuleId, ProductSecurityPermission.WRITE)){
            throw new IntegrationException("User does not have modify permission on selected best of breed rule", Response.Status.FORBIDDEN.getStatusCode());
        }

        // Same flow as for match rules, with the best-of-breed label and the has_bob_rule name
        // that findAllGlossariesForBobRule also uses.
        linkRuleToGlossaries(consolidationRuleId, glossaryEntityIds, BestOfBreedEntity.class,"cdq_BestOfBreedEntity","name","has_bob_rule");
    }

    @Transactional
    public void linkRuleToGlossaries(String ruleId, List<String> glossaryEntityIds, Class clazz, String toLabel, String toKeyName, String relationship) throws IntegrationException {
        List<EntityDefinition> existingLinkedGlossaries = findAllGlossariesForRule(ruleId, clazz, relationship);
        // Copied so that removing already-linked ids never changes the caller's list.
        List<String> deltaIdsToRelate = new ArrayList<>(glossaryEntityIds);
        List<String> deltaIdsToUnrelate = new ArrayList<>();

        // Example: existing links A and B with requested B and C leave C to relate and A to
        // unrelate, while B is untouched. List.remove drops only the first occurrence, so an
        // already-linked id requested twice stays once in the relate list.
        for(EntityDefinition existingLinkedGlossary : existingLinkedGlossaries){
            if(glossaryEntityIds.contains(existingLinkedGlossary.getEntityKey())){
                deltaIdsToRelate.remove(existingLinkedGlossary.getEntityKey());
            }
            else{
                deltaIdsToUnrelate.add(existingLinkedGlossary.getEntityKey());
            }
        }

        // Every permission check runs before any unlink or link, so a refused glossary leaves all
        // links as they were. Permission is checked by glossary name on the business glossary
        // entity resource. A glossary id that does not exist is refused with 400.
        Optional<EntityDefinition> nonPermittedLinks = deltaIdsToRelate.stream()
                .map(glossary -> Optional.ofNullable(entityManager.find(EntityDefinition.class, glossary))
                        .orElseThrow(() -> new BadRequestException("Glossary " + glossary + " does not exist")))
                .filter(glossaryEntity -> !productSecurityManager.hasPermission(glossaryEntity.getName(), "Metadata Insights.Business Glossary Entity", ProductSecurityPermission.WRITE))
                .findFirst();
        // Both streams are lazy and stop at findFirst on the first refused glossary, yet both run
        // before the check below, so removals are checked even when a link was already refused.
        Optional<EntityDefinition> nonPermittedDeletes = deltaIdsToUnrelate.stream()
                .map(glossary -> entityManager.find(EntityDefinition.class, glossary))
                .filter(glossaryEntity -> !productSecurityManager.hasPermission(glossaryEntity.getName(), "Metadata Insights.Business Glossary Entity", ProductSecurityPermission.WRITE))
                .findFirst();

        if(nonPermittedLinks.isPresent() || nonPermittedDeletes.isPresent()){
            throw new IntegrationException("User does not have modify permission on all the selected glossaries", Response.Status.FORBIDDEN.getStatusCode());
        }

        // Existing entities are walked rather than ids because unrelate takes the glossary entity
        // itself.
        existingLinkedGlossaries.forEach(existingGlossary -> {
            if(deltaIdsToUnrelate.contains(existingGlossary.getEntityKey())) {
                relationshipManager.unrelate(existingGlossary, relationship, toLabel,toKeyName, ruleId);
                logger.info("Removing link of " + ruleId + " with glossary: " + existingGlossary.getEntityKey());
            }
        });

        deltaIdsToRelate.forEach(glossaryId -> {
            logger.info("Linking " + ruleId + " with glossary: " + glossaryId);
            // The edge goes from the glossary, found by its entityKey, to the rule found under
            // toLabel and toKeyName, and lookups read it as INCOMING on the rule.
            relationshipManager.relate("platform_GlossaryEntityDefinition", "entityKey", glossaryId, relationship, toLabel,toKeyName, ruleId);
        });

    }


    /**
     * Returns null rather than an empty list when ruleId is null; linkRuleToGlossaries iterates
     * the result, so its callers must pass a non-null id.
     */
    public List<EntityDefinition> findAllGlossariesForRule(String ruleId, Class clazz, String relationshipName) {
        List<EntityDefinition> linkedGlossaries = null;
        if(ruleId != null) {
            ResultSet resultSet = relationshipManager.findRelated(clazz, ruleId, relationshipName, EntityDefinition.class, Direction.INCOMING);
            linkedGlossaries = resultSet.asList();
        }
        return linkedGlossaries;
    }

    @Override
    public List<EntityDefinition> findAllGlossariesForMatchRule(String ruleId) {
        return findAllGlossariesForRule(ruleId, MatchRuleEntity.class, "has_match_rule");
    }

    @Override
    public List<EntityDefinition> findAllGlossariesForBobRule(String bobRuleId) {
        return findAllGlossariesForRule(bobRuleId, BestOfBreedEntity.class, "has_bob_rule");
    }

}
