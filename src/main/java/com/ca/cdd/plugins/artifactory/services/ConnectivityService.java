/*
 * Contract for testing connectivity from an endpoint property map, giving a pass-or-fail result.
 */
package com.ca.cdd.plugins.artifactory.services;

import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

public interface ConnectivityService {

   ConnectivityResult testConnectivity(final Map<String, String> endpointProperties);

}
