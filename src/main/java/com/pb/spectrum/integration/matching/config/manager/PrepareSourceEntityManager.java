/*
 * Stores prepare source configurations through the persistence EntityManager and gathers their
 * rules by asking the PrepareRuleManager that the factory returns for each distinct RuleType. save
 * checks the description, requires exactly one table and rejects a second connection source for
 * the same name and table. It then persists the source and, when the license provider reports a
 * profiling license, starts semantic type profiling and records its status. The read methods can
 * attach rules to sources, turn sources into RuleItem lists and collect repository rules.
 * deletePublishedPrepareRule removes a rule by name, first among published rules and then among
 * repository rules.
 */
package com.pb.spectrum.integration.matching.config.manager;

import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.eq;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.RuleItem;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.common.SourceType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.exception.IntegrationExceptionResponseMapper;
import com.pb.spectrum.integration.matching.license.manager.PrepareLicenseProvider;
import com.pb.spectrum.integration.matching.profiling.integration.insights.ProfilingInsightsExtractionManager;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.SourceConfig;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.NotFoundException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

public class PrepareSourceEntityManager {

    /**
     * Collaborators are injected through setters and are dereferenced without null checks, so each
     * must be set before any method that uses it runs.
     */
    private EntityManager entityManager;
    private ProfilingInsightsExtractionManager profilingInsightsExtractionManager;
    private PrepareRuleManagerFactory prepareRuleManagerFactory;
    private PrepareLicenseProvider prepareLicenseProvider;

    private static final Log LOG = LogFactory.getLog(PrepareSourceEntityManager.class);

    public void setPrepareLicenseProvider(PrepareLicenseProvider prepareLicenseProvider) {
        this.prepareLicenseProvider = prepareLicenseProvider;
    }

    /**
     * Builds one RuleItem per rule entity of the source, each holding its own detached copy of the
     * source; the source's rule list must be non-null, because it is streamed directly.
     */
    public static List<RuleItem> convertSourceToRuleItem(PrepareSourceEntity sourceEntity) {
        return sourceEntity.getRuleEntities().stream().map(ruleEntity -> createRuleItemFromPrepareEntity(sourceEntity, ruleEntity)).collect(Collectors.toList());
    }

    /**
     * Copies the bean properties into a new entity with the same id, then clears its rule list so
     * the copy inside each RuleItem does not carry every sibling rule. If copying fails, the stack
     * trace is printed and the partly filled copy is still returned.
     */
    public static PrepareSourceEntity copyPrepareSourceEntity(PrepareSourceEntity entity) {

        final PrepareSourceEntity sourceEntity = new PrepareSourceEntity(entity.getId());
        try {
            BeanUtils.copyProperties(sourceEntity, entity);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        sourceEntity.setRuleEntities(null);
        return sourceEntity;

    }

    public static RuleItem createRuleItemFromPrepareEntity(PrepareSourceEntity sourceEntity, PrepareRuleEntity ruleEntity) {

        final RuleItem ruleItem = new RuleItem();
        // A source without an id yields a RuleItem with null source info instead of a copy.
        if (sourceEntity.getId() == null) {
            ruleItem.setSourceInfo(null);
        } else {
            ruleItem.setSourceInfo(copyPrepareSourceEntity(sourceEntity));
        }
        ruleItem.setRule(ruleEntity);

        return ruleItem;

    }

    public void setPrepareRuleManagerFactory(PrepareRuleManagerFactory prepareRuleManagerFactory) {
        this.prepareRuleManagerFactory = prepareRuleManagerFactory;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProfilingInsightsExtractionManager(ProfilingInsightsExtractionManager profilingInsightsExtractionManager) {
        this.profilingInsightsExtractionManager = profilingInsightsExtractionManager;
    }

    public void initialize() {
        entityManager.registerEntity(PrepareSourceEntity.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public PrepareSourceEntity save(PrepareSourceEntity entity) throws IntegrationException {

        // Allows only ASCII letters, digits, underscore, hyphen and space; because of the "*", an
        // empty description also passes. For example "Orders-2024 raw" passes, while "orders.raw"
        // is rejected with 400.
        final String REGEX = "^[a-zA-Z0-9_\\- ]*$";

        if (!entity.getDescription().matches(REGEX)) {
            throw new IntegrationException("Enter valid description value", HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // Both timestamps are set to the current epoch milliseconds, so createdAt is replaced on
        // every call to save.
        entity.setCreatedAt(new Date().getTime());
        entity.setUpdatedAt(new Date().getTime());

        // Zero or several tables throw a PersistenceException before anything is written.
        if (entity.getConfig().getTables().size() != 1)
            throw new PersistenceException("Only one table can be selected with one source");
        // For connection sources, at most one stored source with the same name and sourceTable is
        // looked up. If one exists, the exception message is a JSON string carrying that source's
        // id, so the caller can point to the existing configuration. Other source types skip this
        // check.
        if (entity.getType() == SourceType.connection) {//throw exceptions for only sources coming from connections
            Select select = entityManager.createStatementBuilder().select(PrepareSourceEntity.class)
                    .where(and(eq("name", entity.getName()), eq("sourceTable", entity.getSourceTable())));
            select.setMaxResults(1);
            Query<PrepareSourceEntity> query = entityManager.createQuery(select);
            ResultSet<PrepareSourceEntity> resultSet = query.execute();
            PrepareSourceEntity previousSourceEntity = resultSet.getOne();
            if (previousSourceEntity != null) {
                throw new PersistenceException("{\"message\":\"Source configuration for this table already exists.\", \"sourceId\":\"" + previousSourceEntity.getId() + "\"}");
            }
        }
        // The instance returned by persist is the one that profiling updates and the one returned
        // to the caller.
        PrepareSourceEntity persistPrepareSourceEntity = persist(entity);
        // Without a profiling license the source is still saved; only semantic type detection is
        // skipped, with a warning.
        if (prepareLicenseProvider.hasProfilingLicense()) {
            processSemanticType(persistPrepareSourceEntity);
        } else {
            LOG.warn("Semantic type detection could not be triggered, since profiling license not available");
        }
        return persistPrepareSourceEntity;
    }

    /**
     * Returns the EntityManager's result cast to the source type; processSemanticType calls it
     * again to store the updated semantic status.
     */
    @Transactional(rollbackFor = Exception.class)
    public PrepareSourceEntity persist(PrepareSourceEntity entity) {
        return (PrepareSourceEntity) entityManager.persist(entity);
    }

    /**
     * Rule types with no manager are skipped. A manager that fails fails the whole listing.
     */
    public List<PrepareRuleEntity> getAllRules(String sourceId) throws IntegrationException {
        // Rules are concatenated in the order of RuleType.getDistinctRuleTypes(). The lambda
        // cannot throw the checked IntegrationException, so it throws whatever
        // IntegrationExceptionResponseMapper builds from it instead.
        final List<PrepareRuleEntity> ruleEntities = new ArrayList<>();
        for (RuleType ruleType : RuleType.getDistinctRuleTypes()
        ) {
            Optional.ofNullable(prepareRuleManagerFactory.getPrepareRuleManager(ruleType))
                    .ifPresent(prepareRuleManager -> {
                        try {
                            ruleEntities.addAll(prepareRuleManager.listRules(sourceId));
                        } catch (IntegrationException e) {
                            throw IntegrationExceptionResponseMapper.toResponse(e);
                        }
                    });
        }

        return ruleEntities;
    }

    /**
     * An unknown id becomes a JAX-RS NotFoundException rather than a null return.
     */
    public PrepareSourceEntity get(String id) throws NotFoundException {
        final PrepareSourceEntity entity = entityManager.find(PrepareSourceEntity.class, id);
        if (entity == null)
            throw new NotFoundException("Prepare source doesn't exist.");
        return entity;
    }

    /**
     * With selectRelated set, the entity's rule list is replaced by rules collected from every
     * rule manager; otherwise it keeps whatever find returned.
     */
    public PrepareSourceEntity get(String id, boolean selectRelated) throws IntegrationException {
        PrepareSourceEntity entity = get(id);
        if (selectRelated) {
            entity.setRuleEntities(getAllRules(id));
        }
        return entity;
    }

    /**
     * Looks up the given source, then every connection-type source with the same name, and maps
     * each id to its description. For example, two tables configured under connection "crm" give
     * two entries, including the given source when it is itself a connection source. An unknown id
     * throws NotFoundException.
     */
    public Map<String, String> getAllSourceConfigsBySource(String sourceConfigId) throws IntegrationException {
        PrepareSourceEntity sourceEntity = get(sourceConfigId, false);
        Select select = entityManager.createStatementBuilder().select(PrepareSourceEntity.class)
                .where(and(
                        eq("type", SourceType.connection),
                        eq("name", sourceEntity.getName())
                ));

        Query<PrepareSourceEntity> selectQuery = entityManager.createQuery(select);
        List<PrepareSourceEntity> prepareSourceEntities = selectQuery.execute().asList();
        HashMap<String, String> tableAliases = new HashMap<>();
        prepareSourceEntities.forEach(source -> tableAliases.put(source.getId(), source.getDescription()));
        return tableAliases;
    }

    public List<PrepareSourceEntity> all(RuleType type) {

        Select select = entityManager.createStatementBuilder().select(PrepareSourceEntity.class);
        Query<PrepareSourceEntity> selectQuery = entityManager.createQuery(select);
        List<PrepareSourceEntity> prepareSourceEntities = selectQuery.execute().asList();
        // Each source is filled with rules of the requested type only, or of every distinct type
        // when type is null; the managers are queried once per source and type, so cost grows with
        // the number of stored sources.
        prepareSourceEntities.forEach(entity -> {
            List<PrepareRuleEntity> ruleEntities = new ArrayList<>();
            for (RuleType ruleType : RuleType.getDistinctRuleTypes().stream().filter(ruleType -> type == null || type == ruleType).collect(Collectors.toList())) {
                ruleEntities.addAll(getSourceRulesByType(ruleType, entity.getId()));
            }
            entity.setRuleEntities(ruleEntities);
        });
        return prepareSourceEntities;
    }

    /**
     * Returns an empty list when no manager exists for the type. A listing that fails is passed on.
     */
    public List<PrepareRuleEntity> getSourceRulesByType(RuleType ruleType, String sourceId) {

        //Get source rules from the corresponding service by type.
        final PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleType);
        if (prepareRuleManager != null) {
            try {
                return prepareRuleManager.listRules(sourceId);
            } catch (IntegrationException e) {
                // The checked exception is rethrown as the mapper's result, so callers such as the
                // lambda in all() need not handle a checked exception.
                throw IntegrationExceptionResponseMapper.toResponse(e);
            }
        }
        return Collections.emptyList();
    }

    public List<List<RuleItem>> getRuleItemsFromPrepareSource(List<PrepareSourceEntity> prepareSourceEntities) {

        // The outer list keeps input order, because collect on an ordered parallel stream
        // preserves encounter order. Each source must already have its rule entities set, for
        // example by all().
        return prepareSourceEntities.parallelStream().map(PrepareSourceEntityManager::convertSourceToRuleItem).collect(Collectors.toList());
    }

    /**
     * Gathers repository rules for one type, or for all distinct types when type is null.
     */
    public List<PrepareRuleEntity> getAllRepositoryRules(RuleType type) throws IntegrationException {
        final List<PrepareRuleEntity> ruleEntities = new ArrayList<>();
        for (RuleType ruleType : RuleType.getDistinctRuleTypes().stream().filter(ruleType -> type == null || type == ruleType).collect(Collectors.toList())
        ) {
            Optional.ofNullable(prepareRuleManagerFactory.getPrepareRuleManager(ruleType))
                    .ifPresent(prepareRuleManager -> {
                        try {
                            ruleEntities.addAll(prepareRuleManager.listRepoRules(true));
                        } catch (IntegrationException e) {
                            // Unlike getAllRules, a failing manager here is printed and skipped,
                            // and the remaining types are still collected.
                            e.printStackTrace();
                        }
                    });
        }

        // Every returned rule's config is set to an empty string before it is returned.
        ruleEntities.forEach(ruleEntity -> ruleEntity.setConfig(""));

        return ruleEntities;
    }

    /**
     * Acts only on the rule type equal to type. It first tries a published rule by name and
     * deletes it with deleteRule. Failing that, it searches repository rules, deletes the match by
     * name and returns it. A name found in neither place throws NOT_FOUND, and when no distinct
     * type matches, null is returned.
     */
    public PrepareRuleEntity deletePublishedPrepareRule(String ruleName, RuleType type) throws IntegrationException {
        PrepareRuleEntity ruleEntity = null;
        for (RuleType ruleType : RuleType.getDistinctRuleTypes()
        ) {
            if (ruleType.equalsRuleType(type)) {
                PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleType);
                ruleEntity = prepareRuleManager.findByName(ruleName);
                if (ruleEntity == null) {
                    // Repository rule names are compared exactly, so case matters here, unlike the
                    // conflict checks in RuleEntityManager.
                    Optional<PrepareRuleEntity> first = prepareRuleManager.listRepoRules(false).stream()
                            .filter(repoRuleEntity -> repoRuleEntity.getName().equals(ruleName))
                            .findFirst();
                    if (first.isPresent()) {
                        ruleEntity = first.get();
                        prepareRuleManager.deleteRepositoryRule(ruleName);
                    } else {
                        throw PrepareRuleManager.NOT_FOUND;
                    }
                } else {
                    prepareRuleManager.deleteRule(ruleEntity.getId(), ruleEntity.getType());
                }
            }
        }

        return ruleEntity;
    }

    /**
     * Profiling runs unless the status already equals "Completed", ignoring case. The status
     * becomes "InProgress" when runProfile returns and "Failed" when it throws, and the source is
     * persisted again with that status. The semantic detail must be non-null.
     */
    private void processSemanticType(PrepareSourceEntity prepareSourceEntity) {
        String status = prepareSourceEntity.getSemanticDetail().getStatus();
        SourceConfig sourceConfig = prepareSourceEntity.getConfig();
        String sourceId = prepareSourceEntity.getId();
        if (!"Completed".equalsIgnoreCase(status)) {
            String profileStatus = "InProgress";
            ProfilingTask profilingTask = createProfilingTask(sourceConfig);
            try {
                profilingInsightsExtractionManager.runProfile(sourceId, profilingTask);
            } catch (Exception e) {
                profileStatus = "Failed";
            }
            prepareSourceEntity.getSemanticDetail().setStatus(profileStatus);
            persist(prepareSourceEntity);
        }
    }

    /**
     * The task carries the source's config and requests only primitive semantic analysis.
     */
    private ProfilingTask createProfilingTask(SourceConfig sourceConfig) {
        ProfilingTask profilingTask = new ProfilingTask();
        profilingTask.setSourceConfig(sourceConfig);
        profilingTask.addType(ProfilingTaskType.PrimitiveSemanticAnalysis);
        return profilingTask;
    }
}
