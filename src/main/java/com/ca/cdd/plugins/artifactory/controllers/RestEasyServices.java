/*
 * Declares the JAX-RS application rooted at /api, reporting a singleton set that this class
 * creates empty and never fills.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class RestEasyServices extends Application {

	private Set<Object> singletons = new HashSet<>();

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}
}
