/*
 * Serves POST copy-item and dispatches on the action query parameter: "execute", in any letter
 * case, runs the copy service, and every other value yields an "Unknown Action" failure.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.cdd.plugins.artifactory.services.CopyArtifactService;
import com.ca.cdd.plugins.artifactory.services.impl.CopyArtifactServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import static com.ca.rp.plugins.dto.model.ExternalTaskResult.createResponseForFailure;

@Path("copy-item")
public class CopyArtifactController {
    private CopyArtifactService copyArtifactService = new CopyArtifactServiceImpl();

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {

        if ("execute".equalsIgnoreCase(action)) {
            return copyArtifactService.execute(taskInputs);
        }

        // Example: action "stop" gives "stop is not supported for this API as action parameter";
        // an absent action is formatted as "null".
        String detailedMessage = String.format("%s is not supported for this API as %s parameter", action, "action");
        // The failure carries the request's execution context.
        return createResponseForFailure("Unknown Action", detailedMessage, taskInputs.getExecutionContext());
    }
}
