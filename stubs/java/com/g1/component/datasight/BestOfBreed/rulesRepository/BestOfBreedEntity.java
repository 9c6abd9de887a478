// Stand-in for the best-of-breed repository's stored rule: its template rules and best-of-breed
// rules, as objects and as JSON text.
package com.g1.component.datasight.BestOfBreed.rulesRepository;

import java.io.Serializable;
import java.util.List;

public class BestOfBreedEntity implements Serializable {

    private String name;
    private String createdBy;
    private long createdOn;
    private long lastEdited;
    private List<Object> templateRules;
    private List<Object> bestOfBreedRules;
    private String templateRulesAsJson;
    private String bestOfBreedRulesAsJson;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }

    public List<Object> getTemplateRules() {
        return templateRules;
    }

    public void setTemplateRules(List<Object> templateRules) {
        this.templateRules = templateRules;
    }

    public List<Object> getBestOfBreedRules() {
        return bestOfBreedRules;
    }

    public void setBestOfBreedRules(List<Object> bestOfBreedRules) {
        this.bestOfBreedRules = bestOfBreedRules;
    }

    public String getTemplateRulesAsJson() {
        return templateRulesAsJson;
    }

    public void setTemplateRulesAsJson(String templateRulesAsJson) {
        this.templateRulesAsJson = templateRulesAsJson;
    }

    public String getBestOfBreedRulesAsJson() {
        return bestOfBreedRulesAsJson;
    }

    public void setBestOfBreedRulesAsJson(String bestOfBreedRulesAsJson) {
        this.bestOfBreedRulesAsJson = bestOfBreedRulesAsJson;
    }
}
