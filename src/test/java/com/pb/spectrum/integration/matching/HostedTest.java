/*
 * Base class for HTTP-level tests. Once per test class it loads the application context through
 * HostServer, starts a server on a port the system picks, and afterwards stops the server and
 * closes the context. Tests get beans through bean, call endpoints through call or expect, and
 * build request bodies with createSource, ruleRequest, matchConfig and BOB_CONFIG. After each test
 * the denied permission is reset to empty.
 */
package com.pb.spectrum.integration.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.sun.net.httpserver.HttpServer;

import host.HostServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs the program as the launcher joins it: both contexts, every @Manager resource served on a
 * free port of 127.0.0.1, called over HTTP.
 */
public abstract class HostedTest {

    protected static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    protected static ClassPathXmlApplicationContext context;
    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        context = HostServer.load();
        // Port 0 lets the system choose a free port; call reads the real port back from the
        // server's address.
        server = HostServer.start(context, 0);
    }

    @AfterAll
    static void stopServer() {
        // Stops the server with no delay, before closing the context it serves from.
        server.stop(0);
        context.close();
    }

    @AfterEach
    void grantAll() {
        // Runs after every test and replaces whatever denial a test set with an empty one.
        bean(ProductSecurityManager.class).setDenied("");
    }

    protected static <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    protected static String unique(String prefix) {
        // Appends a space and eight characters of a random UUID, giving names such as "Linked
        // 1a2b3c4d" that stay distinct between tests sharing the context.
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static String path(String segment) {
        // URLEncoder does form encoding and turns a space into '+'; swapping that for %20 makes it
        // a path encoding, so "Linked 1a2b3c4d" becomes "Linked%201a2b3c4d".
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    protected static Reply call(String method, String path, String body) throws Exception {
        // Every call sends a JSON content type; a null body is sent as no body, as GET calls need.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    /** Calls and expects the status; returns the body as JSON, as text when it is no JSON, or null when empty. */
    protected static JsonNode expect(int status, String method, String path, String body) throws Exception {
        Reply reply = call(method, path, body);
        assertEquals(status, reply.status, method + " " + path + " answered " + reply.body);
        if (reply.body.isEmpty()) {
            return null;
        }
        try {
            return JSON.readTree(reply.body);
        } catch (JsonProcessingException notJson) {
            return JSON.getNodeFactory().textNode(reply.body);
        }
    }

    /** A connection source of one table with the given columns; returns its id. */
    protected static String createSource(String connection, String table, String... columns) throws Exception {
        StringBuilder fields = new StringBuilder();
        for (String column : columns) {
            // Puts a comma before every column except the first, so columns A and B give
            // {"name":"A"},{"name":"B"}.
            fields.append(fields.length() == 0 ? "" : ",").append("{\"name\":\"").append(column).append("\"}");
        }
        String body = "{\"name\":\"" + connection + "\",\"description\":\"" + table + " alias\",\"type\":\"connection\",\"sourceTable\":\""
                + table + "\",\"config\":{\"connectionName\":\"" + connection + "\",\"tables\":[{\"name\":\"" + table
                + "\",\"columns\":[" + fields + "]}]}}";
        // Names are concatenated into the JSON without escaping, so connection, table and column
        // names must contain no quote.
        return expect(200, "POST", "integration", body).get("id").asText();
    }

    /** A rule request body; config is the rule configuration's JSON text. */
    protected static String ruleRequest(String name, String type, String config, boolean publish) throws Exception {
        return JSON.writeValueAsString(JSON.createObjectNode().put("ruleName", name).put("type", type)
                .put("ruleConfiguration", config).put("publish", publish));
    }

    protected static String matchConfig(String field, String algorithm) {
        return "{\"name\":\"group\",\"threshold\":80,\"fields\":[{\"name\":\"" + field + "\",\"algorithm\":\"" + algorithm + "\"}]}";
    }

    protected static final String BOB_CONFIG = "{\"templateRules\":[],\"bestOfBreedRules\":[{\"field\":\"Email\",\"pick\":\"latest\"}]}";

    protected static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
