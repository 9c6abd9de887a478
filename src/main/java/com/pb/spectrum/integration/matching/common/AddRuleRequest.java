package com.pb.spectrum.integration.matching.common;

import org.apache.commons.beanutils.BeanUtils;

/**
 * A request to add or change a rule of a source. ruleConfiguration is the rule's configuration as
 * a JSON text, read by the manager of the rule's type.
 */
public class AddRuleRequest {

    private String ruleName;
    private RuleType type;
    private String ruleConfiguration;
    private boolean publish;

    /**
     * Copies the request into a new request of the given subclass.
     */
    public <T> T convert(AddRuleRequest ruleRequest, Class<T> requestClass) throws Exception {
        T converted = requestClass.getDeclaredConstructor().newInstance();
        BeanUtils.copyProperties(converted, ruleRequest);
        return converted;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public RuleType getType() {
        return type;
    }

    public void setType(RuleType type) {
        this.type = type;
    }

    public String getRuleConfiguration() {
        return ruleConfiguration;
    }

    public void setRuleConfiguration(String ruleConfiguration) {
        this.ruleConfiguration = ruleConfiguration;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }
}
