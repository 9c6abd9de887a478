/*
 * Stores SmartDQ projects through the entity manager and records their links through the
 * relationship manager. Those links join prepare sources to projects, and projects to repository
 * match rules or best-of-breed rules. Both managers are injected by setters, and initialize uses
 * the entity manager, so the setters run before initialize and before any other call. Lookups by
 * id go through entityManager.find, listings and filtered searches through built Select
 * statements, and link checks and source rule listings through findRelated on the named
 * relationships.
 */
package com.pb.spectrum.integration.matching.smartdq.persistence;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.config.manager.RuleRelationMgr;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class SmartDQIntegrationPersistenceManagerImpl implements SmartDQIntegrationPersistenceManager {

    private EntityManager entityManager;

    private RelationshipManager relationshipManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    /**
     * Registers the project entity type with the entity manager; it reads the injected field, so
     * setEntityManager has to be called first.
     */
    public void initialize() {
        entityManager.registerEntity(SmartDQProjectEntity.class);
    }

    @Override
    public List<String> getAllRuleNameAssociatedWithSourceId(String prepareSourceId) {
        // Gathers names from both kinds of entity related to the source under the same
        // relationship name: prepare rule names first, then SmartDQ rule names; duplicates are
        // kept, and a source with no links yields an empty list.
        List<String> allRulesForSourceId = new ArrayList<>();
        List<PrepareRuleEntity> prepareRuleEntities = relationshipManager.findRelated(PrepareSourceEntity.class, prepareSourceId, RuleRelationMgr.RELATIONSHIP_NAME,
                PrepareRuleEntity.class).asList();
        List<SmartDQProjectEntity> smartDQProjectEntities = relationshipManager.findRelated(PrepareSourceEntity.class, prepareSourceId,
                RuleRelationMgr.RELATIONSHIP_NAME, SmartDQProjectEntity.class).asList();

        allRulesForSourceId.addAll(prepareRuleEntities.stream().map(PrepareRuleEntity::getName).collect(Collectors.toList()));
        allRulesForSourceId.addAll(smartDQProjectEntities.stream().map(SmartDQProjectEntity::getRuleName).collect(Collectors.toList()));
        return allRulesForSourceId;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<String> getRepositoryMatchRuleName() {
        // Selects every MatchRuleEntity with no filter and keeps only the names, in the order the
        // query returns them; the best-of-breed listing below works the same way.
        Select select = entityManager.createStatementBuilder().select(MatchRuleEntity.class);
        Query<MatchRuleEntity> selectQuery = entityManager.createQuery(select);
        return selectQuery.execute().asList().stream().map(MatchRuleEntity::getName).collect(Collectors.toList());

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<String> getRepositoryBobRuleName() {
        Select select = entityManager.createStatementBuilder().select(BestOfBreedEntity.class);
        Query<BestOfBreedEntity> selectQuery = entityManager.createQuery(select);
        return selectQuery.execute().asList().stream().map(BestOfBreedEntity::getName).collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean anyRepositoryRuleLinkedForSmartDQRule(String projectId) {
        // True only when exactly one match rule is related to the project; zero related rules, or
        // two or more, both give false.
        return relationshipManager.findRelated(SmartDQProjectEntity.class, projectId, RuleRelationMgr.SMART_MATCH_RULE_RELATIONSHIP_NAME, MatchRuleEntity.class).asList()
                .size() == 1;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean anyBOBRepositoryRuleLinkedForSmartDQRule(String projectId) {
        // Same exactly-one test as above, applied to the best-of-breed relationship.
        return relationshipManager.findRelated(SmartDQProjectEntity.class, projectId, RuleRelationMgr.SMART_BOB_RULE_RELATIONSHIP_NAME, BestOfBreedEntity.class).asList()
                .size() == 1;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createSmartDQRuleName(SmartDQProjectEntity smartDQProjectEntity) {
        entityManager.persist(smartDQProjectEntity);
    }

    /**
     * With rollbackFor = Exception.class, Spring rolls back for checked exceptions too, so the
     * ProjectConfigurationException thrown here also rolls the transaction back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSmartDQRule(SmartDQProjectEntity smartDQProjectEntity) throws ProjectConfigurationException {
        // The existence check uses the project name in upper case as the id, and the entity is
        // persisted again only when that lookup finds something. The service also upper-cases
        // project ids before linking a source.
        if (entityManager.find(SmartDQProjectEntity.class,
              smartDQProjectEntity.getProjectName().toUpperCase()) == null) {
            throw new ProjectConfigurationException(String.format("Project name: %s does not exists",
                  smartDQProjectEntity.getProjectName()));
        }
        entityManager.persist(smartDQProjectEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SmartDQProjectEntity getSmartDQProject(String projectId) {
        return entityManager.find(SmartDQProjectEntity.class, projectId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void linkSourceToSmartDQProject(String prepareSourceId, String projectId) {
        relationshipManager.relate(PrepareSourceEntity.class, prepareSourceId, RuleRelationMgr.RELATIONSHIP_NAME, SmartDQProjectEntity.class, projectId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void linkSmartDQRuleToRepositoryRule(String projectId, String name) {
        relationshipManager.relate(SmartDQProjectEntity.class, projectId, RuleRelationMgr.SMART_MATCH_RULE_RELATIONSHIP_NAME, MatchRuleEntity.class, name);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void linkSmartDQBobRuleToRepositoryRule(String projectId, String name) {
        relationshipManager.relate(SmartDQProjectEntity.class, projectId, RuleRelationMgr.SMART_BOB_RULE_RELATIONSHIP_NAME, BestOfBreedEntity.class, name);
    }

    @Override
    public SmartDQProjectEntity getSmartDQProjectByRuleName(String projectId, String ruleName) {

        // Both conditions must hold: ruleName is matched with a like clause and projectID by
        // equality.
        Select select = entityManager.createStatementBuilder().select(SmartDQProjectEntity.class)
                .where(StatementBuilder.and(new Clause[]{StatementBuilder.like("ruleName", ruleName),
                        StatementBuilder.eq("projectID", projectId)}));
        Query<SmartDQProjectEntity> selectQuery = entityManager.createQuery(select);
        List<SmartDQProjectEntity> smartDQProjectEntities = selectQuery.execute().asList();
        // Returns the entity only when exactly one row matches; no rows or several rows both give
        // null.
        if (smartDQProjectEntities.size() == 1){
            return smartDQProjectEntities.get(0);
        }
        return null;
    }
}
