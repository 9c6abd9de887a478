/*
 * Exposes JSON REST endpoints under integration that save and read prepare sources, return a
 * source's table aliases, list rules and delete published repository rules, each delegating to the
 * injected PrepareSourceEntityManager. The listing merges the rule items of every source of the
 * requested type with those repository rules whose typeNameKey no published source rule shares.
 * IntegrationException is mapped by its status code, while a PersistenceException on save becomes
 * 409 Conflict.
 */
package com.pb.spectrum.integration.matching.config.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.integration.matching.common.PrepareRuleEntity;
import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.RuleItem;
import com.pb.spectrum.integration.matching.common.RuleType;
import com.pb.spectrum.integration.matching.config.manager.PrepareSourceEntityManager;
import com.pb.spectrum.integration.matching.exception.IntegrationException;
import com.pb.spectrum.integration.matching.exception.IntegrationExceptionResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Manager
@Path("integration")
@Produces("application/json")
public class PrepareSourceEntityService {


	private PrepareSourceEntityManager manager;
	
	public PrepareSourceEntityManager getManager() {
		return manager;
	}

	public void setManager(PrepareSourceEntityManager manager) {
		this.manager = manager;
	}

	@POST
	public PrepareSourceEntity createPrepareSourceEntity(PrepareSourceEntity entity) {

		try {
			return this.manager.save(entity);
		} catch (PersistenceException ex) {
			ex.printStackTrace();
			// The persistence message becomes the response body with status 409, and the original
			// exception stays attached as the cause.
			throw new ClientErrorException(Response.ok(ex.getMessage()).status(Response.Status.CONFLICT).build(), ex);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}
	}

	@GET
	@Path("{sourceEntityId}")
	public PrepareSourceEntity retrievePrepareSourceEntity(@PathParam("sourceEntityId") String sourceEntityId) {

		try {
			return manager.get(sourceEntityId, true);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}
	}

	@GET
	@Path("{sourceEntityId}/table-aliases/")
	public String retrievePrepareSourceAliases(@PathParam("sourceEntityId") String sourceEntityId){
		Map<String, String> allSourceConfigsBySource = null;
		try {
			allSourceConfigsBySource = manager.getAllSourceConfigsBySource(sourceEntityId);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}

		JSONObject json = new JSONObject();

		// Every alias entry is copied into the JSON object as a key and value, and toString(2)
		// then renders nested output with two spaces of indentation per level.
		allSourceConfigsBySource.forEach(json::put);

		return json.toString(2);
	}
	
	@GET
	public List<RuleItem> listPrepareSourceEntity(@QueryParam("ruleType") RuleType ruleType) {
		// A missing ruleType query parameter arrives as null and is passed on as it is.
		List<PrepareSourceEntity> prepareSourceEntities = this.manager.all(ruleType);
		List<RuleItem> resultRuleItem = new ArrayList<>();

		// The manager returns a collection of item lists, which addAll flattens into one list.
		this.manager.getRuleItemsFromPrepareSource(prepareSourceEntities).forEach(resultRuleItem::addAll);

		//filter out repo rules that are published (ie already present in our repository)
		Set<String> publishedRuleNames = resultRuleItem.stream()
				.filter(ruleItem -> ruleItem.getRule().isPublish())
				.map(ruleItem -> ruleItem.getRule().getTypeNameKey())
				.collect(Collectors.toSet());

		List<PrepareRuleEntity> prepareRuleEntitiesFromRepo = null;
		try {
			// Example: if a published source rule and a repository rule both have typeNameKey K,
			// the repository rule is dropped here, so K is listed once, from its source.
			prepareRuleEntitiesFromRepo = manager.getAllRepositoryRules(ruleType)
					.stream()
					.filter(rule -> !publishedRuleNames.contains(rule.getTypeNameKey()))
					.collect(Collectors.toList());
		} catch (IntegrationException e) {
			e.printStackTrace();
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}

		//appends non-published repository rules to resultRuleItem
		PrepareSourceEntity emptySource = new PrepareSourceEntity(null);
		// Repository rules are wrapped in a source built with null, so the same item conversion
		// used for real sources can be reused for them.
		emptySource.setRuleEntities(prepareRuleEntitiesFromRepo);
		// These items are appended last, so source rule items always come before repository rule
		// items in the result.
		this.manager.getRuleItemsFromPrepareSource(Arrays.asList(emptySource)).forEach(resultRuleItem::addAll);

		return resultRuleItem;
	}


	@DELETE
	@Path("{ruleType}/{ruleName}/")
	public PrepareRuleEntity deletePublishedPrepareRule(@PathParam("ruleName") String ruleName,
													 @PathParam("ruleType") RuleType ruleType) throws IntegrationException {
		try {
			return manager.deletePublishedPrepareRule(ruleName, ruleType);
		} catch (IntegrationException e) {
			throw IntegrationExceptionResponseMapper.toResponse(e);
		}
	}

}
