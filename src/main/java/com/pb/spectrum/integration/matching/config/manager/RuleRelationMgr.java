/*
 * Declares how prepare sources, prepare rules, repository match and best-of-breed rules, and
 * SmartDQ projects are tied together as named relationships, and how those links are read back.
 * Every write method carries Spring's @Transactional with rollbackFor Exception, so checked
 * exceptions roll back as well as unchecked ones. The read methods carry no transaction
 * annotation.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface RuleRelationMgr {
    /**
     * Both smart relationship names hold the same value, so a match-rule link and a best-of-breed
     * link cannot be told apart by name alone.
     */
    public static final String SMART_MATCH_RULE_RELATIONSHIP_NAME = "DEFINES";	
    public static final String SMART_BOB_RULE_RELATIONSHIP_NAME = "DEFINES";    
	public static final String RELATIONSHIP_NAME = "HAS_RULE";
	public static final String MATCHRULE_RELATIONSHIP_NAME = "HAS_MATCH_RULE";
	public static final String RELATIONSHIP_PROP_RULE_TYPE = "ruleType";
	public static final String MANUAL_BOB_RULE_RELATIONSHIP_NAME = "HAS_MANUAL_BOB_RULE";

    /**
     * Java picks an overload by static type at compile time, so an argument declared as
     * MatchRuleEntity or BestOfBreedEntity goes to its specific overload, and this generic one
     * takes any other type.
     */
    @Transactional(rollbackFor = Exception.class)
    <T>void createRelation(PrepareRuleEntity ruleEntity, T repoEntity);

    @Transactional(rollbackFor = Exception.class)
    void createRelation(PrepareRuleEntity ruleEntity, MatchRuleEntity matchRuleEntity);

    @Transactional(rollbackFor = Exception.class)
    void createRelation(PrepareRuleEntity ruleEntity, BestOfBreedEntity bestOfBreedEntity);

    @Transactional(rollbackFor = Exception.class)
    void createRelation(String sourceEntityId, String ruleEntityId, RuleType ruleType);
	
	@Transactional(rollbackFor = Exception.class)
	void deleteRelation(String sourceEntityId, String ruleId); 

	@Transactional(rollbackFor = Exception.class)
	void deleteRelation(PrepareSourceEntity sourceEntity, MatchRuleEntity matchRuleEntity);

	Collection<PrepareRuleEntity> listRuleEntities(String sourceId);

    Collection<MatchRuleEntity> getRelatedRepoMatchRule(String ruleId);

    Collection<BestOfBreedEntity> getRelatedRepoBobRule(String ruleId);

    void linkSourceToSmartDQProject(String prepareSourceId, String projectId);
    
    List<SmartDQProjectEntity> smartDQRules(String prepareSourceId);

}
