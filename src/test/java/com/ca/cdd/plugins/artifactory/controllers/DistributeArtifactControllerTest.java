/*
 * Covers DistributeArtifactController's execute and stop actions, and how both controllers answer
 * an unknown or null action. A successful run must copy only the requested tag folder of the
 * docker-local image into docker-target. Failures are matched by status and message fragment. The
 * last test checks that the execution context given in the inputs comes back unchanged on failure.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DistributeArtifactControllerTest extends StandInTestBase {

    /**
     * Every call uses the same source and target repositories and full endpoint properties; only
     * the image and tag change.
     */
    private ExternalTaskResult distribute(String image, String tag) {
        return new DistributeArtifactController().execute("execute", inputs("sourceRepository", "docker-local",
                "image", image, "tag", tag, "targetRepository", "docker-target"));
    }

    @Test
    public void distributesTheTagAndStops() {
        ExternalTaskResult result = distribute("app", "2.0");
        assertEquals("FINISHED", result.getResult());
        // The server copies the whole tag folder, so manifest.json under app/2.0 proves the copy,
        // and app/1.0 must not appear.
        assertTrue(Files.isRegularFile(data.resolve("local/docker-target/app/2.0/manifest.json")));
        assertFalse(Files.exists(data.resolve("local/docker-target/app/1.0")));

        // The stop action needs no task or endpoint properties and reports STOPPED with the status
        // Stopped.
        ExternalTaskResult stopped = new DistributeArtifactController().execute("stop", inputs());
        assertEquals("STOPPED", stopped.getResult());
        assertEquals("Stopped", stopped.getStatus());
    }

    @Test
    public void rejectsAMissingTagImageRepositoryOrProperty() {
        assertFailure("Invalid Input", "does not contain tag '3.0'", distribute("app", "3.0"));
        assertFailure("Invalid Input", "Image: 'web' does not exist", distribute("web", "1.0"));
        assertFailure("Invalid Input", "Source repository: 'no-repo' does not exist.", new DistributeArtifactController()
                .execute("execute", inputs("sourceRepository", "no-repo", "image", "app", "tag", "1.0", "targetRepository", "t")));
        // With tag and targetRepository absent, the failure still carries the
        // missing-endpoint-parameters message, filed under Invalid Input rather than the copy
        // controller's Internal Plug-in Error.
        assertFailure("Invalid Input", "Endpoint is missing mandatory parameters", new DistributeArtifactController()
                .execute("execute", inputs("sourceRepository", "docker-local", "image", "app")));
    }

    @Test
    public void unknownOrMissingActionFailsKeepingTheExecutionContext() {
        ExternalTaskInputs inputs = inputs();
        // A marker entry that each failing result must echo back.
        inputs.setExecutionContext(Collections.singletonMap("run", "42"));

        ExternalTaskResult copy = new CopyArtifactController().execute("bogus", inputs);
        assertFailure("Unknown Action", "bogus is not supported", copy);
        assertEquals(inputs.getExecutionContext(), copy.getExecutionContext());

        // A null action is rejected like any other unknown action, and the message prints it as
        // null.
        ExternalTaskResult distribute = new DistributeArtifactController().execute(null, inputs);
        assertFailure("Unknown Action", "null is not supported", distribute);
        assertEquals(inputs.getExecutionContext(), distribute.getExecutionContext());
    }
}
