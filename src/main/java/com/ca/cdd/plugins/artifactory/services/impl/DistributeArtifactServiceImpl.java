/*
 * Distributes one image tag from a source repository to a target repository through the
 * Artifactory distribute REST API and reports the outcome as a task result. execute builds a
 * client from the endpoint properties and uses it only for validateTask, which checks the
 * repository, the image and the tag. It then builds the JSON payload with
 * createDistributeArtifactProperties and posts it through RESTUtils.executePostRequest, which
 * opens its own HTTP connection using the same endpoint credentials. Every exception is turned
 * into a failure result, so execute does not throw. stop does not contact the server and returns a
 * fixed stopped response.
 */
package com.ca.cdd.plugins.artifactory.services.impl;

import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputException;
import com.ca.cdd.plugins.artifactory.services.DistributeArtifactService;
import com.ca.cdd.plugins.artifactory.utils.ArtifactoryPluginUtils;
import com.ca.cdd.plugins.artifactory.utils.RESTUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributeArtifactServiceImpl implements DistributeArtifactService {
    private static final Logger logger = LoggerFactory.getLogger(DistributeArtifactServiceImpl.class);

    /**
     * Checks run in a fixed order: required keys, then repository existence, then at least one
     * item under the image, then the requested tag among those items. Each failure after the key
     * check throws InvalidInputException with a message meant for the user, and only a complete
     * pass reaches the early return.
     */
    private void validateTask(Artifactory client, Map<String, String> taskProperties) throws InvalidInputException {
        final String[] mandatoryProperties = {"sourceRepository", "image", "tag", "targetRepository"};
        PropertiesValidator.validateMissingProperties(taskProperties, mandatoryProperties);
        String repoName = taskProperties.get("sourceRepository");
        RepositoryHandle repoHandle = client.repository(repoName);
        if (null != repoHandle && repoHandle.exists()) {
            final String baseImage = taskProperties.get("image");
            // The pattern matches items exactly two levels below the image. The tag extraction
            // below relies on each returned path beginning with the image name followed by '/'.
            final List<String> fileNames = ArtifactoryPluginUtils.searchByPattern(client, repoName, baseImage + "/*/*");
            if (CollectionUtils.isEmpty(fileNames)) {
                String msg = String.format("Image: '%s' does not exist in repository '%s'", baseImage, repoName);
                throw new InvalidInputException(msg);
            }
            // Worked example for image "app": the path "app/1.0/manifest.json" loses "app/" to
            // become "1.0/manifest.json", then is cut at the first '/' to give "1.0". The set
            // merges the many files under one tag into a single entry.
            final Set<String> tags = fileNames.stream()
                    .map(item -> item.substring(baseImage.length() + 1, item.length()))
                    .map(item -> {
                        int tagEndIndex = item.indexOf('/');
                        return item.substring(0, tagEndIndex);
                    })
                    .collect(Collectors.toSet());
            String tag = taskProperties.get("tag");
            // Set.contains uses String.equals, so the tag must match exactly, including letter
            // case.
            if (!tags.contains(tag)) {
                String msg = String.format("Image: '%s' does not contain tag '%s' in repository '%s'", baseImage, tag, repoName);
                throw new InvalidInputException(msg);
            }
            return;
        }

        // Reached when client.repository returned null or the repository reports that it does not
        // exist.
        String msg = String.format("Source repository: '%s' does not exist.", repoName);
        throw new InvalidInputException(msg);
    }

    /**
     * Worked example: with sourceRepository "docker-local", image "app" and tag "1.0",
     * packagesRepoPaths is ["docker-local/app/1.0"]. The flags are stored as the strings "true"
     * and "false", so JSONValue writes them as quoted JSON strings, not JSON booleans.
     */
    private Map<String, Object> createDistributeArtifactProperties(Map<String, String> taskProperties) {
        final ArrayList<String> repoPathArray = new ArrayList<>();
        String srcRepo = taskProperties.get("sourceRepository");
        String baseImage = taskProperties.get("image");
        String tag = taskProperties.get("tag");
        String fullImage = String.format("%s/%s/%s", srcRepo, baseImage, tag);
        repoPathArray.add(fullImage);
        final Map<String, Object> map = new HashMap<>();
        map.put("publish", Boolean.TRUE.toString());
        map.put("overrideExistingFiles", Boolean.TRUE.toString());
        map.put("async", Boolean.TRUE.toString());
        map.put("targetRepo", taskProperties.get("targetRepository"));
        map.put("packagesRepoPaths", repoPathArray);
        map.put("dryRun", Boolean.FALSE.toString());
        return map;
    }

    /**
     * Catch clauses are ordered from the most specific to the generic Exception, as Java requires,
     * so each input problem gets its own "Invalid Input" result before the generic handler sees
     * it.
     */
    @Override
    public ExternalTaskResult execute(ExternalTaskInputs taskInputs) {
        ExternalTaskResult output;
        try {
            logger.debug("Executing distribute artifact");
            Map<String, String> taskProperties = taskInputs.getTaskProperties();
            Artifactory client = ArtifactoryPluginUtils.createArtifactoryClient(taskInputs.getEndPointProperties());
            validateTask(client, taskProperties);
            HttpEntity body = new StringEntity(JSONValue.toJSONString(createDistributeArtifactProperties(taskInputs.getTaskProperties())),
                    ContentType.APPLICATION_JSON);
            // The distribute request goes to the registry URL plus "/artifactory" and
            // "api/distribute". That path is not the copy path, so RESTUtils adds no query
            // parameters.
            JSONObject restOutput = RESTUtils.executePostRequest(taskInputs, "/artifactory", "/api/distribute", body);
            logger.debug("Artifact distribution result: {}", restOutput.toJSONString());
            // The cast assumes the response's "message" is a string. A null or empty message is
            // replaced with "Finished".
            String detailedMessage = (String) restOutput.get("message");
            detailedMessage = StringUtils.isEmpty(detailedMessage) ? "Finished" : detailedMessage;
            output = ExternalTaskResult.createResponseForFinished("Finished", detailedMessage);
        } catch (InvalidInputException e) {
            logger.error(e.getMessage());
            output = ExternalTaskResult.createResponseForFailure("Invalid Input", e.getLocalizedMessage());
        } catch (PluginMissingInputException e) {
            logger.error(e.getMessage());
            output = ExternalTaskResult.createResponseForFailure("Invalid Input", "Endpoint is missing mandatory parameters");
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Uses the exception's own message, falls back to its cause's message, and uses ""
            // when neither is available.
            output = ExternalTaskResult.createResponseForFailure("Internal Plug-in Error", Optional.ofNullable(e.getLocalizedMessage())
                    .orElse(e.getCause() != null ? e.getCause().getLocalizedMessage() : ""));
        }
        return output;
    }

    /**
     * Reports 20% progress and the stopped state without sending anything to the server.
     */
    @Override
    public ExternalTaskResult stop(ExternalTaskInputs taskInputs) {
        return ExternalTaskResult.createResponseForStopped(20.0F, "Stopped", "Scan may still be running", null);
    }
}
