/*
 * Drives the integration/smartdq endpoints that create SmartDQ projects for a source, link them to
 * it, set their flags and publish their trained rules. Results are read back in two ways: through
 * the source's rule listing, and straight from SmartDQProjectEntity rows through the EntityManager
 * bean. A project's ID is the project name returned on creation, upper-cased. linkedProject
 * bundles creation and linking, which a project needs before it counts as a rule of the source.
 * Publishing goes through link-smart-rule for match projects or link-smart-bobrule for
 * best-of-breed projects. A trailing overwrite flag in the path selects the answer: CREATED,
 * ALREADY_EXISTS or OVERWRITTEN.
 */
package com.pb.spectrum.integration.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryRestManager;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import org.junit.jupiter.api.Test;

/** SmartDQ projects as rules of a source, and their publishing to the repositories. */
class SmartDqJobsTest extends HostedTest {

    /**
     * A trained project as JSON with one field, "First". String.format puts the algorithm in place
     * of %s, and one test switches readOnly to true by plain text replacement.
     */
    private static final String TRAINED = "{\"name\":\"trained\",\"readOnly\":false,\"matchRule\":{\"name\":\"NameGroup\",\"threshold\":85,"
            + "\"fields\":[{\"name\":\"First\",\"algorithm\":\"%s\"}],\"rules\":[]}}";

    /** Creates a project for the source and links the source to it; returns the project ID. */
    private static String linkedProject(String source, String ruleName, String type) throws Exception {
        // The project is created already in the TRAINED state. The name the server generates is
        // the key for the link PUT, which answers 204.
        String projectName = expect(200, "POST", "integration/smartdq/" + source,
                "{\"projectName\":\"" + ruleName + "\",\"projectType\":\"" + type + "\",\"projectState\":\"TRAINED\"}").get("projectName").asText();
        expect(204, "PUT", "integration/smartdq/" + source + "/" + projectName, null);
        // Project rows are found under the upper-cased project name, as the create test reads
        // them, so callers get the ID in that form.
        return projectName.toUpperCase();
    }

    private static JsonNode ruleOfSource(String source, String id) throws Exception {
        // Walks the source's ruleEntities and matches on id. It gives null when the source does
        // not list that id.
        for (JsonNode rule : expect(200, "GET", "integration/" + source, null).get("ruleEntities")) {
            if (rule.get("id").asText().equals(id)) {
                return rule;
            }
        }
        return null;
    }

    private static SmartDQProjectEntity project(String projectId) {
        // Reads the stored row directly, without REST. The delete test expects null here once the
        // project is gone.
        return bean(EntityManager.class).find(SmartDQProjectEntity.class, projectId);
    }

    @Test
    void createSmartRuleStoresAProjectUnderAGeneratedName() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        // No projectState is sent. The given "Smart One" becomes the stored ruleName, while
        // projectName is generated by the server.
        String projectName = expect(200, "POST", "integration/smartdq/" + source, "{\"projectName\":\"Smart One\",\"projectType\":\"MATCH\"}")
                .get("projectName").asText();

        SmartDQProjectEntity stored = project(projectName.toUpperCase());
        assertEquals("Smart One", stored.getRuleName());
        assertEquals("admin", stored.getCreatedBy());
        assertTrue(stored.isPrepareCreatedFlow());
    }

    @Test
    void createSmartRuleRefusesANameAlreadyUsedOnTheSource() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Manual", "MATCHING", matchConfig("First", "Soundex"), false));
        linkedProject(source, "Learnt", "MATCH");

        // The name check ignores case and covers manual rules and linked projects alike. "manual"
        // clashes with "Manual", and "LEARNT" clashes with "Learnt" even for a project of another
        // type.
        expect(409, "POST", "integration/smartdq/" + source, "{\"projectName\":\"manual\",\"projectType\":\"MATCH\"}");
        expect(409, "POST", "integration/smartdq/" + source, "{\"projectName\":\"LEARNT\",\"projectType\":\"BEST_OF_BREED\"}");
        // A project not linked to the source does not hold its name there.
        expect(200, "POST", "integration/smartdq/" + createSource(unique("crm"), "people"), "{\"projectName\":\"Learnt\"}");
    }

    @Test
    void useSourceConfigIsStoredOnTheProject() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        String projectId = linkedProject(source, "Flagged", "MATCH");

        // The project ID in the path is matched regardless of case, and the body is a bare JSON
        // boolean.
        expect(204, "PUT", "integration/smartdq/" + projectId.toLowerCase() + "/update/useSourceConfig", "true");
        assertTrue(project(projectId).isUseSourceConfig());
        expect(204, "PUT", "integration/smartdq/" + projectId + "/update/useSourceConfig", "false");
        assertFalse(project(projectId).isUseSourceConfig());
        // An unknown project ID gives 404.
        expect(404, "PUT", "integration/smartdq/NO-SUCH-PROJECT/update/useSourceConfig", "true");
    }

    @Test
    void linkedProjectsListAsSmartRulesOfTheirFamily() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        // Project types map to rule types in the listing: MATCH lists as SMART_MATCH and
        // BEST_OF_BREED as SMART_BOB. The entry's id is the project ID, and its name is the
        // project's ruleName.
        String match = linkedProject(source, "Smart match", "MATCH");
        String best = linkedProject(source, "Smart best", "BEST_OF_BREED");

        JsonNode matchRule = ruleOfSource(source, match);
        assertEquals("SMART_MATCH", matchRule.get("type").asText());
        assertEquals("Smart match", matchRule.get("name").asText());
        assertEquals(match, matchRule.get("repositoryRule").get("projectId").asText());
        assertFalse(matchRule.get("publish").asBoolean());
        assertEquals("SMART_BOB", ruleOfSource(source, best).get("type").asText());
    }

    @Test
    void publishSmartRuleCreatesThenReportsExistingThenOverwritesUnlessReadOnly() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        String projectId = linkedProject(source, "Draft name", "MATCH");
        String name = unique("Published");
        // The link path is the source, the project ID (lower-cased here, still found), the name
        // passed through path, and a trailing slash to which each call appends its overwrite flag.
        String link = "integration/smartdq/link-smart-rule/" + source + "/" + projectId.toLowerCase() + "/" + path(name) + "/";

        // The first publish creates the repository rule and also renames the project, whose
        // ruleName becomes the published name.
        assertEquals("CREATED", expect(200, "POST", link + "false", String.format(TRAINED, "Soundex")).asText());
        assertEquals(name, project(projectId).getRuleName());
        JsonNode listed = ruleOfSource(source, projectId);
        assertTrue(listed.get("publish").asBoolean());
        assertEquals(name, listed.get("repositoryRule").get("rules").get(0).get("name").asText());
        // Without overwrite, a second publish only reports ALREADY_EXISTS, and the repository
        // keeps the Soundex version.
        assertEquals("ALREADY_EXISTS", expect(200, "POST", link + "false", String.format(TRAINED, "Metaphone")).asText());
        assertTrue(bean(MatchRuleConfigurationManager.class).getRule(name).getRuleXML().contains("Soundex"));
        // With overwrite true, the Metaphone config replaces the stored one.
        assertEquals("OVERWRITTEN", expect(200, "POST", link + "true", String.format(TRAINED, "Metaphone")).asText());
        assertTrue(bean(MatchRuleConfigurationManager.class).getRule(name).getRuleXML().contains("Metaphone"));

        // A rule published read-only is not overwritten again.
        String readOnly = String.format(TRAINED, "Soundex").replace("\"readOnly\":false", "\"readOnly\":true");
        // The read-only body itself still overwrites. Only the next overwrite is refused with 409,
        // and the XML stays at Soundex.
        assertEquals("OVERWRITTEN", expect(200, "POST", link + "true", readOnly).asText());
        expect(409, "POST", link + "true", String.format(TRAINED, "Metaphone"));
        assertTrue(bean(MatchRuleConfigurationManager.class).getRule(name).getRuleXML().contains("Soundex"));
    }

    @Test
    void publishSmartRuleRefusesAManualRuleNameAndAMissingPermission() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        String manual = unique("Manual");
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(manual, "MATCHING", matchConfig("First", "Soundex"), true));
        String projectId = linkedProject(source, "Learnt", "MATCH");

        // The published manual rule's name in upper case still clashes, so the smart rule cannot
        // take it.
        expect(409, "POST", "integration/smartdq/link-smart-rule/" + source + "/" + projectId + "/" + path(manual.toUpperCase()) + "/false",
                String.format(TRAINED, "Soundex"));
        bean(ProductSecurityManager.class).setDenied("AMM.Match Rules Management:WRITE");
        // With write denied, publishing gives 403, and the project stays listed as unpublished.
        expect(403, "POST", "integration/smartdq/link-smart-rule/" + source + "/" + projectId + "/Other/false", String.format(TRAINED, "Soundex"));
        assertFalse(ruleOfSource(source, projectId).get("publish").asBoolean());
    }

    @Test
    void publishSmartBobRuleCreatesTheRepositoryRuleOnce() throws Exception {
        String source = createSource(unique("crm"), "people", "Email");
        String projectId = linkedProject(source, "Learnt best", "BEST_OF_BREED");
        String name = unique("Best");
        String link = "integration/smartdq/link-smart-bobrule/" + source + "/" + projectId + "/" + path(name) + "/";

        assertEquals("CREATED", expect(200, "POST", link + "false", BOB_CONFIG).asText());
        // The repository rule records "admin" as its creator, the same user stored on created
        // projects.
        assertEquals("admin", bean(BobRulesRepositoryRestManager.class).getBobRule(name).getCreatedBy());
        assertTrue(ruleOfSource(source, projectId).get("publish").asBoolean());
        assertEquals("ALREADY_EXISTS", expect(200, "POST", link + "false", BOB_CONFIG).asText());
        // Overwriting with an empty bestOfBreedRules list stores the JSON text "[]".
        assertEquals("OVERWRITTEN", expect(200, "POST", link + "true", "{\"templateRules\":[],\"bestOfBreedRules\":[]}").asText());
        assertEquals("[]", bean(BobRulesRepositoryRestManager.class).getBobRule(name).getBestOfBreedRulesAsJson());

        String other = linkedProject(source, "Other best", "BEST_OF_BREED");
        // A second project on the same source cannot publish under a name the first one already
        // published.
        expect(409, "POST", "integration/smartdq/link-smart-bobrule/" + source + "/" + other + "/" + path(name) + "/false", BOB_CONFIG);
    }

    @Test
    void trainedRuleReadsAsAMatchRuleConfigurationWithoutConnectiveWords() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        String projectId = linkedProject(source, "Trained", "MATCH");
        SmartDQProjectEntity trained = project(projectId);
        // The trained rule is written onto the entity and persisted directly. Its child rule is
        // named "AND NOT Email OR Phone", which must read back as "Email Phone" once AND, NOT and
        // OR are dropped.
        trained.setMatchingRule("{\"name\":\"t\",\"readOnly\":false,\"matchRule\":{\"name\":\"Top\",\"threshold\":90,\"fields\":[],"
                + "\"rules\":[{\"name\":\"AND NOT Email OR Phone\",\"threshold\":70,\"fields\":[{\"name\":\"Mail\",\"algorithm\":\"Exact Match\"}],"
                + "\"rules\":[]}]}}");
        bean(EntityManager.class).persist(trained);

        // The path carries the project ID and then the project's rule name. A name the project
        // does not have, such as "Untrained", gives 404.
        JsonNode rule = expect(200, "GET", "integration/smartdq/" + projectId + "/Trained/matchrule/", null);
        assertEquals("SMART_MATCH", rule.get("type").asText());
        JsonNode child = rule.get("repositoryRule").get("ruleConfiguration").get("rules").get(0);
        assertEquals("Email Phone", child.get("name").asText());
        assertEquals("Mail", child.get("fields").get(0).get("name").asText());
        expect(404, "GET", "integration/smartdq/" + projectId + "/Untrained/matchrule/", null);
    }

    @Test
    void deletePublishedSmartRuleRemovesProjectAndRepositoryRule() throws Exception {
        String source = createSource(unique("crm"), "people", "First");
        String projectId = linkedProject(source, "Doomed", "MATCH");
        String name = unique("Doomed");
        expect(200, "POST", "integration/smartdq/link-smart-rule/" + source + "/" + projectId + "/" + path(name) + "/false", String.format(TRAINED, "Soundex"));
        bean(ProductSecurityManager.class).setDenied("AMM.Match Rules Management:DELETE");
        // With delete denied, removing the published smart rule gives 403. setDenied("") then
        // lifts the denial for the retry.
        expect(403, "DELETE", "integration/" + source + "/rule/SMART_MATCH/" + projectId + "/", null);
        bean(ProductSecurityManager.class).setDenied("");

        // Deletion by SMART_MATCH type and project ID removes the project row, the repository rule
        // and the listing entry.
        expect(204, "DELETE", "integration/" + source + "/rule/SMART_MATCH/" + projectId + "/", null);
        assertEquals(null, project(projectId));
        assertFalse(bean(MatchRuleConfigurationManager.class).matchRuleExist(name));
        assertEquals(0, expect(200, "GET", "integration/" + source, null).get("ruleEntities").size());
    }
}
