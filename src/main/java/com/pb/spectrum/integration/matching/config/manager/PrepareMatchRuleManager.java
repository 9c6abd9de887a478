/*
 * Manages match rules kept on a prepare source, both manual MATCHING rules and SMART_MATCH
 * projects, on top of the storage helpers inherited from RuleEntityManager. A create or update
 * request carries a JSON rule configuration, which is parsed into a MatchRuleConfiguration and
 * stored on the PrepareRuleEntity as marshalled XML. Publishing copies that XML into a repository
 * match rule through MatchRuleConfigurationManager and links it to the prepare rule. Reads then
 * attach either the linked repository rules and glossaries or the unmarshalled stored config. The
 * configuration manager must be injected through its setter before any method that publishes,
 * updates, deletes or lists.
 */
package com.pb.spectrum.integration.matching.config.manager;

import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleException;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationException;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.integration.matching.common.AddMatchRuleRequest;
import com.pb.spectrum.integration.matching.common.AddRuleRequest;
import com.pb.spectrum.integration.matching.common.PrepareMatchRule;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSmartMatchRule;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

import org.apache.http.HttpStatus;

public class PrepareMatchRuleManager extends RuleEntityManager implements PrepareRuleManager {

  /**
   * Injected through the setter and used by every publish, repository update, delete and list
   * path; it stays null until set.
   */
  private MatchRuleConfigurationManager matchRuleConfigurationManager;

  public void setMatchRuleConfigurationManager(MatchRuleConfigurationManager matchRuleConfigurationManager) {
    this.matchRuleConfigurationManager = matchRuleConfigurationManager;
  }

  /**
   * Turns the generic request into a typed one, checks the rule name, then parses the JSON
   * configuration; a conversion or parse failure becomes the shared BAD_REQUEST (400).
   */
  private AddMatchRuleRequest getAddMatchRuleRequest(AddRuleRequest ruleRequest) throws IntegrationException {
    AddMatchRuleRequest matchRuleRequest = null;
    try {
      matchRuleRequest = ruleRequest.convert(ruleRequest, AddMatchRuleRequest.class);
    } catch (Exception e) {
      e.printStackTrace();
      throw BAD_REQUEST;
    }
    // Letters, digits, underscore, hyphen and space only: "cust rule_1" passes and "cust.rule"
    // gives 400; because of the star an empty name passes, and a null name throws
    // NullPointerException.
    if(!matchRuleRequest.getRuleName().matches("^[a-zA-Z0-9_\\- ]*$"))
      throw new IntegrationException("Enter valid rule name", HttpStatus.SC_BAD_REQUEST);
    try {
      matchRuleRequest.setMatchRule(
          objectMapper.readValue(ruleRequest.getRuleConfiguration(), MatchRuleConfiguration.class));
    } catch (IOException e) {
      e.printStackTrace();
      throw BAD_REQUEST;
    }
    return matchRuleRequest;
  }

  /**
   * Builds a repository MatchRuleEntity from the prepare rule's name and XML config, refuses a
   * name already in the repository with 409, then creates it.
   */
  public void publishMatchRule(PrepareRuleEntity prepareRuleEntity) throws IntegrationException {
    MatchRuleEntity matchRuleEntity = null;
    try{
      // A MatchRuleException from the constructor is reported as 400 with its own message.
      matchRuleEntity = new MatchRuleEntity(prepareRuleEntity.getName(), prepareRuleEntity.getConfig(), false);
    } catch (MatchRuleException e) {
      e.printStackTrace();
      throw new IntegrationException(e.getMessage(),HttpStatus.SC_BAD_REQUEST);
    }
    if(matchRuleConfigurationManager.matchRuleExist(matchRuleEntity.getName())){
      throw new IntegrationException("Rule with this name is already published. Please try some other name.",HttpStatus.SC_CONFLICT);
    }
    try {
      matchRuleConfigurationManager.createMatchRule(matchRuleEntity);
    } catch (MatchRuleConfigurationException e) {
      e.printStackTrace();
      // Only an access-denied cause becomes 403; any other cause is wrapped without a status.
      if(e.getCause() instanceof ProductSecurityAccessDeniedException){
        throw new IntegrationException(e.getMessage(), HttpStatus.SC_FORBIDDEN);
      }
      throw new IntegrationException(e);
    }
  }

  /**
   * Order matters: validate and parse, reject a name already on this source with 409, marshal to
   * XML, build the entity for the current user, publish if asked, and only then save, so a failed
   * publish throws before the prepare rule is saved.
   */
  @Override
  public PrepareRuleEntity createRule(AddRuleRequest ruleRequest, String sourceId) throws IntegrationException {
    AddMatchRuleRequest matchRuleRequest = getAddMatchRuleRequest(ruleRequest);

    if (existsOnSource(matchRuleRequest, sourceId)) {
      throw NAME_CONFLICT;
    }
    String ruleXML;
    try {
      // The MatchRuleConfiguration is marshalled with MatcherConfiguration as the binding class; a
      // JAXB failure is reported as 400.
      ruleXML = UnmarshallUtil.marshall(matchRuleRequest.getMatchRule(), MatcherConfiguration.class);
    } catch (JAXBException ex) {
      ex.printStackTrace();
      throw BAD_REQUEST;
    }
    PrepareRuleEntity ruleEntity = new PrepareRuleEntity(matchRuleRequest.getRuleName(), ruleXML,
        productSecurityManager.getCurrentLoggedInUsername(), RuleType.MATCHING);
    ruleEntity.setPublish(matchRuleRequest.isPublish());
    if(matchRuleRequest.isPublish()) {
      publishAndLinkRepoRule(ruleEntity, sourceId);
    }
    savePrepareRuleEntity(sourceId, ruleEntity);
    return ruleEntity;
  }

  /**
   * Applies the new configuration in one of three ways depending on the stored and requested
   * publish flags, then re-reads the rule so the returned entity carries its repository rule and
   * glossaries.
   */
  @Override
  public PrepareRuleEntity updateRule(AddRuleRequest ruleRequest, String ruleId, String sourceId)
      throws IntegrationException {
    AddMatchRuleRequest matchRuleRequest = getAddMatchRuleRequest(ruleRequest);
    // The stored entity returned here is the one modified and saved below.
    PrepareRuleEntity ruleEntity = validateRuleNameChange(ruleRequest, ruleId, sourceId);

    String ruleXML;
    try {
      ruleXML = UnmarshallUtil.marshall(matchRuleRequest.getMatchRule(), MatcherConfiguration.class);
    } catch (JAXBException ex) {
      throw BAD_REQUEST;
    }

    // Taken only when the request asks to publish a rule not yet published: the rule is published,
    // linked, reassigned to the current user and saved.
    if(matchRuleRequest.isPublish() && ruleEntity.isPublish() != matchRuleRequest.isPublish()){
      ruleEntity.setPublish(true);
      ruleEntity.setConfig(ruleXML);
      ruleEntity.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
      publishAndLinkRepoRule(ruleEntity, sourceId);
      save(ruleEntity);
    } else if(ruleEntity.isPublish()){
        ruleEntity.setConfig(ruleXML);
        save(ruleEntity);
        // The cast expects the stored entity's repository rule to be a PrepareMatchRule; with no
        // linked repository rule, only the prepare copy changes.
        Optional<MatchRuleEntity> optionalMatchRuleEntity = ((PrepareMatchRule)ruleEntity.getRepositoryRule()).getRules().stream().findAny();
        if (optionalMatchRuleEntity.isPresent()) {
          try {
            optionalMatchRuleEntity.get().setRuleXML(ruleXML);
            matchRuleConfigurationManager.updateMatchRule(optionalMatchRuleEntity.get());
          } catch (MatchRuleException e) {
            e.printStackTrace();
            throw new IntegrationException(e);
          }
        }
    } else {
      // Unpublished rule that stays unpublished: only the stored XML changes.
      ruleEntity.setConfig(ruleXML);
      save(ruleEntity);
    }

    return getRule(ruleId, sourceId);
  }

  /**
   * Publishes first, so a duplicate name or denied access throws before linking, then fetches the
   * created repository rule by name and links it to the prepare rule.
   */
  @Override
  public PrepareRuleEntity publishAndLinkRepoRule(PrepareRuleEntity ruleEntity, String sourceId) throws IntegrationException {
    publishMatchRule(ruleEntity);
    try {
      linkRule(ruleEntity, matchRuleConfigurationManager.getRule(ruleEntity.getName()));
      return ruleEntity;
    } catch (MatchRuleConfigurationException e) {
      e.printStackTrace();
      throw new IntegrationException(e);
    }
  }

  /**
   * SMART_MATCH and MATCHING go to their own delete paths; any other type deletes nothing and
   * returns null.
   */
  @Override
  public PrepareRuleEntity deleteRule(String ruleId, RuleType ruleType) throws IntegrationException{
    if(ruleType == RuleType.SMART_MATCH)
      return deleteSmartRule(ruleId);
    else if(ruleType == RuleType.MATCHING)
      return deleteManualRule(ruleId);
    return null;
  }

  /**
   * Checks DELETE permission on a published rule before removing anything, so a denial (403)
   * leaves both the prepare rule and the repository rule in place.
   */
  public PrepareRuleEntity deleteManualRule(String ruleId) throws IntegrationException {
    PrepareRuleEntity rule = getRule(ruleId);
    if(rule.isPublish()){
      try {
        productSecurityManager.checkPermission(rule.getName(),"AMM.Match Rules Management",ProductSecurityPermission.DELETE);
      } catch (ProductSecurityAccessDeniedException e) {
        throw new IntegrationException(e.getMessage(),HttpStatus.SC_FORBIDDEN);
      }
    }
    super.deleteRule(ruleId, rule.getType());
    if(rule.isPublish()) {
      // The repository rule is deleted after the prepare rule, and only when it was published.
      deleteRepositoryRule(rule.getName());
    }
    return rule;
  }

  @Override
  public void deleteRepositoryRule(String name) throws IntegrationException {
    try {
      matchRuleConfigurationManager.deleteMatchRule(name);
    } catch (ProductSecurityAccessDeniedException e) {
      throw new IntegrationException(e.getMessage(),HttpStatus.SC_FORBIDDEN);
    } catch (MatchRuleConfigurationException ex){
      ex.printStackTrace();
      throw new IntegrationException(ex);
    }
  }

  /**
   * A smart rule counts as published when its project has any linked repository rule. Permission
   * is checked first, then the project, its offline stores and the repository rule are deleted.
   * The result is rebuilt from the project fields read beforehand.
   */
  public PrepareRuleEntity deleteSmartRule(String ruleId) throws IntegrationException {
    try {
      SmartDQProjectEntity dqProjectEntity = smartDQProjectEntityManager.getProject(ruleId);
      boolean publishedRule = smartDQIntegrationPersistenceManager.anyRepositoryRuleLinkedForSmartDQRule(ruleId);
      if(publishedRule){
        try {
          productSecurityManager.checkPermission(dqProjectEntity.getRuleName(),"AMM.Match Rules Management",ProductSecurityPermission.DELETE);
        } catch (ProductSecurityAccessDeniedException e) {
          throw new IntegrationException(e.getMessage(),HttpStatus.SC_FORBIDDEN);
        }
      }
      smartDQProjectEntityManager.deleteProject(ruleId);
      offlineProcessProvider.deleteProjectStores(ruleId, dqProjectEntity.getProjectType());
      if(publishedRule) {
        deleteRepositoryRule(dqProjectEntity.getRuleName());
      }
      return new PrepareRuleEntity(dqProjectEntity.getProjectName(), dqProjectEntity.getRuleName(), dqProjectEntity.getProjectState().name(),
          publishedRule,dqProjectEntity.getLastModifiedAt(), dqProjectEntity.getCreatedBy(), RuleType.SMART_MATCH);
    } catch (ProjectConfigurationException e) {
      e.printStackTrace();
      throw new IntegrationException(e);
    }
  }

  /**
   * A published rule gets its linked repository match rules and glossaries; an unpublished one
   * gets its stored XML unmarshalled into a configuration.
   */
  @Override
  public PrepareRuleEntity getRule(String ruleId, String sourceId) throws IntegrationException {
    PrepareRuleEntity ruleEntity = super.getRule(ruleId, sourceId);
    PrepareMatchRule prepareMatchRule = new PrepareMatchRule();
    if (ruleEntity.isPublish()) {
      prepareMatchRule.setRules(ruleRelationMgr.getRelatedRepoMatchRule(ruleId));
      ruleEntity.setRepositoryRule(prepareMatchRule);
      ruleEntity.setGlossaryEntities(
          glossaryIntegrationManager.findAllGlossariesForMatchRule(ruleEntity.getName()));
    } else {
      try {
        prepareMatchRule.setMatchRuleConfiguration(UnmarshallUtil.unmarshall(ruleEntity.getConfig(), MatchRuleConfiguration.class));
      } catch (Exception e) {
        e.printStackTrace();
      }
      ruleEntity.setRepositoryRule(prepareMatchRule);
    }
    return ruleEntity;
  }

  @Override
  public List<PrepareRuleEntity> listRepoRules(boolean selectRelated) throws IntegrationException {
    try {
      Stream<PrepareRuleEntity> prepareRuleEntityStream=
          matchRuleConfigurationManager.listMatchRules()
              .stream()
              .map(matchRuleEntity -> new PrepareRuleEntity(matchRuleEntity, true));
      if (selectRelated) {
        // The peek runs once per element because collect consumes the whole stream, and parallel
        // lets the glossary lookups run concurrently.
        prepareRuleEntityStream = prepareRuleEntityStream.parallel().peek(ruleEntity -> ruleEntity.setGlossaryEntities(glossaryIntegrationManager
            .findAllGlossariesForMatchRule(ruleEntity.getName())));
      }
      return prepareRuleEntityStream.collect(Collectors.toList());
    } catch (MatchRuleConfigurationException e) {
      e.printStackTrace();
      throw new IntegrationException(e);
    }
  }

  @Override
  public List<PrepareRuleEntity> listRules(String sourceId) throws IntegrationException {
    List<PrepareRuleEntity> prepareRuleEntities =
        super.listRules(sourceId)
            .stream()
            .filter(ruleEntity -> ruleEntity.getType() == RuleType.MATCHING)
            .collect(Collectors.toList());
    prepareRuleEntities.addAll(listSmartRules(sourceId));
    prepareRuleEntities = prepareRuleEntities.stream()
        .filter(ruleEntity -> !ruleEntity.isPublish() || matchRuleConfigurationManager.hasPermission(ruleEntity.getName(), ProductSecurityPermission.READ))
        .collect(Collectors.toList());
    prepareRuleEntities.forEach(ruleEntity -> {
      if (ruleEntity.isPublish()) {
        ruleEntity.setGlossaryEntities(
            glossaryIntegrationManager.findAllGlossariesForMatchRule(ruleEntity.getName()));
      }
      PrepareMatchRule prepareMatchRule = null;
      try {
        // A failed repository lookup is only printed and leaves the value null.
        prepareMatchRule = ruleEntity.isPublish() ? new PrepareMatchRule(matchRuleConfigurationManager.getRule(ruleEntity.getName())) : null;
      } catch (MatchRuleConfigurationException e) {
        e.printStackTrace();
      }
      // Smart rules already carry a PrepareSmartMatchRule from listSmartRules, so only entities
      // without a repository rule get this one.
      if (ruleEntity.getRepositoryRule() == null)
        ruleEntity.setRepositoryRule(prepareMatchRule);
    });
    return prepareRuleEntities;
  }

  @Override
  public List<PrepareRuleEntity> listSmartRules(String prepareSourceId) throws IntegrationException {
    return super.listSmartRules(prepareSourceId)
        .stream()
        .filter(ruleEntity -> ruleEntity.getType() == RuleType.SMART_MATCH)
        .peek(ruleEntity -> {
          // The cast assumes every SMART_MATCH entity from the inherited list carries a
          // PrepareSmartMatchRule.
          PrepareSmartMatchRule prepareSmartMatchRule = (PrepareSmartMatchRule) ruleEntity.getRepositoryRule();
          ruleEntity.setPublish(smartDQIntegrationPersistenceManager.anyRepositoryRuleLinkedForSmartDQRule(prepareSmartMatchRule.getProjectId()));
          if (ruleEntity.isPublish()) {
            try {
              prepareSmartMatchRule.setRules(Collections.singletonList(matchRuleConfigurationManager.getRule(ruleEntity.getName())));
            } catch (MatchRuleConfigurationException e) {
              e.printStackTrace();
            }
          }
          ruleEntity.setConfig(null);
        })
        .collect(Collectors.toList());
  }

}
