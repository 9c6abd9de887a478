/*
 * Exposes the SmartDQ integration over JAX-RS under /integration/smartdq/, passing each request to
 * the injected SmartDQIntegrationManager and turning its results into HTTP outcomes. Creating a
 * rule returns the new project name in a one-entry map, and linking a source returns 204. The two
 * rule-link endpoints return the manager's ConfigPersistenceResponse when it counts as success,
 * and otherwise map it to 409, 403 or 500. Failures surface as WebApplicationException, whose
 * status the JAX-RS runtime sends to the client.
 */
package com.pb.spectrum.integration.matching.smartdq.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.smartdq.manager.SmartDQIntegrationManager;
import com.pb.spectrum.smartdq.matching.common.ConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.ProjectDetails;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Manager
@Path("/integration/smartdq/")
public class SmartDQIntegrationService {

    private SmartDQIntegrationManager smartDQIntegrationManager;

    public void setSmartDQIntegrationManager(SmartDQIntegrationManager smartDQIntegrationManager) {
        this.smartDQIntegrationManager = smartDQIntegrationManager;
    }

    @Path("{prepareSourceId}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Map<String, String> createSmartRule(final ProjectDetails projectDetails,
          @PathParam("prepareSourceId") String prepareSourceId) {
        // The success body has a single entry, projectName, holding the name the manager returns
        // for the created project.
        final Map<String, String> response = new HashMap<>();
        try {
            String smartDQProjectName = smartDQIntegrationManager.createSmartRule(projectDetails, prepareSourceId);
            response.put("projectName", smartDQProjectName);
            return response;
        }
        catch (IntegrationException exception) {
            // Only an IntegrationException whose error code equals 409 becomes a CONFLICT; any
            // other code becomes a 500 whose message is the requested project name.
            if (exception.getErrorCodes() == Response.Status.CONFLICT.getStatusCode()) {
                throw new WebApplicationException(Response.Status.CONFLICT);
            }
            throw new WebApplicationException(projectDetails.getProjectName(),
                  Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    @Path("{projectID}/update/useSourceConfig")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateUseSourceConfig(@PathParam("projectID") String projectID, boolean useSourceConfig) {
        // Status starts at 500 and changes to 404 only for NoProject; any other non-Success value
        // keeps 500.
        Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
        SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse =
              smartDQIntegrationManager.updateUseSourceConfig(projectID, useSourceConfig);
        if (smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success) {
            if (smartDQConfigPersistenceResponse == SmartDQConfigPersistenceResponse.NoProject) {
                status = Response.Status.NOT_FOUND;
            }
            // The response's detail text is used as a format pattern with projectID as its
            // argument, and the result becomes the exception's message.
            throw new WebApplicationException(String.format(smartDQConfigPersistenceResponse.getDetail(), projectID),
                  Response.status(status).build());
        }
    }

    @PUT
    @Path("{prepareSourceId}/{projectId}")
    public Response linkSourceToSmartDQ(@PathParam("prepareSourceId") String prepareSourceId,
          @PathParam("projectId") String projectId) {
        // Upper-cases the project id before linking, in line with the upper-cased id the
        // persistence layer checks when updating a project; replies 204 with no body.
        smartDQIntegrationManager.linkSourceToSmartDQProject(prepareSourceId, projectId.toUpperCase());
        return Response.status(Response.Status.NO_CONTENT).build();

    }

    /**
     * The request body is the repository match rule name; currentRuleName and the overwrite flag
     * from the path are passed to the manager along with it.
     */
    @POST
    @Path("link-smart-rule/{sourceId}/{projectId}/{currentRuleName}/{overwrite}")
    public ConfigPersistenceResponse linkSmartDQRuleToRepositoryRule(@PathParam("sourceId") String sourceId,
          @PathParam("projectId") String projectId, @PathParam("currentRuleName") String currentRuleName,
          @PathParam("overwrite") boolean overwrite, String matchRule) {
        try {
            ConfigPersistenceResponse configResponse = smartDQIntegrationManager.linkSmartDQRuleToRepositoryRule(
                  sourceId, projectId, currentRuleName, matchRule, overwrite);

            // CREATED, OVERWRITTEN and ALREADY_EXISTS are all returned as normal responses.
            // READ_ONLY maps to 409, NOPERMISSION to 403, and any other value, null included, to
            // 500.
            if (configResponse == ConfigPersistenceResponse.CREATED || configResponse == ConfigPersistenceResponse.OVERWRITTEN
                  || configResponse == ConfigPersistenceResponse.ALREADY_EXISTS) //ok within this response
            {
                return configResponse;
            } else if (configResponse == ConfigPersistenceResponse.READ_ONLY) {
                throw new WebApplicationException(Response.Status.CONFLICT);
            } else if (configResponse == ConfigPersistenceResponse.NOPERMISSION ){
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            } else {
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        } catch (IntegrationException e) {
            // Wraps only the cause of the IntegrationException; under JAX-RS, a
            // WebApplicationException built from a throwable carries status 500.
            throw new WebApplicationException(e.getCause());
        }
    }

    /**
     * Same flow and status mapping as the match-rule link above, but the body names a
     * best-of-breed rule and goes to the manager's best-of-breed link method.
     */
    @POST
    @Path("link-smart-bobrule/{sourceId}/{projectId}/{currentRuleName}/{overwrite}")
    public ConfigPersistenceResponse linkSmartDQBobRuleToRepositoryRule(@PathParam("sourceId") String sourceId,
          @PathParam("projectId") String projectId, @PathParam("currentRuleName") String currentRuleName,
          @PathParam("overwrite") boolean overwrite, String bobRule) {
        try {
            ConfigPersistenceResponse configResponse = smartDQIntegrationManager.linkSmartDQBobRuleToRepositoryRule(
                  sourceId, projectId, currentRuleName, bobRule, overwrite);

            if (configResponse == ConfigPersistenceResponse.CREATED || configResponse == ConfigPersistenceResponse.OVERWRITTEN
                  || configResponse == ConfigPersistenceResponse.ALREADY_EXISTS) //ok within this response
            {
                return configResponse;
            } else if (configResponse == ConfigPersistenceResponse.READ_ONLY) {
                throw new WebApplicationException(Response.Status.CONFLICT);
            } else if (configResponse == ConfigPersistenceResponse.NOPERMISSION ){
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            } else {
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        } catch (IntegrationException e) {
            throw new WebApplicationException(e.getCause());
        }
    }

    @GET
    @Path("{projectId}/{smartRuleName}/matchrule/")
    public PrepareRuleEntity getMatchRule(@PathParam("projectId") String projectId,
          @PathParam("smartRuleName") String smartRuleName) {
        // Passes the project id and smart rule name from the path to the manager and returns its
        // PrepareRuleEntity unchanged.
        return smartDQIntegrationManager.convertMatchRule(projectId, smartRuleName);
    }

}
