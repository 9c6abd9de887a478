/*
 * Manages Best of Breed consolidation rules for a prepare source, keeping a locally saved rule
 * entity in step with a rule held in a rules repository. Create and update parse the request's
 * JSON config into a BestOfBreedEntity and store it back as JSON. When publishing, they also
 * create the repository rule and link it. Deleting removes the local rule or smart project first
 * and the repository rule after it, if published. Listing merges local consolidation rules with
 * smart rules, hides published rules the user cannot read, and attaches glossaries and repository
 * rules.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryRestManager;
import com.g1.component.datasight.BestOfBreed.rulesRepository.exception.ConsolidationRulePersistenceException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.integration.matching.common.AddBobRuleRequest;
import com.pb.spectrum.integration.matching.common.AddRuleRequest;
import com.pb.spectrum.integration.matching.common.PrepareBOBRule;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSmartBobRule;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.http.HttpStatus;

public class PrepareBobRuleManager extends RuleEntityManager implements PrepareRuleManager {

    /**
     * Set through the setter below; create, update, publish and list operations all call it, so it
     * must be set before they run.
     */
    private BobRulesRepositoryRestManager rulesRepositoryManager;

    public void setRulesRepositoryManager(BobRulesRepositoryRestManager rulesRepositoryManager) {
        this.rulesRepositoryManager = rulesRepositoryManager;
    }

    @Override
    public PrepareRuleEntity createRule(AddRuleRequest ruleRequest, String sourceId) throws IntegrationException {

        // Any conversion failure is reported as the shared BAD_REQUEST error.
        AddBobRuleRequest bobRuleRequest = getAddBOBRuleRequest(ruleRequest);

        // Letters, digits, underscore, hyphen and space only; because of the `*`, an empty name
        // also matches. For example, "My Rule-1" passes, while "a.b" is rejected with 400.
        if (!bobRuleRequest.getRuleName().matches("^[a-zA-Z0-9_\\- ]*$")) {
            throw new IntegrationException("Enter valid rule name", HttpStatus.SC_BAD_REQUEST);
        }

        // A rule with the same name already on this source makes the request fail with the shared
        // NAME_CONFLICT error.
        if (existsOnSource(bobRuleRequest, sourceId)) {
            throw NAME_CONFLICT;
        }

        // Bad config JSON surfaces as a BadRequestException, not an IntegrationException.
        BestOfBreedEntity bestOfBreedEntity = getBestOfBreedEntity(bobRuleRequest);

        // The stored config is the parsed entity serialized again, not the raw request text.
        PrepareRuleEntity ruleEntity = new PrepareRuleEntity(bobRuleRequest.getRuleName(), rulesRepositoryManager.convertObjectToJsonString(bestOfBreedEntity), productSecurityManager.getCurrentLoggedInUsername(), RuleType.CONSOLIDATION);
        ruleEntity.setPublish(bobRuleRequest.isPublish());

        // The entity carries its one Best of Breed rule even when it is not published; publishing
        // replaces it with the repository's copy.
        PrepareBOBRule prepareBOBRule = new PrepareBOBRule();
        prepareBOBRule.setRules(Collections.singletonList(bestOfBreedEntity));
        ruleEntity.setRepositoryRule(prepareBOBRule);

        // Publishing runs before the local save, so a repository failure throws and nothing is
        // saved locally.
        if (bobRuleRequest.isPublish())
            publishAndLinkRepoRule(ruleEntity, sourceId);


        savePrepareRuleEntity(sourceId, ruleEntity);

        return ruleEntity;
    }

    @Override
    public PrepareRuleEntity updateRule(AddRuleRequest ruleRequest, String ruleId, String sourceId) throws IntegrationException {
        final AddBobRuleRequest addBOBRuleRequest = getAddBOBRuleRequest(ruleRequest);
        // The entity returned here is the stored rule that the branches below modify and save.
        PrepareRuleEntity ruleEntity = validateRuleNameChange(ruleRequest, ruleId, sourceId);

        BestOfBreedEntity bestOfBreedEntity = getBestOfBreedEntity(addBOBRuleRequest);
        String bobConfig = rulesRepositoryManager.convertObjectToJsonString(bestOfBreedEntity);

        // There are three cases: an unpublished rule being published, a rule that is already
        // published, and an unpublished rule that stays unpublished. A request with publish false
        // on a published rule takes the second branch, so the rule stays published.
        if(addBOBRuleRequest.isPublish() && ruleEntity.isPublish() != addBOBRuleRequest.isPublish()) { //Publish current rule

            ruleEntity.setPublish(true);
            ruleEntity.setConfig(bobConfig);
            // On first publish, the creator is reset to the user doing the publishing.
            ruleEntity.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
            publishAndLinkRepoRule(ruleEntity, sourceId);
            save(ruleEntity);

        } else if (ruleEntity.isPublish()) {

            ruleEntity.setConfig(bobConfig);
            // Any one rule from the linked repository rule is updated; if the list is empty, only
            // the local config changes.
            Optional<BestOfBreedEntity> optionalBestOfBreedEntity = ((PrepareBOBRule)ruleEntity.getRepositoryRule()).getRules().stream().findAny();
            if(optionalBestOfBreedEntity.isPresent()) {
                try {
                    rulesRepositoryManager.updateBestOfBreedRule(optionalBestOfBreedEntity.get(), bestOfBreedEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IntegrationException(e);
                }
            }

            save(ruleEntity);

        } else {

            ruleEntity.setConfig(bobConfig);
            save(ruleEntity);

        }

        // Reads the rule again, so the result reflects what was saved, plus glossaries when
        // published.
        return getRule(ruleId, sourceId);
    }

    @Override
    public PrepareRuleEntity deleteRule(String ruleId, RuleType ruleType) throws IntegrationException {

        // For any other rule type, nothing is deleted and null is returned.
        if (ruleType == RuleType.SMART_BOB)
            return deleteSmartRule(ruleId);
        else if (ruleType == RuleType.CONSOLIDATION)
            return deleteManualRule(ruleId);

        return null;
    }

    public PrepareRuleEntity deleteSmartRule(String ruleId) throws IntegrationException {

        try {
            SmartDQProjectEntity dqProjectEntity = smartDQProjectEntityManager.getProject(ruleId);

            // A smart rule counts as published when a repository rule is linked to its project.
            boolean publishedRule = smartDQIntegrationPersistenceManager.anyBOBRepositoryRuleLinkedForSmartDQRule(ruleId);

            if (publishedRule) {
                try {
                    // The check runs before anything is deleted, so a denial returns 403 and
                    // leaves the project intact.
                    productSecurityManager.checkPermission(dqProjectEntity.getRuleName(), "AMM.Best of Breed Rules Management", ProductSecurityPermission.DELETE);
                } catch (ProductSecurityAccessDeniedException e) {
                    throw new IntegrationException(e.getMessage(), HttpStatus.SC_FORBIDDEN);
                }
            }

            // The order is project, then its stores, then the repository rule; a later failure
            // does not restore what was already removed.
            smartDQProjectEntityManager.deleteProject(ruleId);

            offlineProcessProvider.deleteProjectStores(ruleId, dqProjectEntity.getProjectType());

            if(publishedRule) {
                deleteRepositoryRule(dqProjectEntity.getRuleName());
            }

            // Built from the project loaded before deletion, since the project itself is gone by
            // now.
            return new PrepareRuleEntity(dqProjectEntity.getProjectName(), dqProjectEntity.getRuleName(), dqProjectEntity.getProjectState().name(), publishedRule,
                    dqProjectEntity.getLastModifiedAt(), dqProjectEntity.getCreatedBy(), RuleType.SMART_BOB);
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
            throw new IntegrationException(e);
        }
    }

    public PrepareRuleEntity deleteManualRule(String ruleId) throws IntegrationException {

        PrepareRuleEntity rule = getRule(ruleId);

        if (rule.isPublish())
            try {
                // As with smart rules, the permission is checked before the local delete, so a
                // denial changes nothing.
                productSecurityManager.checkPermission(rule.getName(), "AMM.Best of Breed Rules Management", ProductSecurityPermission.DELETE);
            } catch (ProductSecurityAccessDeniedException e) {
                throw new IntegrationException(e.getMessage(), HttpStatus.SC_FORBIDDEN);
            }

        // The local rule is removed first. A failure to remove the repository rule is passed on,
        // though it does not undo the local delete.
        super.deleteRule(ruleId, RuleType.CONSOLIDATION);


        if (rule.isPublish()) {
            deleteRepositoryRule(rule.getName());
        }

        return rule;
    }

    @Override
    public void deleteRepositoryRule(String name) throws IntegrationException {
        try {
            // Any repository error is wrapped in an IntegrationException.
            rulesRepositoryManager.deleteBestOfBreedRule(name);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IntegrationException(ex);
        }
    }

    @Override
    public PrepareRuleEntity getRule(String ruleId, String sourceId) throws IntegrationException {
        PrepareRuleEntity ruleEntity = super.getRule(ruleId, sourceId);

        // Glossaries are looked up by rule name, and only for published rules.
        if (ruleEntity.isPublish())
            ruleEntity.setGlossaryEntities(glossaryIntegrationManager.findAllGlossariesForBobRule(ruleEntity.getName()));

        return ruleEntity;
    }

    @Override
    public List<PrepareRuleEntity> listRepoRules(boolean selectRelated) throws IntegrationException {
        try {
            Stream<PrepareRuleEntity> prepareRuleEntityStream =
                    rulesRepositoryManager.getConsolidationRuleEntityManager().getRules(BestOfBreedEntity.class)
                            .stream()
                            .map(bestOfBreedEntity -> new PrepareRuleEntity(bestOfBreedEntity, rulesRepositoryManager.convertObjectToJsonString(bestOfBreedEntity), true));

            // With selectRelated, the glossary lookups run in parallel; peek sets them on each
            // entity as collect pulls it through.
            if(selectRelated)
                prepareRuleEntityStream = prepareRuleEntityStream.parallel()
                        .peek(ruleEntity -> ruleEntity.setGlossaryEntities(glossaryIntegrationManager.findAllGlossariesForBobRule(ruleEntity.getName())));

            return prepareRuleEntityStream.collect(Collectors.toList());
        } catch (ConsolidationRulePersistenceException e) {
            e.printStackTrace();
            throw new IntegrationException(e);
        }
    }

    @Override
    public PrepareRuleEntity publishAndLinkRepoRule(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException {

        //Publish Best Of Breed rule
        publishBobRule(ruleEntity);

        //Link existing Best Of Breed
        try {
            // The rule just created is fetched back by name and linked to the local entity.
            linkRule(ruleEntity, rulesRepositoryManager.getBobRule(ruleEntity.getName()));
            return ruleEntity;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IntegrationException(e);
        }
    }

    public void publishBobRule(PrepareRuleEntity prepareRuleEntity) throws IntegrationException {

        BestOfBreedEntity bestOfBreedEntity = null;

        try {
            // The repository rule is built from the stored config under the local rule's name.
            bestOfBreedEntity = rulesRepositoryManager.createBestOfBreedEntityFromJson(prepareRuleEntity.getConfig(), prepareRuleEntity.getName());
            rulesRepositoryManager.getConsolidationRuleEntityManager().createRule(bestOfBreedEntity, bestOfBreedEntity.getName(), "AMM.Best of Breed Rules Management");

            PrepareBOBRule prepareBOBRule = new PrepareBOBRule(bestOfBreedEntity);
            prepareRuleEntity.setRepositoryRule(prepareBOBRule);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an access-denied cause becomes 403; every other failure becomes 400.
            if (e.getCause() instanceof ProductSecurityAccessDeniedException)
                throw new IntegrationException(e.getMessage(), HttpStatus.SC_FORBIDDEN);
            else
                throw new IntegrationException(e.getMessage(), HttpStatus.SC_BAD_REQUEST);
        }
    }

    /**
     * Shared by create and update; any parse error becomes a 400 "Invalid rule config." response.
     */
    private BestOfBreedEntity getBestOfBreedEntity(AddBobRuleRequest bobRuleRequest) {
        try {
            return rulesRepositoryManager.createBestOfBreedEntityFromJson(bobRuleRequest.getRuleConfiguration(), bobRuleRequest.getRuleName());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BadRequestException("Invalid rule config.");
        }
    }

    /**
     * A JSON parse failure becomes a 500 response.
     */
    private BestOfBreedEntity createBestOfBreedEntityFromConfigJson(String configJson){
        try {
            return (BestOfBreedEntity) rulesRepositoryManager.convertJsonToObject(configJson, BestOfBreedEntity.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw new WebApplicationException("Failed to convert Best of Breed rule from JSON to object", Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    private AddBobRuleRequest getAddBOBRuleRequest(AddRuleRequest ruleRequest) throws IntegrationException {
        try {
            return ruleRequest.convert(ruleRequest, AddBobRuleRequest.class);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw BAD_REQUEST;
        }
    }

    @Override
    public List<PrepareRuleEntity> listRules(String sourceId) throws IntegrationException {

        // Only local CONSOLIDATION rules are kept, and then smart rules are appended.
        List<PrepareRuleEntity> prepareRuleEntities = super.listRules(sourceId).stream().filter(ruleEntity -> ruleEntity.getType() == RuleType.CONSOLIDATION).collect(Collectors.toList());
        prepareRuleEntities.addAll(listSmartRules(sourceId)); // Inject smart rules

        prepareRuleEntities = prepareRuleEntities.stream()
                .filter(ruleEntity -> {
                    // Unpublished rules are always shown; published ones only if the user has READ
                    // permission on the rule name.
                    if (!ruleEntity.isPublish()) return true;

                    return rulesRepositoryManager.getProductSecurityManager().hasPermission(ruleEntity.getName(), "AMM.Best of Breed Rules Management"
                            , ProductSecurityPermission.READ);

                }).collect(Collectors.toList());

        prepareRuleEntities.forEach(ruleEntity -> {

            if (ruleEntity.isPublish()) {
                ruleEntity.setGlossaryEntities(glossaryIntegrationManager.findAllGlossariesForBobRule(ruleEntity.getName()));
            }

            // Unpublished rules get null. Published rules get the repository rule fetched by name;
            // if that fetch throws, this empty PrepareBOBRule is kept instead.
            PrepareBOBRule prepareBOBRule = new PrepareBOBRule();
            try {
                prepareBOBRule = ruleEntity.isPublish() ?
                        new PrepareBOBRule(rulesRepositoryManager.getBobRule(ruleEntity.getName())) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An entity that already has a repository rule, such as a smart rule set in
            // listSmartRules, keeps it.
            if(ruleEntity.getRepositoryRule() == null)
                ruleEntity.setRepositoryRule(prepareBOBRule);
        });

        return prepareRuleEntities;
    }

    @Override
    public List<PrepareRuleEntity> listSmartRules(String prepareSourceId) throws IntegrationException {
        return super.listSmartRules(prepareSourceId).stream()
                .filter(ruleEntity -> ruleEntity.getType() == RuleType.SMART_BOB)
                    .peek(ruleEntity -> {
                        // Smart rules are expected to carry a PrepareSmartBobRule, which holds the
                        // project id.
                        PrepareSmartBobRule smartBobRule = (PrepareSmartBobRule) ruleEntity.getRepositoryRule();
                        // The publish flag is recomputed from the project's repository link, not
                        // taken from storage.
                        ruleEntity.setPublish(smartDQIntegrationPersistenceManager.anyBOBRepositoryRuleLinkedForSmartDQRule(smartBobRule.getProjectId()));
                        if(ruleEntity.isPublish())
                            try {
                                // If the fetch fails, the error is printed and the smart rule
                                // keeps its previous rules.
                                smartBobRule.setRules(Collections.singletonList(rulesRepositoryManager.getBobRule(ruleEntity.getName())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        // The config is cleared for every smart rule in the list.
                        ruleEntity.setConfig(null);
                    })
                    .collect(Collectors.toList());
    }
}
