/*
 * Serves POST dynamic-values/source-repositories, passing the request body plus the filter and
 * max_results query parameters to the dynamic values service and returning its output.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.cdd.plugins.artifactory.services.DynamicValuesService;
import com.ca.cdd.plugins.artifactory.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("dynamic-values")
public class DynamicValuesController {
	private DynamicValuesService dynamicValuesService = new DynamicValuesServiceImpl();

	@POST
	@Path("/source-repositories")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DynamicValuesOutput getSourceRepositories(DynamicValuesInput dynamicValuesInput,
			@DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult) {
		// An absent filter arrives as the empty string. An absent max_results has no default, so
		// it binds to 0, as JAX-RS does for primitive parameters.
		return dynamicValuesService.getSourceRepositories(dynamicValuesInput, filter, maxResult);
	}
}
