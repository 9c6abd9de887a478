// Stand-in for the best-of-breed repository's service as its REST layer offers it: rules by name,
// built from JSON, and the permissions that guard them.
package com.g1.component.datasight.BestOfBreed.rulesRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.g1.component.datasight.BestOfBreed.rulesRepository.exception.ConsolidationRulePersistenceException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

public class BobRulesRepositoryRestManager extends BobRulesRepositoryManager {

    private ProductSecurityManager productSecurityManager;

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public BestOfBreedEntity createBestOfBreedEntityFromJson(String json, String name) throws JsonProcessingException {
        BestOfBreedEntity rule = (BestOfBreedEntity) convertJsonToObject(json, BestOfBreedEntity.class);
        rule.setName(name);
        rule.setTemplateRulesAsJson(convertObjectToJsonString(rule.getTemplateRules()));
        rule.setBestOfBreedRulesAsJson(convertObjectToJsonString(rule.getBestOfBreedRules()));
        return rule;
    }

    public BestOfBreedEntity getBobRule(String name) throws ConsolidationRulePersistenceException {
        return consolidationRuleEntityManager.getRule(name);
    }

    /** Gives the stored rule the new rule's content; it keeps its name and creation. */
    public void updateBestOfBreedRule(BestOfBreedEntity storedRule, BestOfBreedEntity newRule) throws ConsolidationRulePersistenceException {
        newRule.setName(storedRule.getName());
        newRule.setCreatedBy(storedRule.getCreatedBy());
        newRule.setCreatedOn(storedRule.getCreatedOn());
        updateBestOfBreedRule(newRule);
    }

    public void deleteBestOfBreedRule(String name) throws ConsolidationRulePersistenceException {
        consolidationRuleEntityManager.deleteRule(name, RESOURCE);
    }

    public ConsolidationRuleEntityManager getConsolidationRuleEntityManager() {
        return consolidationRuleEntityManager;
    }

    public ProductSecurityManager getProductSecurityManager() {
        return productSecurityManager;
    }

    public boolean hasPermission(String name, ProductSecurityPermission permission) {
        return productSecurityManager.hasPermission(name, RESOURCE, permission);
    }
}
