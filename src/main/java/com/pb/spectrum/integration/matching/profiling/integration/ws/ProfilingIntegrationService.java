/*
 * Exposes REST endpoints under integration/profiling/ that return JSON semantic-type details and
 * profiling status for a source or table. Each endpoint only forwards its path parameters or
 * request body to the injected ProfilingIntegrationManager and returns its result unchanged, so
 * the manager must be set through the setter before any request arrives.
 */
package com.pb.spectrum.integration.matching.profiling.integration.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.integration.matching.profiling.integration.manager.ProfilingIntegrationManager;
import com.pb.spectrum.integration.matching.profiling.integration.model.ColumnSemanticDetails;
import com.pb.spectrum.integration.matching.profiling.integration.model.ProfilingStatus;
import com.pb.spectrum.profiling.api.SourceConfig;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Manager
@Path("integration/profiling/")
public class ProfilingIntegrationService {

    /**
     * Null until the setter runs, and every endpoint dereferences it.
     */
    private ProfilingIntegrationManager profilingIntegrationManager;

    public void setProfilingIntegrationManager(ProfilingIntegrationManager profilingIntegrationManager) {
        this.profilingIntegrationManager = profilingIntegrationManager;
    }


    @Path("semantic-details/manual-rule/{sourceId}")
    @GET
    @Produces("application/json")
    public Map<String, Map<String, ColumnSemanticDetails>> getSemanticDetailsForManualMatchRule(@PathParam("sourceId") String sourceId) {
        // Returns a two-level map whose leaf values carry a semantic type and its suggested
        // algorithms.
        return profilingIntegrationManager.getSemanticTypeDetails(sourceId);
    }

    @Path("semantic-details/smart-rule/{sourceId}")
    @GET
    @Produces("application/json")
    public Map<String, String> getSemanticTypesForSmartRule(@PathParam("sourceId") String sourceId) {
        return profilingIntegrationManager.getSemanticType(sourceId);
    }

    /**
     * This two-segment template does not collide with the three-segment semantic-details paths or
     * the one-segment profile-status path, and it answers GET only.
     */
    @Path("{connectionName}/{tableName}")
    @GET
    @Produces("application/json")
    public ProfilingStatus getProfilingStatus(@PathParam("connectionName") String connectionName,
                                              @PathParam("tableName") String tableName) {
        return profilingIntegrationManager.getProfilingStatus(connectionName, tableName);
    }

    /**
     * Shares its name with the GET variant; JAX-RS picks this overload for a POST whose body is
     * read as a SourceConfig.
     */
    @Path("profile-status")
    @POST
    @Produces("application/json")
    public ProfilingStatus getProfilingStatus(SourceConfig sourceConfig) {
        return profilingIntegrationManager.getProfilingStatus(sourceConfig);
    }
}
