package com.pb.spectrum.integration.matching.smartdq.persistence;

import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.util.List;

/**
 * Storage for SmartDQ projects and for their links to Prepare sources and to repository match and
 * best-of-breed rules.
 */
public interface SmartDQIntegrationPersistenceManager {

    /**
     * @param prepareSourceId the source id to be searched for in Prepare component
     * @return the List of String for all rules associated with the source
     */
    List<String> getAllRuleNameAssociatedWithSourceId(String prepareSourceId);

    /**
     * @return All the rule names found in the Repository Match Rule List page.
     */
    List<String> getRepositoryMatchRuleName();

    /**
     * Returns the names of all best-of-breed rules in the repository, the counterpart of
     * getRepositoryMatchRuleName.
     */
    List<String> getRepositoryBobRuleName();
    /**
     * Check if SmartDq project is already linked to a match Rule in repository.
     *
     * @param projectId the projectId of SmartDQ Rule
     *
     * @return boolean
     */
    boolean anyRepositoryRuleLinkedForSmartDQRule(String projectId);

    /**
     * Check if SmartDq project is already linked to a best of breed Rule in repository.
     *
     * @param projectId the projectId of SmartDQ Rule
     *
     * @return boolean
     */
    boolean anyBOBRepositoryRuleLinkedForSmartDQRule(String projectId);

    /**
     * @param usedSmartDQEntity the used entity at prepare end
     */
    void createSmartDQRuleName(SmartDQProjectEntity usedSmartDQEntity);

    /**
     * @param usedSmartDQEntity the used entity at prepare end
     */
    void updateSmartDQRule(SmartDQProjectEntity usedSmartDQEntity) throws ProjectConfigurationException;

    /**
     * @param projectId the id to retrieve the project by
     * @return the smartDQ projectEntity with the given id
     */
    SmartDQProjectEntity getSmartDQProject(String projectId);

    /**
     * Relates a Prepare source to a SmartDQ project, so the project's rule name is listed among
     * the source's rules.
     */
    void linkSourceToSmartDQProject(String prepareSourceId, String projectId);

    /**
     * Links a SmartDQ project to the repository match rule with the given name.
     */
    void linkSmartDQRuleToRepositoryRule(String projectId, String name);

    /**
     * Same as linkSmartDQRuleToRepositoryRule, but for a best-of-breed repository rule.
     */
    void linkSmartDQBobRuleToRepositoryRule(String projectId, String name);
    /**
     * @param usedRuleName the name to retrieve the smartdqproject by
     * @return the smartDQ projectEntity that uses the rule Name
     */
    SmartDQProjectEntity getSmartDQProjectByRuleName(String projectId,String usedRuleName);
}
