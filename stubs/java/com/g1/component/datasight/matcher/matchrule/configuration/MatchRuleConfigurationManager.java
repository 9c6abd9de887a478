// Stand-in for the match-rule repository: rules kept in the shared store by name, guarded by the
// permissions of the resource "AMM.Match Rules Management". A rule stored read-only is not updated.
package com.g1.component.datasight.matcher.matchrule.configuration;

import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.List;

public class MatchRuleConfigurationManager {

    private static final String RESOURCE = "AMM.Match Rules Management";

    private EntityManager entityManager;
    private ProductSecurityManager productSecurityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public boolean matchRuleExist(String name) {
        return entityManager.find(MatchRuleEntity.class, name) != null;
    }

    public void createMatchRule(MatchRuleEntity rule) throws MatchRuleConfigurationException {
        checkWrite(rule.getName());
        if (matchRuleExist(rule.getName())) {
            throw new MatchRuleConfigurationException("Match rule " + rule.getName() + " already exists", null);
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

    public MatchRuleEntity getRule(String name) throws MatchRuleConfigurationException {
        MatchRuleEntity rule = entityManager.find(MatchRuleEntity.class, name);
        if (rule == null) {
            throw new MatchRuleConfigurationException("Match rule " + name + " does not exist", null);
        }
        return rule;
    }

    public void updateMatchRule(MatchRuleEntity rule) throws MatchRuleConfigurationException {
        checkWrite(rule.getName());
        if (getRule(rule.getName()).isReadOnly()) {
            throw new MatchRuleConfigurationException("Match rule " + rule.getName() + " is read-only", null);
        }
        rule.setLastEdited(System.currentTimeMillis());
        entityManager.persist(rule);
    }

    public void deleteMatchRule(String name) throws MatchRuleConfigurationException {
        productSecurityManager.checkPermission(name, RESOURCE, ProductSecurityPermission.DELETE);
        getRule(name);
        entityManager.remove(MatchRuleEntity.class, name);
    }

    public List<MatchRuleEntity> listMatchRules() throws MatchRuleConfigurationException {
        return entityManager.<MatchRuleEntity>createQuery(entityManager.createStatementBuilder().select(MatchRuleEntity.class))
                .execute().asList();
    }

    public boolean hasPermission(String name, ProductSecurityPermission permission) {
        return productSecurityManager.hasPermission(name, RESOURCE, permission);
    }

    private void checkWrite(String name) throws MatchRuleConfigurationException {
        try {
            productSecurityManager.checkPermission(name, RESOURCE, ProductSecurityPermission.WRITE);
        } catch (ProductSecurityAccessDeniedException e) {
            throw new MatchRuleConfigurationException(e.getMessage(), e);
        }
    }
}
