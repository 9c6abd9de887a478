/*
 * An abstract base for rule managers that stores PrepareRuleEntity records through the persistence
 * EntityManager and links them to sources through PrepareRuleRelationMgrImpl. To create a rule, it
 * checks for a name conflict on the source, checks and timestamps the entity in save, persists it
 * and then records the source relation. Conflict checks and source-scoped lookups load the source
 * with its rules through PrepareSourceEntityManager, which in turn asks every rule manager for its
 * rules. findByName queries published rules by name directly, and the protected collaborators set
 * through setters are available to subclasses.
 */
package com.pb.spectrum.integration.matching.config.manager;

import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.eq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.integration.matching.common.AddRuleRequest;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.glossary.integration.manager.GlossaryIntegrationManager;
import com.pb.spectrum.integration.matching.smartdq.persistence.SmartDQIntegrationPersistenceManager;
import com.pb.spectrum.smartdq.matching.config.persistence.ProjectEntityManager;
import com.pb.spectrum.smartdq.matching.runtime.api.OfflineProcessProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

public abstract class RuleEntityManager implements PrepareRuleManager {

    protected EntityManager entityManager;
    protected PrepareRuleRelationMgrImpl ruleRelationMgr;

    protected PrepareSourceEntityManager sourceEntityManager;

    protected ProductSecurityManager productSecurityManager;
    protected ObjectMapper objectMapper;
    protected GlossaryIntegrationManager glossaryIntegrationManager;
    protected ProjectEntityManager smartDQProjectEntityManager;
    protected SmartDQIntegrationPersistenceManager smartDQIntegrationPersistenceManager;
    protected OfflineProcessProvider offlineProcessProvider;

    public void setOfflineProcessProvider(OfflineProcessProvider offlineProcessProvider) {
        this.offlineProcessProvider = offlineProcessProvider;
    }

    public void setSmartDQIntegrationPersistenceManager(SmartDQIntegrationPersistenceManager smartDQIntegrationPersistenceManager) {
        this.smartDQIntegrationPersistenceManager = smartDQIntegrationPersistenceManager;
    }

    public void setSmartDQProjectEntityManager(ProjectEntityManager smartDQProjectEntityManager) {
        this.smartDQProjectEntityManager = smartDQProjectEntityManager;
    }

    public void setGlossaryIntegrationManager(GlossaryIntegrationManager glossaryIntegrationManager) {
        this.glossaryIntegrationManager = glossaryIntegrationManager;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void initialize() {
        entityManager.registerEntity(PrepareRuleEntity.class);
    }

    /**
     * Loads the rule through the source, throwing NOT_FOUND if it is not there. Only unpublished
     * rules take the new name; a published rule keeps its stored name without an error. The name
     * is set before the conflict check so that existsOnSource compares the new name while
     * excluding the rule's own id. The returned entity is not saved here.
     */
    public PrepareRuleEntity validateRuleNameChange(AddRuleRequest ruleRequest, String ruleId, String sourceId) throws IntegrationException {
        PrepareRuleEntity ruleEntity = this.getRule(ruleId, sourceId);
        if (!ruleEntity.isPublish() && !ruleRequest.getRuleName().equals(ruleEntity.getName())) {//Editing name of rules
            ruleEntity.setName(ruleRequest.getRuleName());
            if (this.existsOnSource(ruleEntity, sourceId)) {
                throw NAME_CONFLICT;
            }
        }
        return ruleEntity;
    }

    @Transactional(rollbackFor = Exception.class)
    protected PrepareRuleEntity save(PrepareRuleEntity entity) throws IntegrationException {

        // The same character rule as source descriptions: letters, digits, underscore, hyphen and
        // space, with an empty name allowed.
        final String REGEX = "^[a-zA-Z0-9_\\- ]*$";

        if (!entity.getName().matches(REGEX)) {
            throw new IntegrationException("Enter valid rule name", HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // createdAt is set only while it is zero, so saving an existing rule again keeps its
        // creation time, while updatedAt always moves forward.
        if (entity.getCreatedAt() == 0) {
            entity.setCreatedAt(new Date().getTime());
        }

        entity.setUpdatedAt(new Date().getTime());
        // Any persistence failure becomes a WebApplicationException with status 500 that carries
        // the original message.
        try {
            entityManager.persist(entity);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new WebApplicationException(ex.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
        return entity;
    }

    public <T> void linkRule(PrepareRuleEntity ruleEntity, T repoEntity) {
        ruleRelationMgr.createRelation(ruleEntity, repoEntity);
    }

    public <T> void unlinkRule(String prepareRuleId, String repoEntityId, Class<T> ruleClass) {
    }

    /**
     * The conflict check runs before save, so a clashing name is rejected before anything is
     * written; the relation to the source is created afterwards using the saved entity's id.
     */
    public PrepareRuleEntity addToSource(String prepareSourceId, PrepareRuleEntity entity) throws IntegrationException {
        if (existsOnSource(entity, prepareSourceId))
            throw NAME_CONFLICT;
        else
            save(entity);
        ruleRelationMgr.createRelation(prepareSourceId, entity.getId(), entity.getType());
        return entity;
    }

    /**
     * Same steps as addToSource, but without the name conflict check.
     */
    public PrepareRuleEntity savePrepareRuleEntity(String prepareSourceId, PrepareRuleEntity entity) throws IntegrationException {
        save(entity);
        ruleRelationMgr.createRelation(prepareSourceId, entity.getId(), entity.getType());
        return entity;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRuleRelationMgr(PrepareRuleRelationMgrImpl ruleRelationMgr) {
        this.ruleRelationMgr = ruleRelationMgr;
    }

    public void setSourceEntityManager(PrepareSourceEntityManager sourceEntityManager) {
        this.sourceEntityManager = sourceEntityManager;
    }

    @Override
    public boolean existsOnSource(PrepareRuleEntity entity, String sourceId) throws IntegrationException {
        // Loading with selectRelated pulls rules from every rule manager, so conflicts are found
        // among rules of all types. An unknown source throws NotFoundException, and entity.getId()
        // must be non-null because it is dereferenced in the match.
        PrepareSourceEntity sourceEntity = sourceEntityManager.get(sourceId, true);
        // Names are compared case-insensitively within the same rule type, so "Email Check"
        // conflicts with "email check" but not with a rule of another type. A rule being renamed
        // never conflicts with its own stored name.
        return sourceEntity.getRuleEntities().stream().anyMatch(prepareRuleEntity -> !entity.getId().equals(prepareRuleEntity.getId()) && prepareRuleEntity.getName().toLowerCase().equals(entity.getName().toLowerCase()) && prepareRuleEntity.getType().equalsRuleType(entity.getType()));
    }

    @Override
    public boolean existsOnSource(AddRuleRequest ruleRequest, String sourceId) throws IntegrationException {
        // The request has no id to exclude, so any rule of the same type whose name matches
        // ignoring case counts as a conflict.
        PrepareSourceEntity sourceEntity = sourceEntityManager.get(sourceId, true);
        return sourceEntity.getRuleEntities().stream().anyMatch(prepareRuleEntity -> prepareRuleEntity.getName().toLowerCase().equals(ruleRequest.getRuleName().toLowerCase()) && prepareRuleEntity.getType().equalsRuleType(ruleRequest.getType()));
    }

    @Override
    public PrepareRuleEntity createRule(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException {
        return addToSource(sourceId, ruleEntity);
    }

    @Override
    @Transactional
    public PrepareRuleEntity deleteRule(String ruleId, RuleType ruleType) throws IntegrationException {
        // Fetching first makes an unknown id throw NOT_FOUND; the loaded entity is returned after
        // removal.
        PrepareRuleEntity rule = getRule(ruleId);
        entityManager.remove(PrepareRuleEntity.class, rule.getId());
        return rule;
    }

    @Override
    public PrepareRuleEntity getRule(String ruleId) throws IntegrationException {
        PrepareRuleEntity ruleEntity = entityManager.find(PrepareRuleEntity.class, ruleId);
        if (ruleEntity == null) {
            throw NOT_FOUND;
        }
        return ruleEntity;
    }

    @Override
    public PrepareRuleEntity getRule(String ruleId, String sourceId) throws IntegrationException {
        PrepareSourceEntity sourceEntity = sourceEntityManager.get(sourceId, true);
        // Searches the source's rules from all managers, skipping rules without an id, and throws
        // NOT_FOUND when none matches.
        Optional<PrepareRuleEntity> entity = sourceEntity.getRuleEntities().stream().filter(prepareRuleEntity -> prepareRuleEntity.getId() != null && prepareRuleEntity.getId().equals(ruleId)).findFirst();
        if (!entity.isPresent()) {
            throw NOT_FOUND;
        }
        return entity.get();
    }

    @Override
    public List<PrepareRuleEntity> listRules(String sourceId) throws IntegrationException {
        // Returns a new list, so callers can change it without touching the relation manager's
        // list.
        return new ArrayList<>(ruleRelationMgr.listRuleEntities(sourceId));
    }

    @Override
    public List<PrepareRuleEntity> listSmartRules(String prepareSourceId) throws IntegrationException {

        // Each SmartDQ project linked to the source becomes a new PrepareRuleEntity, not persisted
        // here. It is built from the project's name, rule name, state name, last-modified time and
        // creator, with a rule type derived from the project type.
        return ruleRelationMgr.smartDQRules(prepareSourceId).stream().map(smartDQProjectEntity -> new PrepareRuleEntity(smartDQProjectEntity.getProjectName(), smartDQProjectEntity.getRuleName(), smartDQProjectEntity.getProjectState().name(), false, smartDQProjectEntity.getLastModifiedAt(), smartDQProjectEntity.getCreatedBy(), RuleType.getRuleTypeFromSmartProject(smartDQProjectEntity.getProjectType()))).collect(Collectors.toList());
    }

    @Override
    public PrepareRuleEntity findByName(String ruleName) throws IntegrationException {
        // Matches only published rules with exactly this name and takes at most one result;
        // deletePublishedPrepareRule treats a null result as no match.
        Select select = entityManager.createStatementBuilder().select(PrepareRuleEntity.class)
                .where(and(eq("name", ruleName), eq("publish", true)));
        select.setMaxResults(1);
        Query<PrepareRuleEntity> query = entityManager.createQuery(select);
        ResultSet<PrepareRuleEntity> resultSet = query.execute();
        return resultSet.getOne();
    }

}
