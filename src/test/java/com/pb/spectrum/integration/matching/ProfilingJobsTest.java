/*
 * Tests the licence endpoints, the semantic-detail endpoints and profiling status over HTTP. Each
 * test creates a source under a unique connection and starts a profiling run through the manager
 * bean. It then stands in for the run's end by firing a ProfilingTaskEvent with SemanticAnalysis
 * scores per column. Reading the endpoints afterwards checks per-column semantic types, suggested
 * algorithms and stored status, and checks that events for unknown or already finished runs change
 * nothing.
 */
package com.pb.spectrum.integration.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.integration.matching.profiling.integration.insights.ProfilingInsightsExtractionManager;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Licences, semantic details and profiling runs. */
class ProfilingJobsTest extends HostedTest {

    /** Starts semantic profiling of the source's table through the remote manager; returns the run id. */
    private static long runProfile(String sourceId, String connection, String table, String... columns) throws Exception {
        // Builds a one-table SourceConfig from the given columns and starts the run through the
        // named bean. It then reads the run id from the status endpoint for that connection and
        // table.
        Table profiled = new Table();
        profiled.setName(table);
        for (String column : columns) {
            Field field = new Field();
            field.setName(column);
            profiled.getColumns().add(field);
        }
        SourceConfig source = new SourceConfig();
        source.setConnectionName(connection);
        source.setTables(List.of(profiled));
        ProfilingTask task = new ProfilingTask();
        task.setSourceConfig(source);
        context.getBean("Integration.ProfilingInsightsExtractionManager", ProfilingInsightsExtractionManager.class).runProfile(sourceId, task);
        return expect(200, "GET", "integration/profiling/" + path(connection) + "/" + table, null).get("profileRunId").asLong();
    }

    /** The host's event at the end of a run, with semantic analysis scores of one table. */
    private static void endRun(long runId, String status, String table, Map<String, Map<String, Float>> scores) {
        // Scores nest as table, then "SemanticAnalysis", then column, then semantic type to score;
        // for example people → SemanticAnalysis → Mail → EMAIL 0.9.
        bean(ProductEventManager.class).fireEvent(new ProfilingTaskEvent(runId, status, Map.of(table, Map.of("SemanticAnalysis", scores))));
    }

    @Test
    void licencesAreRefusedByTheLicenceServer() throws Exception {
        // The hosted licence check answers false for all three licences.
        for (String licence : new String[]{"hasCdqLicense", "hasGlossaryLicense", "hasProfilingLicense"}) {
            assertFalse(expect(200, "GET", "integration/license/" + licence, null).asBoolean());
        }
    }

    @Test
    void manualRuleDetailsSuggestTheAlgorithmsOfEachColumnsType() throws Exception {
        String connection = unique("crm");
        String source = createSource(connection, "people", "First", "Mail");
        // Before any run, Mail has type NONE but is still offered Exact Match and Edit Distance.
        // After it is detected as EMAIL the suggestions are the same, and First, which has no
        // score, stays NONE.
        JsonNode undetected = expect(200, "GET", "integration/profiling/semantic-details/manual-rule/" + source, null).get("people");
        assertEquals("NONE", undetected.get("Mail").get("semanticType").asText());
        assertEquals("[\"Exact Match\",\"Edit Distance\"]", undetected.get("Mail").get("suggestedAlgorithms").toString());

        endRun(runProfile(source, connection, "people", "First", "Mail"), "Success", "people", Map.of("Mail", Map.of("EMAIL", 0.9f)));
        JsonNode detected = expect(200, "GET", "integration/profiling/semantic-details/manual-rule/" + source, null).get("people");
        assertEquals("EMAIL", detected.get("Mail").get("semanticType").asText());
        assertEquals("[\"Exact Match\",\"Edit Distance\"]", detected.get("Mail").get("suggestedAlgorithms").toString());
        assertEquals("NONE", detected.get("First").get("semanticType").asText());
    }

    @Test
    void smartRuleDetailsGiveTheTypeOfEachColumn() throws Exception {
        String connection = unique("crm");
        String source = createSource(connection, "people", "First", "Phone");
        // Status "success" in lower case still yields detection: FIRST_NAME at 0.6 becomes First's
        // type, and Phone, which has no scores, reports NONE.
        endRun(runProfile(source, connection, "people", "First", "Phone"), "success", "people", Map.of("First", Map.of("FIRST_NAME", 0.6f)));

        assertEquals(Map.of("First", "FIRST_NAME", "Phone", "NONE"),
                JSON.convertValue(expect(200, "GET", "integration/profiling/semantic-details/smart-rule/" + source, null), Map.class));
        expect(404, "GET", "integration/profiling/semantic-details/smart-rule/no-such-source", null);
    }

    @Test
    void profilingStatusReportsTheLatestRunOfATable() throws Exception {
        String connection = unique("erp");
        // Before any run, every field of the status is null.
        assertEquals("{\"profileId\":null,\"profileRunId\":null,\"status\":null,\"tableName\":null,\"dataSource\":null}",
                expect(200, "GET", "integration/profiling/" + path(connection) + "/orders", null).toString());
        String source = createSource(connection, "orders", "Id");
        long run = runProfile(source, connection, "orders", "Id");

        JsonNode byTable = expect(200, "GET", "integration/profiling/" + path(connection) + "/orders", null);
        // Until the end event arrives, the table reports Running.
        assertEquals("Running", byTable.get("status").asText());
        assertEquals("orders", byTable.get("tableName").asText());
        endRun(run, "Success", "orders", Map.of());
        // After the end event, the POST form, which finds the status from a source configuration
        // instead of the path, reports the same run as Success with the connection as its data
        // source.
        JsonNode bySource = expect(200, "POST", "integration/profiling/profile-status",
                "{\"connectionName\":\"" + connection + "\",\"tables\":[{\"name\":\"orders\"}]}");
        assertEquals(run, bySource.get("profileRunId").asLong());
        assertEquals("Success", bySource.get("status").asText());
        assertEquals(connection, bySource.get("dataSource").asText());
    }

    @Test
    void profilingResultTakesTheHighestPositiveScorePerColumn() throws Exception {
        String connection = unique("crm");
        String source = createSource(connection, "people", "A", "B", "C");
        // For A, LAST_NAME at 0.7 beats FIRST_NAME at 0.2. B's only score is 0.0, which is not
        // positive, so B is NONE. C has no scores and is NONE too.
        endRun(runProfile(source, connection, "people", "A", "B", "C"), "Success", "people",
                Map.of("A", Map.of("FIRST_NAME", 0.2f, "LAST_NAME", 0.7f), "B", Map.of("CITY", 0.0f)));

        JsonNode detected = expect(200, "GET", "integration/profiling/semantic-details/smart-rule/" + source, null);
        // Converting through a TreeMap sorts the keys, so the string comparison does not depend on
        // the order of the response.
        assertEquals("{\"A\":\"LAST_NAME\",\"B\":\"NONE\",\"C\":\"NONE\"}", JSON.writeValueAsString(JSON.convertValue(detected, java.util.TreeMap.class)));
        // A successful run marks the stored semantic detail Completed.
        assertEquals("Completed", expect(200, "GET", "integration/" + source, null).get("semanticDetail").get("status").asText());
    }

    @Test
    void failedRunsStoreFailedAndUnknownRunsAreIgnored() throws Exception {
        String connection = unique("crm");
        String source = createSource(connection, "people", "A");
        long run = runProfile(source, connection, "people", "A");
        // run + 1000 names a run that was never started, so its event leaves the source at
        // NotStarted.
        endRun(run + 1000, "Success", "people", Map.of("A", Map.of("EMAIL", 1f)));
        assertEquals("NotStarted", expect(200, "GET", "integration/" + source, null).get("semanticDetail").get("status").asText());

        // An Error end stores Failed and reports every column as NONE, even with an EMAIL score of
        // 1.
        endRun(run, "Error", "people", Map.of("A", Map.of("EMAIL", 1f)));
        JsonNode stored = expect(200, "GET", "integration/" + source, null).get("semanticDetail");
        assertEquals("Failed", stored.get("status").asText());
        assertEquals("{\"people\":{\"A\":\"NONE\"}}", stored.get("detail").toString());
        // A second event for the same run finds nothing to update.
        endRun(run, "Success", "people", Map.of("A", Map.of("EMAIL", 1f)));
        assertEquals("Failed", expect(200, "GET", "integration/" + source, null).get("semanticDetail").get("status").asText());
    }
}
