/*
 * Checks that ConnectivityController.connect reports success for the configured admin credentials,
 * and a failure with a specific message for each kind of bad endpoint, against the server that
 * StandInTestBase starts for each test.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConnectivityControllerTest extends StandInTestBase {

    /**
     * Builds a new controller for each call and hands over the endpoint map itself, so a test can
     * change one map between calls.
     */
    private ConnectivityResult connect(Map<String, String> endpoint) {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endpoint);
        return new ConnectivityController().connect(input);
    }

    @Test
    public void connectsWithTheConfiguredPair() {
        assertTrue(connect(endpoint(PASSWORD)).isSuccess());
    }

    @Test
    public void reportsWrongPasswordUnknownHostAndMissingParameters() {
        ConnectivityResult result = connect(endpoint("wrong"));
        assertFalse(result.isSuccess());
        assertEquals("Invalid user name or password provided.", result.getMessage());

        // The test JVM resolves names from src/test/resources/hosts only, so no lookup leaves the machine.
        Map<String, String> endpoint = endpoint(PASSWORD);
        // A .invalid name can never resolve, so the failure message must name the host and say it
        // is unknown.
        endpoint.put("registry", "http://no-such-host.invalid");
        result = connect(endpoint);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage(), result.getMessage().matches(".*no-such-host\\.invalid.* is unknown\\. .*"));

        // An empty registry is reported as a missing mandatory parameter, not as an unknown host.
        endpoint.put("registry", "");
        result = connect(endpoint);
        assertFalse(result.isSuccess());
        assertEquals("Endpoint is missing mandatory parameters", result.getMessage());
    }
}
