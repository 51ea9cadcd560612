/*
 * Runs CopyArtifactController's execute action against the seeded repositories and checks both the
 * reported result and the files that land under local/docker-target in the temporary data folder.
 * The server keeps each repository as a folder, so a successful copy shows up on disk as a regular
 * file and can be checked directly. Failures are matched by status and a message fragment through
 * assertFailure.
 */
package com.ca.cdd.plugins.artifactory.controllers;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CopyArtifactControllerTest extends StandInTestBase {
    /**
     * Path of the jar inside libs-release-local, used both as the source path and as the expected
     * path inside the target repository.
     */
    private static final String JAR = "com/acme/app/1.0/app-1.0.jar";

    private ExternalTaskResult copy(ExternalTaskInputs inputs) {
        return new CopyArtifactController().execute("execute", inputs);
    }

    /**
     * Maps a path in docker-target to its file in the data folder, following the server's
     * local/<key>/<path> layout.
     */
    private Path target(String path) {
        return data.resolve("local/docker-target").resolve(path);
    }

    @Test
    public void copiesTheJarIntoTheTargetRepository() {
        ExternalTaskResult result = copy(inputs("sourceRepository", "libs-release-local", "sourceFilePath", JAR,
                "targetRepository", "docker-target"));
        assertEquals("FINISHED", result.getResult());
        // The count comes from the server's copy message, which has the form "%d artifacts were
        // copied"; one jar gives 1.
        assertTrue(result.getDetailedMessage(), result.getDetailedMessage().contains("1 artifacts were copied"));
        assertTrue(Files.isRegularFile(target(JAR)));
    }

    @Test
    public void targetPathFollowsTargetFilePathOrTheSourcePathAndDryRunCopiesNothing() {
        copy(inputs("sourceRepository", "libs-release-local", "sourceFilePath", JAR,
                "targetRepository", "docker-target", "targetFilePath", "renamed/app.jar"));
        assertTrue(Files.isRegularFile(target("renamed/app.jar")));

        // Without sourceRepository the first path element is the repository, and is left out of the target.
        copy(inputs("sourceFilePath", "libs-release-local/com/acme", "targetRepository", "docker-target",
                "targetFilePath", ""));
        // Copying the folder com/acme with an empty target path rebuilds com/acme/... under
        // docker-target, so the jar lands at the same relative path it has in the source.
        assertTrue(Files.isRegularFile(target(JAR)));

        // The upper-case "TRUE" must still switch on a dry run: the result reads FINISHED, but the
        // dry folder must not appear.
        ExternalTaskResult dryRun = copy(inputs("sourceFilePath", "libs-release-local/com", "targetRepository",
                "docker-target", "targetFilePath", "dry", "dryRun", "TRUE"));
        assertEquals("FINISHED", dryRun.getResult());
        assertFalse(Files.exists(target("dry")));
    }

    @Test
    public void reportsWhatCannotBeFound() {
        // Each failure names what is missing: an unknown first path element, a missing path inside
        // an existing repository, or an unknown target repository.
        assertFailure("Cannot Find Source Repository", "no-repo",
                copy(inputs("sourceFilePath", "no-repo/" + JAR, "targetRepository", "docker-target")));
        assertFailure("Cannot Find Source Artifact/Folder", "com/none",
                copy(inputs("sourceFilePath", "libs-release-local/com/none", "targetRepository", "docker-target")));
        assertFailure("Cannot Find Target Repository", "no-target", copy(inputs("sourceRepository",
                "libs-release-local", "sourceFilePath", JAR, "targetRepository", "no-target")));
    }

    @Test
    public void reportsMissingTaskAndEndpointProperties() {
        // A missing targetRepository is an input error, but an empty sourceFilePath passes the
        // input checks and fails later as an artifact named ''.
        assertFailure("Invalid Input", "targetRepository", copy(inputs("sourceFilePath", JAR)));
        assertFailure("Cannot Find Source Artifact/Folder", "''",
                copy(inputs("sourceFilePath", "", "targetRepository", "docker-target")));

        ExternalTaskInputs noPassword = inputs("sourceFilePath", JAR, "targetRepository", "docker-target");
        noPassword.getEndPointProperties().remove("password");
        // A missing endpoint password comes back as an internal plug-in error, not as an input
        // error.
        assertFailure("Internal Plug-in Error", "Endpoint is missing mandatory parameters", copy(noPassword));
    }
}
