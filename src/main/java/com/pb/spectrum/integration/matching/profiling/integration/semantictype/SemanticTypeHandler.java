/*
 * Maps a semantic type to a list of match algorithm names read from the classpath resource
 * SemanticTypeToAlgoMap.properties. The instance method init fills a static Properties table that
 * the static lookup reads, so init must run before any lookup; until then every lookup returns an
 * empty list.
 */
package com.pb.spectrum.integration.matching.profiling.integration.semantictype;

import com.pb.spectrum.integration.matching.exception.IntegrationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticTypeHandler {

    /**
     * Static and shared by all instances, so one init call serves every caller of the static
     * lookup.
     */
    private static Properties semanticTypeProps = new Properties();
    private static final Logger logger = LoggerFactory.getLogger(SemanticTypeHandler.class);

    /**
     * Loads properties from SemanticTypeToAlgoMap.properties file
     */
    public void init() throws IntegrationException {
        try (InputStream properties = getClass().getClassLoader().getResourceAsStream("SemanticTypeToAlgoMap.properties")) {
            semanticTypeProps.load(properties);
        } catch (IOException e) {
            logger.error("Could not load the Properties File");
            // A read failure is reported as an IntegrationException carrying HTTP 404 status.
            throw new IntegrationException(e.getMessage(), Response.Status.NOT_FOUND.getStatusCode());
        }
    }

    /**
     * Returns a list of match algorithms corresponding to given semantic type
     * @param semanticType
     * @return List of string
     */
    public static List<String> getMatchAlgorithmsFromSemanticType(String semanticType) {
    	String property = semanticTypeProps.getProperty(semanticType);
    	// A missing key or empty value gives a new empty ArrayList; otherwise the value is split
    	// on commas with no trimming into a fixed-size list, so "a, b" gives "a" and " b" with a
    	// leading space.
    	return property != null && !property.isEmpty() ? Arrays.asList(property.split(",")) : new ArrayList<>();
    }
}
