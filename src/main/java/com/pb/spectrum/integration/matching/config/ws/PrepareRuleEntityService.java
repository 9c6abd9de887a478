/*
 * Exposes JSON REST endpoints under integration/{prepareSourceId}/rule/ to create, update, read
 * and delete the rules of a prepare source. Each endpoint asks the factory for the
 * PrepareRuleManager that handles the rule's type and delegates the work to it. Any
 * IntegrationException is turned into a JAX-RS WebApplicationException through
 * IntegrationExceptionResponseMapper. The factory must be injected through its setter before any
 * request, since every endpoint uses it.
 */
package com.pb.spectrum.integration.matching.config.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.integration.matching.common.AddRuleRequest;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.config.manager.PrepareRuleManager;
import com.pb.spectrum.integration.matching.config.manager.PrepareRuleManagerFactory;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.exception.IntegrationExceptionResponseMapper;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Manager
@Path("integration/{prepareSourceId}/rule/")
@Produces("application/json")
public class PrepareRuleEntityService {
	private PrepareRuleManagerFactory prepareRuleManagerFactory;
	
	public void setPrepareRuleManagerFactory(PrepareRuleManagerFactory prepareRuleManagerFactory){
		this.prepareRuleManagerFactory = prepareRuleManagerFactory;
	}
	
	@POST
	public PrepareRuleEntity addRuleToSource(AddRuleRequest ruleRequest
			,@PathParam("prepareSourceId") String prepareSourceId) {
		// For create and update the rule type comes from the request body, so the URL carries no
		// type segment here, unlike GET and DELETE.
		PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleRequest.getType());

		PrepareRuleEntity entity;
		try {
			entity = prepareRuleManager.createRule(ruleRequest, prepareSourceId);
		} catch (IntegrationException e) {
			// The mapped exception is thrown, so a 404 or 400 code becomes the matching JAX-RS
			// exception and any other code keeps its own status.
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}

		return entity;
	}

	@PUT
	@Path("{ruleId}/")
	public PrepareRuleEntity updateRuleEntity(AddRuleRequest ruleRequest
			,@PathParam("prepareSourceId") String prepareSourceId
			, @PathParam("ruleId") String ruleId) {
        PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleRequest.getType());

        PrepareRuleEntity entity;
        try {
            entity = prepareRuleManager.updateRule(ruleRequest, ruleId, prepareSourceId);
        } catch (IntegrationException e) {
            throw IntegrationExceptionResponseMapper.toResponse(e);
        }
        return entity;
	}

	@GET
	@Path("{ruleType}/{ruleId}/")
	public PrepareRuleEntity getRuleEntity(@PathParam("prepareSourceId") String prepareSourceId
			,@PathParam("ruleId") String ruleId
			,@PathParam("ruleType") RuleType ruleType) {
		PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleType);

		PrepareRuleEntity entity;
		try {
			entity = prepareRuleManager.getRule(ruleId, prepareSourceId);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}
		return entity;
	}

	@DELETE
	@Path("{ruleType}/{ruleId}/")
	public Response deleteRule(@PathParam("prepareSourceId") String prepareSourceId,
							   @PathParam("ruleId") String ruleId,
							   @PathParam("ruleType") RuleType ruleType) {
		PrepareRuleManager prepareRuleManager = prepareRuleManagerFactory.getPrepareRuleManager(ruleType);

		try {
			// Deletion is keyed by rule id and type only; the prepareSourceId path value is not
			// passed to the manager.
			prepareRuleManager.deleteRule(ruleId, ruleType);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}
		// Success returns 204 No Content with no body, instead of the deleted entity.
		return Response.status(Response.Status.NO_CONTENT).build();
	}
}
