/*
 * Checks which repository keys DynamicValuesController.getSourceRepositories offers, and in what
 * order, under a case-insensitive filter and a result limit. It also checks that a bad endpoint
 * raises InvalidInputException, which InvalidInputExceptionHandler turns into a 400 response. The
 * keys come from folder names in the temporary data copy, so creating folders changes the list.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputException;
import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputExceptionHandler;
import com.ca.rp.plugins.dto.error.ErrorCode;
import com.ca.rp.plugins.dto.error.PluginErrorDto;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DynamicValuesControllerTest extends StandInTestBase {

    /**
     * Keeps only the value of each pair, so the tests compare repository keys and ignore the other
     * half.
     */
    private List<String> keys(Map<String, String> endpoint, String filter, int maxResults) {
        DynamicValuesInput input = new DynamicValuesInput();
        input.setEndPointProperties(endpoint);
        return new DynamicValuesController().getSourceRepositories(input, filter, maxResults).getValues().stream()
                .map(SerializablePair::getValue)
                .collect(Collectors.toList());
    }

    @Test
    public void listsLocalThenRemoteThenVirtualKeys() {
        // Local keys come first, sorted by name, then remote, then virtual; a limit of 0 returns
        // all five seeded keys.
        assertEquals(Arrays.asList("docker-local", "docker-target", "libs-release-local", "jcenter", "libs-virtual"),
                keys(endpoint(PASSWORD), "", 0));
    }

    @Test
    public void appliesTheFilterAndTheLimit() throws IOException {
        assertEquals(Arrays.asList("libs-release-local"), keys(endpoint(PASSWORD), "RELEASE", 0));
        // A limit of 2 keeps the first two keys in that order.
        assertEquals(Arrays.asList("docker-local", "docker-target"), keys(endpoint(PASSWORD), "", 2));

        for (int i = 0; i < 8; i++) {
            Files.createDirectories(data.resolve("local/extra-" + i));
        }
        // A zero limit falls back to a cap of ten: five seeded keys plus eight new local folders
        // make thirteen, yet only ten come back.
        assertEquals(10, keys(endpoint(PASSWORD), "", 0).size());
    }

    @Test
    public void badEndpointAnswers400WithTheReason() {
        Map<String, String> endpoint = endpoint(PASSWORD);
        endpoint.put("registry", "");
        try {
            keys(endpoint, "", 0);
            // Reached only if the empty registry was accepted.
            fail("expected InvalidInputException");
        } catch (InvalidInputException e) {
            Response response = new InvalidInputExceptionHandler().toResponse(e);
            assertEquals(400, response.getStatus());
            PluginErrorDto error = (PluginErrorDto) response.getEntity();
            assertEquals(ErrorCode.UNEXPECTED, error.getErrorCode());
            // The handler maps the exception to ErrorCode.UNEXPECTED and puts the reason at the
            // end of the message.
            assertTrue(error.getMessage(), error.getMessage().endsWith("Reason: Endpoint is missing mandatory parameters"));
        }
    }
}
