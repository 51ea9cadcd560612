/*
 * Accepts a JSON POST at connectivity-test/connect and returns the result of testing the request's
 * endpoint properties; nothing else from the input is passed on.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.cdd.plugins.artifactory.services.ConnectivityService;
import com.ca.cdd.plugins.artifactory.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-test")
public class ConnectivityController {

	/**
	 * Each controller instance creates its own service rather than receiving one.
	 */
	private ConnectivityService connectivityService = new ConnectivityServiceImpl();

	@POST
	@Path("/connect")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ConnectivityResult connect(ConnectivityInput connectivityInput) {
		return connectivityService.testConnectivity(connectivityInput.getEndPointProperties());
	}
}
