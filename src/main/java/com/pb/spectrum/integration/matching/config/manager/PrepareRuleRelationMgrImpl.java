/*
 * Records links through RelationshipManager between prepare sources, prepare rules, repository
 * match and best-of-breed rules, and smart projects. The relationship name constants come from the
 * RuleRelationMgr interface, and the source-to-rule link carries the rule type as a property. Each
 * write method is transactional and rolls back on any Exception.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public class PrepareRuleRelationMgrImpl implements RuleRelationMgr {

  private RelationshipManager relationshipManager;

  public void setRelationshipManager(RelationshipManager relationshipManager) {
    this.relationshipManager = relationshipManager;
  }

  /**
   * Dispatches on the prepare rule's type and casts the repository entity to match; types other
   * than CONSOLIDATION and MATCHING create nothing, and a wrong entity class throws
   * ClassCastException.
   */
  @Override
  public <T> void createRelation(PrepareRuleEntity ruleEntity, T repoEntity) {
    switch (ruleEntity.getType()) {
      case CONSOLIDATION:
        createRelation(ruleEntity, (BestOfBreedEntity) repoEntity);
        break;
      case MATCHING:
        createRelation(ruleEntity, (MatchRuleEntity) repoEntity);
        break;
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void createRelation(PrepareRuleEntity ruleEntity, MatchRuleEntity matchRuleEntity) {
    // Skips when any related repository match rule already has the prepare rule's name, e.g.
    // prepare rule "custRule" already linked to "custRule"; it compares against the prepare rule's
    // name, not the new entity's.
    if (relationshipManager.findRelated(ruleEntity, MATCHRULE_RELATIONSHIP_NAME, MatchRuleEntity.class)
        .asList().stream().anyMatch(mr -> mr.getName().equals(ruleEntity.getName())))
      return;
    relationshipManager.relate(ruleEntity, MATCHRULE_RELATIONSHIP_NAME, matchRuleEntity);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void createRelation(PrepareRuleEntity ruleEntity, BestOfBreedEntity bestOfBreedEntity) {
    // Same duplicate check as for match rules, on the best-of-breed relationship.
    if (relationshipManager.findRelated(ruleEntity, MANUAL_BOB_RULE_RELATIONSHIP_NAME, BestOfBreedEntity.class)
        .asList().stream().anyMatch(bobRule -> bobRule.getName().equals(ruleEntity.getName())))
      return;
    relationshipManager.relate(ruleEntity, MANUAL_BOB_RULE_RELATIONSHIP_NAME, bestOfBreedEntity);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void createRelation(String sourceEntityId, String ruleEntityId, RuleType ruleType) {
    // The rule type is stored as its toString value on the source-to-rule link.
    relationshipManager.relate(PrepareSourceEntity.class, sourceEntityId, RELATIONSHIP_NAME, PrepareRuleEntity.class, ruleEntityId,
        RelationshipProperty.eq(RELATIONSHIP_PROP_RULE_TYPE, ruleType.toString()));
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteRelation(String sourceEntityId, String ruleId) {
    relationshipManager.unrelate(PrepareSourceEntity.class, sourceEntityId, RELATIONSHIP_NAME, PrepareRuleEntity.class, ruleId);
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteRelation(PrepareSourceEntity sourceEntity, MatchRuleEntity matchRuleEntity) {
    relationshipManager.unrelate(sourceEntity, RELATIONSHIP_NAME, matchRuleEntity);
  }

  @Override
  public Collection<PrepareRuleEntity> listRuleEntities(String prepareSourceId) {
    // Returns every prepare rule linked to the source under the shared relationship name.
    return relationshipManager.findRelated(PrepareSourceEntity.class, prepareSourceId, RELATIONSHIP_NAME, PrepareRuleEntity.class).asList();
  }

  @Override
  public Collection<MatchRuleEntity> getRelatedRepoMatchRule(String ruleId) {
    return relationshipManager.findRelated(PrepareRuleEntity.class, ruleId, MATCHRULE_RELATIONSHIP_NAME, MatchRuleEntity.class).asList();
  }

  @Override
  public Collection<BestOfBreedEntity> getRelatedRepoBobRule(String ruleId) {
    return relationshipManager.findRelated(PrepareRuleEntity.class, ruleId, MANUAL_BOB_RULE_RELATIONSHIP_NAME, BestOfBreedEntity.class).asList();
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void linkSourceToSmartDQProject(String prepareSourceId,String projectId) {
    // Smart projects are keyed by the upper-cased project ID, so "custMatch" links to "CUSTMATCH".
    // Unlinking must upper-case the same way, and a null ID throws NullPointerException.
    relationshipManager.relate(PrepareSourceEntity.class,prepareSourceId,RELATIONSHIP_NAME, SmartDQProjectEntity.class,projectId.toUpperCase());
  }

  @Transactional(rollbackFor = Exception.class)
  public void unlinkSourceToSmartDQProject(String prepareSourceId, String projectId){
    // Upper-cases the project ID so it finds the link made by linkSourceToSmartDQProject.
    relationshipManager.unrelate(PrepareSourceEntity.class,prepareSourceId,RELATIONSHIP_NAME, SmartDQProjectEntity.class, projectId.toUpperCase());
  }

  @Override
  public List<SmartDQProjectEntity> smartDQRules(String prepareSourceId) {
    // Reads the same relationship name, but only SmartDQProjectEntity targets are returned.
    return relationshipManager.findRelated(PrepareSourceEntity.class, prepareSourceId, RELATIONSHIP_NAME, SmartDQProjectEntity.class).asList();
  }

}
