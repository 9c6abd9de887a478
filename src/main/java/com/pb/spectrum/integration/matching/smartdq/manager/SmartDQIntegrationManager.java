package com.pb.spectrum.integration.matching.smartdq.manager;

import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.smartdq.matching.common.ConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.ProjectDetails;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;

/**
 * All the Operations for SmartDQ Rule
 */
public interface SmartDQIntegrationManager {

    /**
     * Persist SmartDQ ProjectDetails
     *
     * @param projectDetails
     * @param sourceID
     * @return generated project name
     * @throws IntegrationException
     */
    String createSmartRule(ProjectDetails projectDetails, String sourceID) throws IntegrationException;

    /**
     * updateUseSourceConfig flag
     *
     * @param  projectID
     * @param useSourceConfig
     */
    SmartDQConfigPersistenceResponse updateUseSourceConfig(String projectID, boolean useSourceConfig);

    /**
     * Link the given sourceId to projectId
     * @param sourceId
     * @param projectId
     */
    void linkSourceToSmartDQProject(String sourceId, String projectId);

    /**
     * Converts the rule given rule to standardize rule json from projectId
     *  @param projectId
     * @param ruleName
     */
    PrepareRuleEntity convertMatchRule(String projectId, String ruleName);

    /**
     * Persist the SmartDQ as match rule
     *
     * @param sourceId
     * @param projectName
     * @param currentRuleName
     * @param ruleJson
     * @param overwrite
     * @return @ConfigPersistenceResponse
     * @throws IntegrationException
     */
    ConfigPersistenceResponse linkSmartDQRuleToRepositoryRule(String sourceId, String projectName, String currentRuleName, String ruleJson, boolean overwrite)
            throws IntegrationException;

    /**
     * Persist the SmartDQ as best of breed
     *
     * @param sourceId
     * @param projectName
     * @param currentRuleName
     * @param ruleJson
     * @param overwrite
     * @return @ConfigPersistenceResponse
     * @throws IntegrationException
     */
    ConfigPersistenceResponse linkSmartDQBobRuleToRepositoryRule(String sourceId, String projectName, String currentRuleName, String ruleJson, boolean overwrite)
            throws IntegrationException;
}
