/*
 * Serializable bean for one prepare source: its identity, description, type, table and profiling
 * source configuration, timestamps, the rules read with it, and the state of semantic type
 * detection. Every field has a plain getter and setter. The id can be given at construction or set
 * later.
 */
package com.pb.spectrum.integration.matching.common;

import com.pb.spectrum.profiling.api.SourceConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A prepare source: one table of a connection. Its rules are related to it, not stored in it.
 */
public class PrepareSourceEntity implements Serializable {

    private String id;
    private String name;
    private String description;
    private SourceType type;
    private String sourceTable;
    private SourceConfig config;
    private long createdAt;
    private long updatedAt;
    /**
     * Transient, so serializing a source leaves its rules out. It is null, not an empty list,
     * until setRuleEntities is called.
     */
    private transient List<PrepareRuleEntity> ruleEntities;
    /**
     * A new source starts at status NotStarted with an empty, mutable detail map, so
     * getSemanticDetail returns a non-null value until a setter replaces it.
     */
    private SemanticDetail semanticDetail = new SemanticDetail("NotStarted", new HashMap<>());

    public PrepareSourceEntity() {
    }

    /**
     * Sets only the id; every other field keeps its default, including the NotStarted semantic
     * detail.
     */
    public PrepareSourceEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    public SourceConfig getConfig() {
        return config;
    }

    public void setConfig(SourceConfig config) {
        this.config = config;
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

    public List<PrepareRuleEntity> getRuleEntities() {
        return ruleEntities;
    }

    public void setRuleEntities(List<PrepareRuleEntity> ruleEntities) {
        this.ruleEntities = ruleEntities;
    }

    public SemanticDetail getSemanticDetail() {
        return semanticDetail;
    }

    public void setSemanticDetail(SemanticDetail semanticDetail) {
        this.semanticDetail = semanticDetail;
    }
}
