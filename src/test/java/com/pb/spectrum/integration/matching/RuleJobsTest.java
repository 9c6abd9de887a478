/*
 * Drives the integration/{source}/rule/ endpoints on a hosted server and then checks two things:
 * the JSON replies, and the rules left in the match rule manager and the best-of-breed manager,
 * both reached through bean. Each test makes its own source with createSource and takes names that
 * must not clash from unique, so repository names stay apart between tests. ruleRequest takes a
 * name, a family (MATCHING or CONSOLIDATION), the family's config text and a publish flag;
 * publishing writes the rule into the repository of that family. expect is given the status each
 * call must answer with and returns the reply body.
 */
package com.pb.spectrum.integration.matching;

import static com.pb.spectrum.integration.matching.SourceJobsTest.namesAndTypes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryRestManager;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.pb.spectrum.api.security.ProductSecurityManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A source's manual rules, their publishing, and the repository rules kept in step. */
class RuleJobsTest extends HostedTest {

    @Test
    void addRulePublishesToTheRepositoryOfItsFamily() throws Exception {
        String source = createSource(unique("crm"), "clients", "Email");
        String match = unique("Match");
        String best = unique("Best");
        // The rule is added with publish set, so its config is echoed in the reply and also stored
        // as rule XML under the same name in the match repository.
        JsonNode added = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(match, "MATCHING", matchConfig("Email", "Exact Match"), true));
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(best, "CONSOLIDATION", BOB_CONFIG, true));

        assertTrue(added.get("config").asText().contains("Exact Match"));
        assertTrue(bean(MatchRuleConfigurationManager.class).getRule(match).getRuleXML().contains("Exact Match"));
        // The check relies on BOB_CONFIG's best-of-breed rules holding the text "latest".
        assertTrue(bean(BobRulesRepositoryRestManager.class).getBobRule(best).getBestOfBreedRulesAsJson().contains("latest"));
        // The source lists its rules in the order they were added, across both families, as
        // "name:TYPE" strings from namesAndTypes.
        assertEquals(List.of(match + ":MATCHING", best + ":CONSOLIDATION"),
                namesAndTypes(expect(200, "GET", "integration/" + source, null).get("ruleEntities")));
    }

    @Test
    void addRuleChecksNameConfigurationAndConflicts() throws Exception {
        String source = createSource(unique("crm"), "members", "Email");
        String config = matchConfig("Email", "Exact Match");
        // A name of the form "rule.1" is refused with 400 in both families, before any conflict
        // check.
        expect(400, "POST", "integration/" + source + "/rule/", ruleRequest("rule.1", "MATCHING", config, false));
        expect(400, "POST", "integration/" + source + "/rule/", ruleRequest("rule.1", "CONSOLIDATION", BOB_CONFIG, false));
        // A config that does not fit its family is a 400: an unknown key for a match config, and
        // text that is not JSON for a best-of-breed config.
        expect(400, "POST", "integration/" + source + "/rule/", ruleRequest("Bad config", "MATCHING", "{\"unknown\":1}", false));
        expect(400, "POST", "integration/" + source + "/rule/", ruleRequest("Bad config", "CONSOLIDATION", "not json", false));

        String name = unique("Email Check");
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(name, "MATCHING", config, true));
        // Name conflicts on one source ignore letter case, so the lower-cased copy of a taken
        // MATCHING name gives 409.
        expect(409, "POST", "integration/" + source + "/rule/", ruleRequest(name.toLowerCase(), "MATCHING", config, false));
        // The other family may use the name.
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(name, "CONSOLIDATION", BOB_CONFIG, false));
        // Another source may not publish a name the repository already holds, and nothing is saved.
        String other = createSource(unique("crm"), "members", "Email");
        expect(409, "POST", "integration/" + other + "/rule/", ruleRequest(name, "MATCHING", config, true));
        assertEquals(0, expect(200, "GET", "integration/" + other, null).get("ruleEntities").size());
    }

    @Test
    void updateRenamesPublishesAndPushesPublishedConfigToTheRepository() throws Exception {
        String source = createSource(unique("crm"), "contacts", "Email", "Phone");
        // The rule starts as an unpublished draft, so the rename below touches no repository rule.
        String id = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Draft", "MATCHING", matchConfig("Email", "Exact Match"), false))
                .get("id").asText();
        String name = unique("Final");

        JsonNode renamed = expect(200, "PUT", "integration/" + source + "/rule/" + id + "/", ruleRequest(name, "MATCHING", matchConfig("Email", "Exact Match"), false));
        assertEquals(name, renamed.get("name").asText());
        // Turning publish on during an update creates the repository rule under the current name.
        expect(200, "PUT", "integration/" + source + "/rule/" + id + "/", ruleRequest(name, "MATCHING", matchConfig("Email", "Exact Match"), true));
        assertTrue(bean(MatchRuleConfigurationManager.class).matchRuleExist(name));

        // Once published, a later update sent with publish false still answers publish true. It
        // pushes the new config (Phone with "Numeric String") to the existing repository rule.
        JsonNode pushed = expect(200, "PUT", "integration/" + source + "/rule/" + id + "/", ruleRequest(name, "MATCHING", matchConfig("Phone", "Numeric String"), false));
        assertTrue(pushed.get("publish").asBoolean());
        assertTrue(bean(MatchRuleConfigurationManager.class).getRule(name).getRuleXML().contains("Numeric String"));
    }

    @Test
    void updatePushesPublishedBestOfBreedConfigToItsRepositoryRule() throws Exception {
        String source = createSource(unique("crm"), "suppliers", "Email");
        String name = unique("Best");
        String id = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(name, "CONSOLIDATION", BOB_CONFIG, true)).get("id").asText();

        // The update swaps in a single best-of-breed rule that picks "longest" for Email, and the
        // repository rule of the same name must show it.
        expect(200, "PUT", "integration/" + source + "/rule/" + id + "/",
                ruleRequest(name, "CONSOLIDATION", "{\"templateRules\":[],\"bestOfBreedRules\":[{\"field\":\"Email\",\"pick\":\"longest\"}]}", true));
        assertTrue(bean(BobRulesRepositoryRestManager.class).getBobRule(name).getBestOfBreedRulesAsJson().contains("longest"));
    }

    @Test
    void renameToANameTakenOnTheSourceConflicts() throws Exception {
        String source = createSource(unique("crm"), "contacts", "Email");
        String config = matchConfig("Email", "Exact Match");
        expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Taken", "MATCHING", config, false));
        String id = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Mine", "MATCHING", config, false)).get("id").asText();

        // "TAKEN" clashes with the other rule's "Taken" despite the case. The 409 leaves the rule
        // under its old name, as the read-back shows.
        expect(409, "PUT", "integration/" + source + "/rule/" + id + "/", ruleRequest("TAKEN", "MATCHING", config, false));
        assertEquals("Mine", expect(200, "GET", "integration/" + source + "/rule/MATCHING/" + id + "/", null).get("name").asText());
        // A change of letter case alone does not conflict with the rule's own name.
        assertEquals("MINE", expect(200, "PUT", "integration/" + source + "/rule/" + id + "/", ruleRequest("MINE", "MATCHING", config, false)).get("name").asText());
    }

    @Test
    void readRuleGivesConfigurationOrRepositoryRulesWithGlossaries() throws Exception {
        String source = createSource(unique("crm"), "contacts", "Email");
        String draft = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Draft", "MATCHING", matchConfig("Email", "Soundex"), false))
                .get("id").asText();
        String name = unique("Live");
        String live = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(name, "MATCHING", matchConfig("Email", "Exact Match"), true))
                .get("id").asText();

        // For an unpublished rule, repositoryRule holds the stored config parsed into
        // matchRuleConfiguration, with fields, algorithm and a threshold that reads back as 80.
        JsonNode configuration = expect(200, "GET", "integration/" + source + "/rule/MATCHING/" + draft + "/", null)
                .get("repositoryRule").get("matchRuleConfiguration");
        assertEquals("Soundex", configuration.get("fields").get(0).get("algorithm").asText());
        assertEquals(80, configuration.get("threshold").asInt());
        // For a published rule, repositoryRule instead holds a rules list whose first entry
        // carries the rule's name, and the reply adds a glossaryEntities array.
        JsonNode published = expect(200, "GET", "integration/" + source + "/rule/MATCHING/" + live + "/", null);
        assertEquals(name, published.get("repositoryRule").get("rules").get(0).get("name").asText());
        assertTrue(published.get("glossaryEntities").isArray());
        expect(404, "GET", "integration/" + source + "/rule/MATCHING/no-such-rule/", null);
    }

    @Test
    void deleteRuleRemovesPublishedRuleWithItsRepositoryRule() throws Exception {
        String source = createSource(unique("crm"), "contacts", "Email");
        String match = unique("Match");
        String best = unique("Best");
        String matchId = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(match, "MATCHING", matchConfig("Email", "Exact Match"), true)).get("id").asText();
        String bestId = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(best, "CONSOLIDATION", BOB_CONFIG, true)).get("id").asText();

        // Deleting answers 204 for each family. Each rule's repository then loses it, and the
        // source lists no rules.
        expect(204, "DELETE", "integration/" + source + "/rule/MATCHING/" + matchId + "/", null);
        expect(204, "DELETE", "integration/" + source + "/rule/CONSOLIDATION/" + bestId + "/", null);
        assertFalse(bean(MatchRuleConfigurationManager.class).matchRuleExist(match));
        // The best-of-breed check scans every stored BestOfBreedEntity for the name.
        assertTrue(bean(BobRulesRepositoryRestManager.class).getConsolidationRuleEntityManager().getRules(BestOfBreedEntity.class)
                .stream().noneMatch(rule -> rule.getName().equals(best)));
        assertEquals(0, expect(200, "GET", "integration/" + source, null).get("ruleEntities").size());
        // A second delete of the same id finds nothing and gives 404.
        expect(404, "DELETE", "integration/" + source + "/rule/MATCHING/" + matchId + "/", null);
    }

    @Test
    void deleteWithoutDeletePermissionRefusesBeforeDeletingAnything() throws Exception {
        String source = createSource(unique("crm"), "contacts", "Email");
        String name = unique("Guarded");
        String id = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest(name, "MATCHING", matchConfig("Email", "Exact Match"), true)).get("id").asText();
        String draft = expect(200, "POST", "integration/" + source + "/rule/", ruleRequest("Draft", "MATCHING", matchConfig("Email", "Exact Match"), false)).get("id").asText();
        // Denies the delete right named by this key for the rest of the test.
        bean(ProductSecurityManager.class).setDenied("AMM.Match Rules Management:DELETE");

        // The 403 comes before any step of the delete, because the repository rule and the
        // source's rule are both still there afterwards.
        expect(403, "DELETE", "integration/" + source + "/rule/MATCHING/" + id + "/", null);
        assertTrue(bean(MatchRuleConfigurationManager.class).matchRuleExist(name));
        assertEquals(name, expect(200, "GET", "integration/" + source + "/rule/MATCHING/" + id + "/", null).get("name").asText());
        // An unpublished rule needs no repository permission.
        expect(204, "DELETE", "integration/" + source + "/rule/MATCHING/" + draft + "/", null);
    }
}
