/*
 * Tests the glossary link endpoints over HTTP. Three glossary entities, T-A to T-C, are persisted
 * once; each test then links a rule with a unique name by PUT and reads the links back with GET
 * find. The tests cover replacement of the linked set, reads per rule family, request validation,
 * and rule and glossary write permissions, where a refusal leaves the links unchanged.
 */
package com.pb.spectrum.integration.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Links between rules and business glossary entities. */
class GlossaryJobsTest extends HostedTest {

    /**
     * JUnit runs the superclass's startServer first, so the context exists here. These glossaries
     * are shared by all the tests, and fresh rule names keep each test's links apart.
     */
    @BeforeAll
    static void glossaries() {
        for (String key : new String[]{"A", "B", "C"}) {
            EntityDefinition glossary = new EntityDefinition();
            glossary.setEntityKey("T-" + key);
            glossary.setName("Term " + key);
            bean(EntityManager.class).persist(glossary);
        }
    }

    /**
     * Splices glossaryIds in before every closing brace, so rule names must contain no brace. For
     * example, link("R", "MATCHING", "T-A") gives
     * {"rule":"R","ruleType":"MATCHING","glossaryIds":["T-A"]}.
     */
    private static String link(String rule, String type, String... keys) throws Exception {
        return JSON.writeValueAsString(JSON.createObjectNode().put("rule", rule).put("ruleType", type))
                .replace("}", ",\"glossaryIds\":" + JSON.writeValueAsString(keys) + "}");
    }

    /**
     * Collects each linked glossary's entityKey into a TreeSet, so comparisons ignore order; the
     * rule name is percent-encoded as a single path segment.
     */
    private static Set<String> linked(String rule, String type) throws Exception {
        Set<String> keys = new TreeSet<>();
        for (JsonNode glossary : expect(200, "GET", "integration/glossary/link/find/" + path(rule) + "/" + type, null)) {
            keys.add(glossary.get("entityKey").asText());
        }
        return keys;
    }

    @Test
    void linkAppliesTheRequestedSetOfGlossaries() throws Exception {
        String rule = unique("Linked");
        expect(200, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A", "T-B"));
        expect(200, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-B", "T-C"));

        // The second PUT replaces the set rather than adding to it, so T-A is gone.
        assertEquals(Set.of("T-B", "T-C"), linked(rule, "MATCHING"));
    }

    @Test
    void findReadsTheLinksOfTheRuleFamilyAsked() throws Exception {
        String rule = unique("Either");
        expect(200, "PUT", "integration/glossary/link", link(rule, "CONSOLIDATION", "T-A"));
        expect(200, "PUT", "integration/glossary/link", link(rule, "SMART_MATCH", "T-C"));

        // SMART_MATCH links land in the match family, so MATCHING finds T-C while CONSOLIDATION
        // keeps only T-A.
        assertEquals(Set.of("T-A"), linked(rule, "CONSOLIDATION"));
        assertEquals(Set.of("T-C"), linked(rule, "MATCHING"));
    }

    @Test
    void linkRefusesNullIdsAndRulesWithoutWritePermission() throws Exception {
        expect(400, "PUT", "integration/glossary/link", "{\"rule\":\"x\",\"ruleType\":\"MATCHING\"}");
        expect(400, "PUT", "integration/glossary/link", "{\"ruleType\":\"CONSOLIDATION\",\"glossaryIds\":[]}");
        String rule = unique("Locked");
        // Denies write on best-of-breed rules of this name only; linking the same name as a match
        // rule still succeeds.
        bean(ProductSecurityManager.class).setDenied("AMM.Best of Breed Rules Management:WRITE:" + rule);

        expect(403, "PUT", "integration/glossary/link", link(rule, "CONSOLIDATION", "T-A"));
        expect(200, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A"));
        assertEquals(Set.of(), linked(rule, "CONSOLIDATION"));
    }

    @Test
    void oneRefusedGlossaryLeavesEveryLinkAsItWas() throws Exception {
        String rule = unique("Partial");
        expect(200, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A", "T-B"));
        ProductSecurityManager security = bean(ProductSecurityManager.class);

        // Refusing the added T-C fails the whole request, and so does refusing T-B, which the
        // request would unlink; both times T-A and T-B stay linked.
        security.setDenied("Metadata Insights.Business Glossary Entity:WRITE:Term C");
        expect(403, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A", "T-C"));
        security.setDenied("Metadata Insights.Business Glossary Entity:WRITE:Term B");
        expect(403, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A"));
        assertEquals(Set.of("T-A", "T-B"), linked(rule, "MATCHING"));
        // A glossary that stays linked needs no permission.
        expect(200, "PUT", "integration/glossary/link", link(rule, "MATCHING", "T-A", "T-B", "T-C"));
    }
}
