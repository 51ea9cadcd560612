/*
 * Gives each test its own copy of the seed repositories in a JUnit temporary folder, and an
 * ArtifactoryStandIn server on a free loopback port serving that copy, which is stopped after the
 * test. Subclasses reach the server through endpoint and inputs, which fill in its URL and the
 * admin credentials, and they read or change files through data. The copy is fresh for each test,
 * so files written by one test never reach another.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.ArtifactoryStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the Artifactory stand-in from stubs/ on a free loopback port over a copy of the seed data.
 */
public abstract class StandInTestBase {
    /**
     * The only password the server accepts for admin; any other value makes it answer 401.
     */
    protected static final String PASSWORD = "password";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Root of the per-test copy; the server reads and writes its repositories here.
     */
    protected Path data;
    private HttpServer server;

    @Before
    public void startStandIn() throws IOException {
        data = temp.getRoot().toPath();
        // Resolved against the working directory, so the tests must run with the project root as
        // working directory.
        Path seed = Paths.get("stubs/artifactory-seed");
        try (Stream<Path> walk = Files.walk(seed)) {
            for (Path from : (Iterable<Path>) walk::iterator) {
                // Resolving the relative path as a string lets the seed and the temporary folder
                // be on different file systems. Files.walk yields each folder before its contents,
                // so folders exist before their files are copied.
                Path to = data.resolve(seed.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        // Port 0 lets the operating system pick a free port; endpoint reads the actual port back
        // from the server.
        server = ArtifactoryStandIn.start(0, data, "admin", PASSWORD);
    }

    @After
    public void stopStandIn() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Each call builds a new mutable map, so a test may put or remove keys freely.
     */
    protected Map<String, String> endpoint(String password) {
        return map("registry", "http://127.0.0.1:" + server.getAddress().getPort(), "username", "admin",
                "password", password);
    }

    protected ExternalTaskInputs inputs(String... taskKeysAndValues) {
        ExternalTaskInputs inputs = new ExternalTaskInputs();
        inputs.setEndPointProperties(endpoint(PASSWORD));
        inputs.setTaskProperties(map(taskKeysAndValues));
        return inputs;
    }

    /**
     * Matches the status exactly but the detailed message only by substring, and shows the whole
     * message when the check fails.
     */
    protected static void assertFailure(String status, String messagePart, ExternalTaskResult result) {
        assertEquals("FAILURE", result.getResult());
        assertEquals(status, result.getStatus());
        assertTrue(result.getDetailedMessage(), result.getDetailedMessage().contains(messagePart));
    }

    /**
     * Reads its arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
     * and a repeated key keeps the last value.
     */
    protected static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
