// Stand-in for the best-of-breed repository's storage: rules kept in the shared store by name,
// each write guarded by a permission on the resource the caller names.
package com.g1.component.datasight.BestOfBreed.rulesRepository;

import com.g1.component.datasight.BestOfBreed.rulesRepository.exception.ConsolidationRulePersistenceException;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.List;

public class ConsolidationRuleEntityManager {

    private EntityManager entityManager;
    private ProductSecurityManager productSecurityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public <T> List<T> getRules(Class<T> ruleClass) throws ConsolidationRulePersistenceException {
        return entityManager.<T>createQuery(entityManager.createStatementBuilder().select(ruleClass)).execute().asList();
    }

    public void createRule(BestOfBreedEntity rule, String name, String resource) throws ConsolidationRulePersistenceException {
        check(name, resource, ProductSecurityPermission.WRITE);
        if (entityManager.find(BestOfBreedEntity.class, name) != null) {
            throw new ConsolidationRulePersistenceException("Best of breed rule " + name + " already exists", null);
        }
        if (rule.getCreatedBy() == null) {
            rule.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
        }
        if (rule.getCreatedOn() == 0) {
            rule.setCreatedOn(System.currentTimeMillis());
        }
        rule.setLastEdited(System.currentTimeMillis());
        entityManager.persist(rule);
    }

    BestOfBreedEntity getRule(String name) throws ConsolidationRulePersistenceException {
        BestOfBreedEntity rule = entityManager.find(BestOfBreedEntity.class, name);
        if (rule == null) {
            throw new ConsolidationRulePersistenceException("Best of breed rule " + name + " does not exist", null);
        }
        return rule;
    }

    void updateRule(BestOfBreedEntity rule, String resource) throws ConsolidationRulePersistenceException {
        check(rule.getName(), resource, ProductSecurityPermission.WRITE);
        getRule(rule.getName());
        entityManager.persist(rule);
    }

    void deleteRule(String name, String resource) throws ConsolidationRulePersistenceException {
        check(name, resource, ProductSecurityPermission.DELETE);
        getRule(name);
        entityManager.remove(BestOfBreedEntity.class, name);
    }

    private void check(String name, String resource, ProductSecurityPermission permission) throws ConsolidationRulePersistenceException {
        try {
            productSecurityManager.checkPermission(name, resource, permission);
        } catch (ProductSecurityAccessDeniedException e) {
            throw new ConsolidationRulePersistenceException(e.getMessage(), e);
        }
    }
}
