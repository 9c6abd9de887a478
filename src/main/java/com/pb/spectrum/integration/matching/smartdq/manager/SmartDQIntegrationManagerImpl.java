package com.pb.spectrum.integration.matching.smartdq.manager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryManager;
import com.g1.component.datasight.BestOfBreed.rulesRepository.exception.ConsolidationRulePersistenceException;
import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntityExt;
import com.g1.component.datasight.matcher.matchrule.MatchRuleException;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationException;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;
import com.g1.component.datasight.matcher.xml.MatchRuleConverter;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherSettings;
import com.g1.component.matcher.matchrule.MatchRule;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSmartMatchRule;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.smartdq.persistence.SmartDQIntegrationPersistenceManager;
import com.pb.spectrum.smartdq.matching.common.ConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.ProjectDetails;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

/**
 * Links SmartDQ projects to repository match rules and best-of-breed rules. A project's ID is its
 * project name upper-cased, and lookups below upper-case the incoming name to match. All
 * collaborators are setter-injected.
 */
public class SmartDQIntegrationManagerImpl implements SmartDQIntegrationManager {

    private SmartDQIntegrationPersistenceManager smartDQIntegrationPersistenceManager;
    private MatchRuleConfigurationManager matchRuleConfigurationManager;
    private ProductSecurityManager productSecurityManager;
    private BobRulesRepositoryManager bobRulesRepositoryManager;

    /**
     * Sets a new smartDQIntegrationPersistenceManager.
     *
     * @param smartDQIntegrationPersistenceManager
     */
    public void setSmartDQIntegrationPersistenceManager(SmartDQIntegrationPersistenceManager smartDQIntegrationPersistenceManager) {
            this.smartDQIntegrationPersistenceManager = smartDQIntegrationPersistenceManager;
    }

    /**
     * Sets a new ProductSecurityManager.
     *
     * @param productSecurityManager
     */
    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    /**
     * Sets a new MatchRuleConfigurationManager.
     *
     * @param matchRuleConfigurationManager
     */
    public void setMatchRuleConfigurationManager(MatchRuleConfigurationManager matchRuleConfigurationManager) {
        this.matchRuleConfigurationManager = matchRuleConfigurationManager;
    }

    /**
     * Sets a new BobRulesRepositoryManager.
     *
     * @param bobRulesRepositoryManager
     */
    public void setBobRulesRepositoryManager(BobRulesRepositoryManager bobRulesRepositoryManager) {
        this.bobRulesRepositoryManager = bobRulesRepositoryManager;
    }


    @Override
    public String createSmartRule(ProjectDetails projectDetails, String sourceID) throws IntegrationException {

        //Setting the Created by and lastModifiedAt fields
        projectDetails.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
        // createdBy and lastModifiedAt are written onto the caller's ProjectDetails before the
        // duplicate check, so a rejected request still leaves them set.
        projectDetails.setLastModifiedAt(new Date().getTime());
        // Rule names must be unique per source, ignoring case. A null project name throws
        // NullPointerException here.
        boolean ruleNameExist = smartDQIntegrationPersistenceManager.getAllRuleNameAssociatedWithSourceId(sourceID)
                .stream().anyMatch(existingRuleName -> projectDetails.getProjectName().equalsIgnoreCase(existingRuleName));

            if (!ruleNameExist) {
                // A random UUID becomes the internal project name, and the user's entry becomes
                // the rule name. The UUID is returned and its upper-case form is the project ID.
                String projectName = UUID.randomUUID().toString();
                //Creating the SmartDQ rule with the generated project name and rule name is same as project name (entered while creating rules)
                smartDQIntegrationPersistenceManager.createSmartDQRuleName(createSmartDQEntity(projectDetails, projectName));
                return projectName;
            } else {
                // A duplicate persists nothing and is reported as 409.
                throw new IntegrationException("AlreadyExists", Response.Status.CONFLICT.getStatusCode());
            }
    }

    @Override
    public SmartDQConfigPersistenceResponse updateUseSourceConfig(String projectID, boolean useSourceConfig)  {
        try {
            // IDs are stored upper-cased, so the incoming id is upper-cased before lookup. A null
            // projectID throws NullPointerException.
            String projectId = projectID.toUpperCase();
            SmartDQProjectEntity smartDQProjectEntity = smartDQIntegrationPersistenceManager.getSmartDQProject(projectId);
            if (smartDQProjectEntity == null) {
                return SmartDQConfigPersistenceResponse.NoProject;
            }
            //Setting the last modified time stamp
            smartDQProjectEntity.setLastModifiedAt(new Date().getTime());
            //Setting the source config flag to update the source configuration information again.
            smartDQProjectEntity.setUseSourceConfig(useSourceConfig);
            smartDQIntegrationPersistenceManager.updateSmartDQRule(smartDQProjectEntity);
            return SmartDQConfigPersistenceResponse.Success;
        } catch (ProjectConfigurationException e) {
            // A project that the lookup does not find, or any ProjectConfigurationException from
            // the update, is returned as NoProject, not thrown.
            return SmartDQConfigPersistenceResponse.NoProject;
        }
    }

    @Override
    public void linkSourceToSmartDQProject(String sourceId, String projectId) {
        smartDQIntegrationPersistenceManager.linkSourceToSmartDQProject(sourceId, projectId);
    }

    @Override
    public PrepareRuleEntity convertMatchRule(String projectId, String ruleName) {
        SmartDQProjectEntity smartDQProject = smartDQIntegrationPersistenceManager.getSmartDQProjectByRuleName(
                projectId, ruleName);

        if (null == smartDQProject) {
            throw new NotFoundException("SmartDQ project with given rule name doesn't exists.");
        }

        String ruleJson = smartDQProject.getMatchingRule();
        // Connective words are stripped before parsing; see updateMatchRule.
        ruleJson = updateMatchRule(ruleJson);
        // This mapper keeps FAIL_ON_UNKNOWN_PROPERTIES at its enabled default, so stored JSON with
        // extra fields is rejected with 400 here. The link methods ignore such fields.
        ObjectMapper objectMapper = new ObjectMapper();
        MatchRuleEntityExt matchRuleEntityExt = null;
        // One exception instance is built up front and thrown from both failure paths with the
        // same message.
        BadRequestException badRequestException = new BadRequestException("Invali rule configuration");
        try {
            matchRuleEntityExt = objectMapper.readValue(
                    ruleJson, MatchRuleEntityExt.class);
        } catch (IOException e) {
            e.printStackTrace();
            throw badRequestException;
        }
        // The requested rule name replaces whatever name the stored JSON carried.
        matchRuleEntityExt.setName(ruleName);
        MatchRule matchRule = matchRuleEntityExt.getMatchRule();

        try {
            // The rule is converted to settings, marshalled to XML and unmarshalled back as a
            // MatchRuleConfiguration object. Any failure here, including a null project state
            // below, becomes the same 400.
            MatchRuleConfiguration rule = UnmarshallUtil.unmarshall(UnmarshallUtil.marshall(MatchRuleConverter.convert(matchRule),
                    MatchRuleConfiguration.class), MatchRuleConfiguration.class);
            PrepareRuleEntity dqRule = new PrepareRuleEntity(
                    smartDQProject.getProjectName(),
                    smartDQProject.getRuleName(), smartDQProject.getProjectState().name(),
                    smartDQIntegrationPersistenceManager.anyRepositoryRuleLinkedForSmartDQRule(smartDQProject.getProjectID()),
                    smartDQProject.getLastModifiedAt(),
                    smartDQProject.getCreatedBy(),
                    RuleType.getRuleTypeFromSmartProject(smartDQProject.getProjectType()));
            PrepareSmartMatchRule prepareSmartMatchRule = new PrepareSmartMatchRule(projectId, smartDQProject.getProjectState().name());
            prepareSmartMatchRule.setRuleConfiguration(rule);
            dqRule.setRepositoryRule(prepareSmartMatchRule);
            return dqRule;
        } catch (Exception e) {
            e.printStackTrace();
            throw badRequestException;
        }
    }

    @Override
    public ConfigPersistenceResponse linkSmartDQRuleToRepositoryRule(String sourceId, String projectName, String currentRuleName, String ruleJson, boolean overwrite) throws IntegrationException {
        ConfigPersistenceResponse configPersistenceResponse;

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON fields are ignored here, unlike in convertMatchRule.
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            //Converting the rule json
            ruleJson = updateMatchRule(ruleJson);
            MatchRuleEntityExt matchRuleEntityExt = objectMapper.readValue(ruleJson, MatchRuleEntityExt.class);
            matchRuleEntityExt.setName(currentRuleName);
            MatchRule matchRule = matchRuleEntityExt.getMatchRule();
            MatcherSettings matcherSettings = MatchRuleConverter.convert(matchRule);
            // Marshalled as MatcherConfiguration, whereas convertMatchRule marshals as
            // MatchRuleConfiguration.
            String ruleXML = UnmarshallUtil.marshall(matcherSettings, MatcherConfiguration.class);

            //Setting the details to RuleEntity.
            MatchRuleEntity matchRuleEntity = new MatchRuleEntity();
            matchRuleEntity.setName(matchRuleEntityExt.getName());
            matchRuleEntity.setRuleXML(ruleXML);
            matchRuleEntity.setReadOnly(matchRuleEntityExt.isReadOnly());
            matchRuleEntity.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
            // One timestamp serves createdOn, lastEdited and, on overwrite, the project's
            // lastModifiedAt, so all three match exactly.
            long currentDate = new Date().getTime();
            matchRuleEntity.setCreatedOn(currentDate);
            matchRuleEntity.setLastEdited(currentDate);

            try {
                String projectId = projectName.toUpperCase();
                //Check for the repository rule already linked to SmartDQ rule
                if(smartDQIntegrationPersistenceManager.anyRepositoryRuleLinkedForSmartDQRule(projectId)) {
                    //IF overwrite to repository rule then update the new rule to repository rule, else report it as already existing.
                    if (overwrite) {
                        // The project is re-saved with the new timestamp before the repository
                        // rule is updated. If the update then throws, the timestamp stays changed
                        // and the result is READ_ONLY or NOPERMISSION.
                        SmartDQProjectEntity existingSmartDQRule = smartDQIntegrationPersistenceManager.getSmartDQProject(projectId);
                        //Updating the lastModifiedAt to repository rule
                        existingSmartDQRule.setLastModifiedAt(currentDate);
                        //updating SmartDQ entity with last modifiedAt time
                        smartDQIntegrationPersistenceManager.createSmartDQRuleName(existingSmartDQRule);
                        matchRuleConfigurationManager.updateMatchRule(matchRuleEntity);
                        configPersistenceResponse = ConfigPersistenceResponse.OVERWRITTEN;
                    } else {
                        configPersistenceResponse = ConfigPersistenceResponse.ALREADY_EXISTS;
                    }
                } else {
                    //Checking weather the any manual rule exist with same name or not, if exist then report it as read only.
                    boolean ruleAlreadyExist = smartDQIntegrationPersistenceManager.getRepositoryMatchRuleName()
                            .stream().anyMatch(manualRuleName -> manualRuleName.equalsIgnoreCase(currentRuleName));
                    // For a project not yet linked, any repository rule with the same name,
                    // ignoring case, blocks creation.
                    if(ruleAlreadyExist){
                        configPersistenceResponse = ConfigPersistenceResponse.READ_ONLY;
                    } else {
                        //Creating the smart dq rule in repository rule, if ruleName is not available
                        matchRuleConfigurationManager.createMatchRule(matchRuleEntity);
                        // The repository rule is created first, then the project is re-saved, then
                        // the link is stored. An exception after createMatchRule leaves the
                        // created rule in place.
                        SmartDQProjectEntity existingSmartDQRule = smartDQIntegrationPersistenceManager.getSmartDQProject(projectId);
                        //Updating the createdBy to repository rule
                        existingSmartDQRule.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
                        //Updating the repository rule name to SmartDQ rule, if the ruleName has been changed.
                        if (!currentRuleName.equalsIgnoreCase(existingSmartDQRule.getRuleName()))
                        {
                            // Only a change beyond letter case renames the stored rule, so "Rule1"
                            // to "RULE1" keeps the old spelling.
                            existingSmartDQRule.setRuleName(currentRuleName);
                        }
                        smartDQIntegrationPersistenceManager.createSmartDQRuleName(existingSmartDQRule);
                        smartDQIntegrationPersistenceManager.linkSmartDQRuleToRepositoryRule(projectId, currentRuleName);
                        configPersistenceResponse = ConfigPersistenceResponse.CREATED;
                    }
                }
            } catch(ProductSecurityAccessDeniedException e) {
                configPersistenceResponse = ConfigPersistenceResponse.NOPERMISSION;
            } catch (MatchRuleConfigurationException e) {
                // A configuration exception caused by denied access maps to NOPERMISSION; every
                // other one maps to READ_ONLY.
                if(e.getCause() instanceof ProductSecurityAccessDeniedException){
                    configPersistenceResponse = ConfigPersistenceResponse.NOPERMISSION;
                } else {
                    configPersistenceResponse = ConfigPersistenceResponse.READ_ONLY;
                }
            }
        } catch (MatchRuleException | IOException | JAXBException e) {
            throw new IntegrationException(e);
        }
        return configPersistenceResponse;
    }

    @Override
    public ConfigPersistenceResponse linkSmartDQBobRuleToRepositoryRule(String sourceId, String projectName, String currentRuleName, String ruleJson, boolean overwrite) throws IntegrationException {
        ConfigPersistenceResponse configPersistenceResponse;
        // Same decision flow as linkSmartDQRuleToRepositoryRule, but it checks best-of-breed links
        // and names and writes through the best-of-breed repository.
        try {
            //Converting the BestOfBreed rule json
            BestOfBreedEntity bestOfBreedEntity = (BestOfBreedEntity)
                    bobRulesRepositoryManager.convertJsonToObject(ruleJson, BestOfBreedEntity.class);
            bestOfBreedEntity.setName(currentRuleName);
            bestOfBreedEntity.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
            //Setting the details to rule entity.
            long currentDate = new Date().getTime();
            bestOfBreedEntity.setCreatedOn(currentDate);
            bestOfBreedEntity.setLastEdited(currentDate);
            // Template and best-of-breed rules are re-serialized from the parsed objects into
            // their JSON string fields before the entity is persisted.
            bestOfBreedEntity.setTemplateRulesAsJson(bobRulesRepositoryManager.convertObjectToJsonString(bestOfBreedEntity.getTemplateRules()));
            bestOfBreedEntity.setBestOfBreedRulesAsJson(bobRulesRepositoryManager.convertObjectToJsonString(bestOfBreedEntity.getBestOfBreedRules()));

            try {
                String projectId = projectName.toUpperCase();
                //Check for the repository rule already linked to SmartDQ rule
                if(smartDQIntegrationPersistenceManager.anyBOBRepositoryRuleLinkedForSmartDQRule(projectId)) {
                    //IF overwrite to repository rule then update the new rule to repository rule, else report it as already existing.
                    if (overwrite) {
                        SmartDQProjectEntity existingSmartDQRule = smartDQIntegrationPersistenceManager.getSmartDQProject(projectId);
                        //Updating the lastModifiedAt to repository rule & updating SmartDQ entity with last modifiedAt time
                        existingSmartDQRule.setLastModifiedAt(currentDate);
                        smartDQIntegrationPersistenceManager.createSmartDQRuleName(existingSmartDQRule);
                        bobRulesRepositoryManager.updateBestOfBreedRule(bestOfBreedEntity);
                        configPersistenceResponse = ConfigPersistenceResponse.OVERWRITTEN;
                    } else {
                        configPersistenceResponse = ConfigPersistenceResponse.ALREADY_EXISTS;
                    }
                } else {
                    //Checking weather the any manual rule exist with same name or not, if exist then report it as read only.
                    boolean ruleAlreadyExist = smartDQIntegrationPersistenceManager.getRepositoryBobRuleName()
                            .stream().anyMatch(manualRuleName -> manualRuleName.equalsIgnoreCase(currentRuleName));
                    if(ruleAlreadyExist){
                        configPersistenceResponse = ConfigPersistenceResponse.READ_ONLY;
                    } else {
                        //Creating the smart dq rule in repository rule, if ruleName is not available
                        bobRulesRepositoryManager.createBestOfBreedRule(bestOfBreedEntity);
                        SmartDQProjectEntity existingSmartDQRule = smartDQIntegrationPersistenceManager.getSmartDQProject(projectId);
                        //Updating the createdBy to repository rule
                        existingSmartDQRule.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
                        //Updating the repository rule name to SmartDQ rule, if the ruleName has been changed.
                        if (!currentRuleName.equalsIgnoreCase(existingSmartDQRule.getRuleName()))
                        {
                            existingSmartDQRule.setRuleName(currentRuleName);
                        }
                        smartDQIntegrationPersistenceManager.createSmartDQRuleName(existingSmartDQRule);
                        smartDQIntegrationPersistenceManager.linkSmartDQBobRuleToRepositoryRule(projectId, currentRuleName);
                        configPersistenceResponse = ConfigPersistenceResponse.CREATED;
                    }
                }
            } catch(ProductSecurityAccessDeniedException e) {
                configPersistenceResponse = ConfigPersistenceResponse.NOPERMISSION;
            } catch(ConsolidationRulePersistenceException e) {
                if(e.getCause() instanceof ProductSecurityAccessDeniedException){
                    configPersistenceResponse = ConfigPersistenceResponse.NOPERMISSION;
                } else {
                    configPersistenceResponse = ConfigPersistenceResponse.READ_ONLY;
                }
            }
        } catch (Exception e) {
            // Every exception, including runtime ones and IntegrationException, is wrapped here.
            throw new IntegrationException(e);
        }
        return configPersistenceResponse;
    }

    /**
     * Removes the whole words "AND NOT ", "AND ", "NOT " and "OR " by case-sensitive replacement
     * across the whole JSON, including inside names and values. For example, "A AND NOT B" becomes
     * "A B", while "COLOR X" stays as it is. A null input throws NullPointerException.
     */
    private String updateMatchRule(String ruleJson) {
        if (ruleJson.contains("AND NOT ")) {
            ruleJson = ruleJson.replaceAll("\\bAND NOT ", "");
        }
        if (ruleJson.contains("AND ")) {
            ruleJson = ruleJson.replaceAll("\\bAND ", "");
        }
        if (ruleJson.contains("NOT ")) {
            ruleJson = ruleJson.replaceAll("\\bNOT ", "");
        }
        if (ruleJson.contains("OR ")) {
            ruleJson = ruleJson.replaceAll("\\bOR ", "");
        }
        return ruleJson;
    }

    private SmartDQProjectEntity createSmartDQEntity(ProjectDetails projectDetails, String projectName) {
        //Assigning the entity fields with project details
        SmartDQProjectEntity smartDQProjectEntity = new SmartDQProjectEntity();
        // projectName is the generated UUID. Its upper-case form is the ID that every later lookup
        // uses.
        smartDQProjectEntity.setProjectName(projectName); // Unique name to intersystem
        smartDQProjectEntity.setRuleName(projectDetails.getProjectName()); // Rule name as entered by user in UI
        smartDQProjectEntity.setProjectID(projectName.toUpperCase());
        smartDQProjectEntity.setPrepareCreatedFlow(true);
        smartDQProjectEntity.setUseSourceConfig(projectDetails.isUseSourceConfig());
        smartDQProjectEntity.setProjectState(projectDetails.getProjectState());
        smartDQProjectEntity.setCreatedBy(projectDetails.getCreatedBy());
        smartDQProjectEntity.setProjectType(projectDetails.getProjectType());
        smartDQProjectEntity.setLastModifiedAt(projectDetails.getLastModifiedAt());
        return smartDQProjectEntity;
    }

}
