/*
 * Exposes two REST endpoints under integration/glossary/ that hand work to the injected
 * GlossaryIntegrationManager, choosing the consolidation-rule or the match-rule form of each
 * manager call from the request's RuleType. The PUT link endpoint turns an IntegrationException
 * into a WebApplicationException whose HTTP status comes from the exception's error code. The GET
 * find endpoint returns the manager's list unchanged. The manager arrives only through the setter
 * and both endpoints use it without a check, so it has to be set before requests come in.
 */
package com.pb.spectrum.integration.matching.glossary.integration.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.glossary.integration.manager.GlossaryIntegrationManager;
import com.pb.spectrum.integration.matching.glossary.integration.model.GlossaryIntegrationModel;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Manager
@Path("integration/glossary/")
public class GlossaryIntegrationService {

    private GlossaryIntegrationManager glossaryIntegrationManager;

    public void setGlossaryIntegrationManager(GlossaryIntegrationManager glossaryIntegrationManager) {
        this.glossaryIntegrationManager = glossaryIntegrationManager;
    }

    @Path("link")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response linkMatchRuleToGlossary(GlossaryIntegrationModel glossaryIntegrationModel) {
        try {
            // Any rule type other than CONSOLIDATION, including a null one, takes the match-rule
            // path.
            if (glossaryIntegrationModel.getRuleType() == RuleType.CONSOLIDATION) {
                glossaryIntegrationManager.linkConsolidationRuleToGlossaries(glossaryIntegrationModel.getRule(), glossaryIntegrationModel.getGlossaryIds());
            } else {
                glossaryIntegrationManager.linkMatchRuleToGlossaries(glossaryIntegrationModel.getRule(), glossaryIntegrationModel.getGlossaryIds());
            }
        } catch (IntegrationException exception) {
            // Only error codes 400 and 403 keep their status; any other code, for example 404,
            // becomes 500, and the exception's message is carried over in each case.
            if (exception.getErrorCodes() == Status.BAD_REQUEST.getStatusCode())
                throw new WebApplicationException(exception.getMessage(), Status.BAD_REQUEST);
            else if (exception.getErrorCodes() == Status.FORBIDDEN.getStatusCode())
                throw new WebApplicationException(exception.getMessage(), Status.FORBIDDEN);
            else
                throw new WebApplicationException(exception.getMessage(), Status.INTERNAL_SERVER_ERROR);
        }
        // Other runtime exceptions from the manager are not caught here and pass on to the JAX-RS
        // runtime.
        return Response.ok().build();
    }

    @Path("link/find/{rule}/{ruleType}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<EntityDefinition> findLinkedGlossariesToMatchRule(@PathParam("rule") String ruleId,
                                                                  @PathParam("ruleType") RuleType ruleType) {
        List<EntityDefinition> linkedGlossaries;
        if (ruleType == RuleType.CONSOLIDATION) {
            linkedGlossaries = glossaryIntegrationManager.findAllGlossariesForBobRule(ruleId);
        } else {
            linkedGlossaries = glossaryIntegrationManager.findAllGlossariesForMatchRule(ruleId);
        }
        return linkedGlossaries;
    }

}
