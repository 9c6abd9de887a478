// Stand-in for the best-of-breed repository's service: rules read from and written as JSON, and
// kept under the resource "AMM.Best of Breed Rules Management".
package com.g1.component.datasight.BestOfBreed.rulesRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.datasight.BestOfBreed.rulesRepository.exception.ConsolidationRulePersistenceException;

public class BobRulesRepositoryManager {

    static final String RESOURCE = "AMM.Best of Breed Rules Management";

    private final ObjectMapper objectMapper = new ObjectMapper();
    protected ConsolidationRuleEntityManager consolidationRuleEntityManager;

    public void setConsolidationRuleEntityManager(ConsolidationRuleEntityManager consolidationRuleEntityManager) {
        this.consolidationRuleEntityManager = consolidationRuleEntityManager;
    }

    public Object convertJsonToObject(String json, Class<?> type) throws JsonProcessingException {
        return objectMapper.readValue(json, type);
    }

    public String convertObjectToJsonString(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void createBestOfBreedRule(BestOfBreedEntity rule) throws ConsolidationRulePersistenceException {
        consolidationRuleEntityManager.createRule(rule, rule.getName(), RESOURCE);
    }

    public void updateBestOfBreedRule(BestOfBreedEntity rule) throws ConsolidationRulePersistenceException {
        rule.setLastEdited(System.currentTimeMillis());
        consolidationRuleEntityManager.updateRule(rule, RESOURCE);
    }
}
