/*
 * Serves POST distribute-artifact and dispatches on the action query parameter, ignoring letter
 * case: "execute" runs the distribution through the service, "stop" forwards a stop request, and
 * any other value returns an "Unknown Action" failure.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.cdd.plugins.artifactory.services.DistributeArtifactService;
import com.ca.cdd.plugins.artifactory.services.impl.DistributeArtifactServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import static com.ca.rp.plugins.dto.model.ExternalTaskResult.createResponseForFailure;

@Path("distribute-artifact")
public class DistributeArtifactController {
	private DistributeArtifactService distributeArtifactService = new DistributeArtifactServiceImpl();

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {

		if ("execute".equalsIgnoreCase(action)) {
			return distributeArtifactService.execute(taskInputs);
		} else if ("stop".equalsIgnoreCase(action)) {
			return distributeArtifactService.stop(taskInputs);
		}

		// Example: action "pause" produces "pause is not supported for this API as action
		// parameter", returned with the request's execution context; an absent action prints as
		// "null".
		String detailedMessage = String.format("%s is not supported for this API as %s parameter", action, "action");
		return createResponseForFailure("Unknown Action", detailedMessage, taskInputs.getExecutionContext());
	}
}
