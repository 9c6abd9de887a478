/*
 * Contract shared by the matching and best-of-breed prepare rule managers: create, update, delete,
 * get and list rules on a prepare source, publish them to the repository and check name clashes.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.pb.spectrum.integration.matching.common.AddRuleRequest;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;

import java.util.List;

import org.apache.http.HttpStatus;

public interface PrepareRuleManager extends PrepareManager {

  /**
   * Interface fields are implicitly static and final, so each exception is one object made when
   * the interface is initialised and rethrown by every caller: 400 for a bad config, 404 for a
   * missing rule, 409 for a duplicate name on a source.
   */
  IntegrationException BAD_REQUEST = new IntegrationException("Invalid rule config.", HttpStatus.SC_BAD_REQUEST);
  IntegrationException NOT_FOUND = new IntegrationException("Prepare rule not found.", HttpStatus.SC_NOT_FOUND);
  IntegrationException NAME_CONFLICT = new IntegrationException("Rule with this name is already present on this source. Try some other name.", HttpStatus.SC_CONFLICT);

  /**
   * One overload takes a ready entity; the other takes a raw request that the implementation
   * parses and validates first.
   */
  PrepareRuleEntity createRule(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException;

  PrepareRuleEntity createRule(AddRuleRequest ruleRequest, String sourceId) throws IntegrationException;

  PrepareRuleEntity updateRule(AddRuleRequest ruleRequest, String ruleId, String sourceId) throws IntegrationException;

  PrepareRuleEntity deleteRule(String ruleId, RuleType ruleType) throws IntegrationException;

  void deleteRepositoryRule(String name) throws IntegrationException;

  PrepareRuleEntity getRule(String ruleId, String sourceId) throws IntegrationException;

  PrepareRuleEntity getRule(String ruleId) throws IntegrationException;

  List<PrepareRuleEntity> listRules(String sourceId) throws IntegrationException;

  List<PrepareRuleEntity> listSmartRules(String prepareSourceId) throws IntegrationException;

  List<PrepareRuleEntity> listRepoRules(boolean selectRelated) throws IntegrationException;

  PrepareRuleEntity publishAndLinkRepoRule(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException;

  /**
   * The matching manager calls the request form before saving a new rule and throws NAME_CONFLICT
   * when it returns true.
   */
  boolean existsOnSource(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException;

  boolean existsOnSource(AddRuleRequest ruleRequest, String sourceId) throws IntegrationException;

  PrepareRuleEntity findByName(String name) throws IntegrationException;
}
