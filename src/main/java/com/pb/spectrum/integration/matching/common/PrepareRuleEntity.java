package com.pb.spectrum.integration.matching.common;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A rule of a prepare source, a smart project seen as a rule, or a repository rule seen as a rule.
 * The repository rule and the glossaries are filled in when read, and are not stored with it.
 */
public class PrepareRuleEntity implements Serializable {

    private String id;
    private String name;
    private String config;
    private RuleType type;
    private boolean publish;
    private String createdBy;
    private long createdAt;
    private long updatedAt;
    private transient Object repositoryRule;
    private transient List<EntityDefinition> glossaryEntities;

    /**
     * A new rule. It gets its id now, so that it can be linked to its repository rule before it
     * is saved.
     */
    public PrepareRuleEntity(String name, String config, String createdBy, RuleType type) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.config = config;
        this.createdBy = createdBy;
        this.type = type;
    }

    /**
     * A smart project seen as a rule. Its id is the project ID, the project name upper-cased.
     */
    public PrepareRuleEntity(String projectName, String ruleName, String projectState, boolean publish, long lastModifiedAt,
                             String createdBy, RuleType type) {
        this.id = projectName.toUpperCase();
        this.name = ruleName;
        this.publish = publish;
        this.createdAt = lastModifiedAt;
        this.updatedAt = lastModifiedAt;
        this.createdBy = createdBy;
        this.type = type;
        this.repositoryRule = type == RuleType.SMART_BOB ? new PrepareSmartBobRule(id, projectState)
                : new PrepareSmartMatchRule(id, projectState);
    }

    public PrepareRuleEntity(MatchRuleEntity matchRuleEntity, boolean publish) {
        this.name = matchRuleEntity.getName();
        this.config = matchRuleEntity.getRuleXML();
        this.type = RuleType.MATCHING;
        this.publish = publish;
        this.createdBy = matchRuleEntity.getCreatedBy();
        this.createdAt = matchRuleEntity.getCreatedOn();
        this.updatedAt = matchRuleEntity.getLastEdited();
    }

    public PrepareRuleEntity(BestOfBreedEntity bestOfBreedEntity, String config, boolean publish) {
        this.name = bestOfBreedEntity.getName();
        this.config = config;
        this.type = RuleType.CONSOLIDATION;
        this.publish = publish;
        this.createdBy = bestOfBreedEntity.getCreatedBy();
        this.createdAt = bestOfBreedEntity.getCreatedOn();
        this.updatedAt = bestOfBreedEntity.getLastEdited();
    }

    /**
     * The rule's family and its name: a published rule and the repository rule it stands for
     * share this key.
     */
    public String getTypeNameKey() {
        return type.family() + ":" + name.toLowerCase();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public RuleType getType() {
        return type;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Object getRepositoryRule() {
        return repositoryRule;
    }

    public void setRepositoryRule(Object repositoryRule) {
        this.repositoryRule = repositoryRule;
    }

    public List<EntityDefinition> getGlossaryEntities() {
        return glossaryEntities;
    }

    public void setGlossaryEntities(List<EntityDefinition> glossaryEntities) {
        this.glossaryEntities = glossaryEntities;
    }
}
