/*
 * Covers the integration endpoints for sources themselves. These create one with POST integration,
 * read it back, list the table aliases of a connection, list rules across sources with
 * integration?ruleType=..., and delete published rules by family and name. Sources come from
 * createSource, and results are checked in the JSON replies or in the repository managers reached
 * through bean. namesAndTypes, also imported by RuleJobsTest, flattens a ruleEntities array into
 * "name:TYPE" strings, so that order and family are compared in one assertion.
 */
package com.pb.spectrum.integration.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BobRulesRepositoryRestManager;
import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.configuration.MatchRuleConfigurationManager;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Prepare sources, their aliases, the rule listing and deleting published rules by name. */
class SourceJobsTest extends HostedTest {

    @Test
    void createSourceStoresItWithoutSemanticDetectionWhenProfilingIsUnlicensed() throws Exception {
        String connection = unique("crm");
        // createSource takes a connection name, a table and field names, and returns the new
        // source's ID.
        String id = createSource(connection, "contacts", "FirstName");

        JsonNode stored = expect(200, "GET", "integration/" + id, null);
        assertEquals(connection, stored.get("name").asText());
        // The status NotStarted and the null profileRunId show that neither semantic detection nor
        // a profile run was started for this connection and table.
        assertEquals("NotStarted", stored.get("semanticDetail").get("status").asText());
        assertTrue(expect(200, "GET", "integration/profiling/" + path(connection) + "/contacts", null).get("profileRunId").isNull());
    }

    @Test
    void createSourceRejectsBadDescriptionTableCountAndDuplicateTable() throws Exception {
        String connection = unique("erp");
        String id = createSource(connection, "orders");
        // A description containing a dot is refused with 400.
        String dotted = "{\"name\":\"x\",\"description\":\"a.b\",\"type\":\"connection\",\"sourceTable\":\"t\",\"config\":{\"tables\":[{\"name\":\"t\"}]}}";
        expect(400, "POST", "integration", dotted);
        // More than one table gives 409, not 400.
        String twoTables = "{\"name\":\"x\",\"description\":\"two\",\"type\":\"connection\",\"sourceTable\":\"t\",\"config\":{\"tables\":[{\"name\":\"t\"},{\"name\":\"u\"}]}}";
        expect(409, "POST", "integration", twoTables);

        // call is used instead of expect so that the 409 body can be read. It names the existing
        // source with the same connection and table.
        Reply duplicate = call("POST", "integration", "{\"name\":\"" + connection + "\",\"description\":\"again\",\"type\":\"connection\","
                + "\"sourceTable\":\"orders\",\"config\":{\"tables\":[{\"name\":\"orders\"}]}}");
        assertEquals(409, duplicate.status);
        assertEquals(id, JSON.readTree(duplicate.body).get("sourceId").asText());
        // A file source is not checked for an existing table.
        expect(200, "POST", "integration", "{\"name\":\"" + connection + "\",\"description\":\"file\",\"type\":\"file\","
                + "\"sourceTable\":\"orders\",\"config\":{\"tables\":[{\"name\":\"orders\"}]}}");
    }

    @Test
    void readSourceCarriesItsRulesOfBothFamilies() throws Exception {
        String id = createSource(unique("crm"), "people", "Email");
        expect(200, "POST", "integration/" + id + "/rule/", ruleRequest("Emails", "MATCHING", matchConfig("Email", "Exact Match"), false));
        expect(200, "POST", "integration/" + id + "/rule/", ruleRequest("Best email", "CONSOLIDATION", BOB_CONFIG, false));

        JsonNode rules = expect(200, "GET", "integration/" + id, null).get("ruleEntities");
        // The source lists its rules in the order they were created, across both families.
        assertEquals(List.of("Emails:MATCHING", "Best email:CONSOLIDATION"), namesAndTypes(rules));
        expect(404, "GET", "integration/no-such-source", null);
    }

    @Test
    void tableAliasesListEveryConnectionSourceOfTheSameConnection() throws Exception {
        String connection = unique("warehouse");
        String first = createSource(connection, "stock");
        String second = createSource(connection, "items");
        // A source on another connection with the same table name is left out. The size of 2 means
        // the queried source is listed too, each ID mapped to "<table> alias", for example "items
        // alias".
        createSource(unique("other"), "stock");

        JsonNode aliases = expect(200, "GET", "integration/" + first + "/table-aliases/", null);
        assertEquals(2, aliases.size());
        assertEquals("items alias", aliases.get(second).asText());
        expect(404, "GET", "integration/no-such-source/table-aliases/", null);
    }

    @Test
    void listingShowsSourceRulesThenOnlyTheRepositoryRulesNotPublishedFromASource() throws Exception {
        String id = createSource(unique("crm"), "leads", "Email");
        String published = unique("Published");
        expect(200, "POST", "integration/" + id + "/rule/", ruleRequest(published, "MATCHING", matchConfig("Email", "Exact Match"), true));
        String repositoryOnly = unique("Repository only");
        // The match rule is created straight in the repository with an empty marshalled
        // configuration, so no source owns it.
        bean(MatchRuleConfigurationManager.class).createMatchRule(new MatchRuleEntity(repositoryOnly,
                UnmarshallUtil.marshall(new MatchRuleConfiguration(), MatcherConfiguration.class), false));

        JsonNode items = expect(200, "GET", "integration?ruleType=MATCHING", null);
        List<String> names = new ArrayList<>();
        for (JsonNode item : items) {
            names.add(item.get("rule").get("name").asText());
        }
        // A rule published from a source appears once, although it exists both on the source and
        // in the repository.
        assertEquals(1, names.stream().filter(published::equals).count());
        // Repository-only rules come after the source rules, with null sourceInfo and empty config
        // text.
        JsonNode last = items.get(items.size() - 1);
        assertEquals(repositoryOnly, last.get("rule").get("name").asText());
        assertTrue(last.get("sourceInfo").isNull());
        assertEquals("", last.get("rule").get("config").asText());
        JsonNode sourceItem = items.get(names.indexOf(published));
        assertEquals(id, sourceItem.get("sourceInfo").get("id").asText());
        // The embedded sourceInfo leaves out its ruleEntities.
        assertTrue(sourceItem.get("sourceInfo").get("ruleEntities").isNull());
        // The MATCHING filter leaves out consolidation rules such as "Best email".
        assertFalse(names.contains("Best email"));
    }

    @Test
    void deletePublishedRuleByNameRemovesItFromSourceAndRepository() throws Exception {
        String id = createSource(unique("crm"), "accounts", "Email");
        String name = unique("Shared");
        expect(200, "POST", "integration/" + id + "/rule/", ruleRequest(name, "MATCHING", matchConfig("Email", "Exact Match"), true));

        // Deleting by family and name answers 200 with the deleted rule. The rule is gone from the
        // source and from the repository, so a repeat gives 404.
        assertEquals(name, expect(200, "DELETE", "integration/MATCHING/" + path(name) + "/", null).get("name").asText());
        assertEquals(0, expect(200, "GET", "integration/" + id, null).get("ruleEntities").size());
        assertFalse(bean(MatchRuleConfigurationManager.class).matchRuleExist(name));
        expect(404, "DELETE", "integration/MATCHING/" + path(name) + "/", null);
    }

    @Test
    void deleteByNameFallsBackToTheRepositoryRuleOfTheFamily() throws Exception {
        String name = unique("Best only");
        BobRulesRepositoryRestManager repository = bean(BobRulesRepositoryRestManager.class);
        // The rule exists only in the best-of-breed repository and is tied to no source.
        repository.createBestOfBreedRule(repository.createBestOfBreedEntityFromJson(BOB_CONFIG, name));

        // When no source rule has the name, SMART_BOB falls back to the best-of-breed repository.
        // The later CONSOLIDATION delete finds the same rule already gone.
        assertEquals(name, expect(200, "DELETE", "integration/SMART_BOB/" + path(name) + "/", null).get("name").asText());
        assertTrue(repository.getConsolidationRuleEntityManager().getRules(BestOfBreedEntity.class).stream().noneMatch(rule -> rule.getName().equals(name)));
        expect(404, "DELETE", "integration/CONSOLIDATION/" + path(name) + "/", null);
    }

    /**
     * Keeps the array's order, so callers can compare sequences as well as contents.
     */
    static List<String> namesAndTypes(JsonNode rules) {
        List<String> found = new ArrayList<>();
        for (JsonNode rule : rules) {
            found.add(rule.get("name").asText() + ":" + rule.get("type").asText());
        }
        return found;
    }
}
