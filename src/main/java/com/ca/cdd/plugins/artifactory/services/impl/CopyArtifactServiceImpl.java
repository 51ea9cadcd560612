/*
 * Copies an artifact or folder between repositories. execute builds a client from the endpoint
 * properties. validateTask then checks the required keys and confirms that the source repository,
 * the source path within it and the target repository exist. Only after that is a POST sent to
 * /artifactory/api/copy, and createDetailedMsg reads the first message of the JSON reply. Each
 * kind of failure maps to its own failure result.
 */
package com.ca.cdd.plugins.artifactory.services.impl;

import com.ca.cdd.plugins.artifactory.Constants;
import com.ca.cdd.plugins.artifactory.exceptions.ArtifactoryCopyItemException;
import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputException;
import com.ca.cdd.plugins.artifactory.services.CopyArtifactService;
import com.ca.cdd.plugins.artifactory.utils.ArtifactoryPluginUtils;
import com.ca.cdd.plugins.artifactory.utils.RESTUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingEndpointItemException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpResponseException;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ca.cdd.plugins.artifactory.Constants.CANNOT_FIND;
import static com.ca.cdd.plugins.artifactory.Constants.FINISHED;
import static com.ca.cdd.plugins.artifactory.Constants.INTERNAL_PLUGIN_ERROR;
import static com.ca.cdd.plugins.artifactory.Constants.INVALID_INPUT_ERROR;
import static com.ca.cdd.plugins.artifactory.Constants.SLASH;
import static com.ca.cdd.plugins.artifactory.Constants.SOURCE_FILE_PATH;
import static com.ca.rp.plugins.dto.model.ExternalTaskResult.createResponseForFailure;
import static com.ca.rp.plugins.dto.model.ExternalTaskResult.createResponseForFinished;

public class CopyArtifactServiceImpl implements CopyArtifactService {
    private static final Logger logger = LoggerFactory.getLogger(CopyArtifactServiceImpl.class);

    /**
     * Item-type labels given to PluginMissingEndpointItemException to name which lookup failed.
     */
    private final String SOURCE_REPOSITORY = "Source Repository";
    private final String TARGET_REPOSITORY = "Target Repository";
    private final String SOURCE_FILE_FOLDER = "Source Artifact/Folder";

    /**
     * Throws at the first problem, checking in this order: required keys, empty source path,
     * source repository, source file or folder, then target repository. The repository and path it
     * derives stay local, so later steps read the raw property values again.
     */
    private void validateTask(Artifactory client, Map<String, String> taskProperties) throws InvalidInputException {
        // sourceFilePath and targetRepository are required; sourceRepository is optional.
        PropertiesValidator.validateMissingProperties(taskProperties, SOURCE_FILE_PATH, Constants.TARGET_REPOSITORY);

        String srcPath = taskProperties.get(SOURCE_FILE_PATH);

        if(StringUtils.isEmpty(srcPath)){
            throw new PluginMissingEndpointItemException(SOURCE_FILE_FOLDER, srcPath);
        }
        String repoName = taskProperties.get(Constants.SOURCE_REPOSITORY);
        if(StringUtils.isEmpty(repoName)){
            // No source repository given: the first path element is taken as the repository
            Path tmpPath = Paths.get(srcPath);
            List<String> tmpList = new ArrayList<>();

            // Walks from the last path element toward the root, collecting names in reverse order.
            // A root such as a leading "/" has no file name, which ends the loop.
            for ( ; null != tmpPath && null != tmpPath.getFileName(); tmpPath = tmpPath.getParent() ) {
                tmpList.add(tmpPath.getFileName()+"");
            }

            // Example: "libs/com/app.jar" collects [app.jar, com, libs]. "libs" becomes the
            // repository, and the rest, reversed and joined, gives "com/app.jar". A path of only
            // "/" collects nothing, so get(-1) throws and execute reports an internal error.
            int repoIndex = tmpList.size() - 1;
            repoName = tmpList.get(repoIndex);
            tmpList.remove(repoIndex);

            Collections.reverse(tmpList);
            srcPath = tmpList.stream().collect(Collectors.joining(SLASH));

            logger.info("Got repo name:{} and source file path:{}", repoName, srcPath);
        }

        RepositoryHandle repoHandle = client.repository(repoName);
        // A null handle and a repository that does not exist are both treated as not found.
        if (repoHandle == null || !repoHandle.exists()) {

            throw new PluginMissingEndpointItemException(SOURCE_REPOSITORY,repoName);
        }

        // Only an HttpResponseException from the metadata lookup counts as a missing path; other
        // exceptions propagate to execute's general catch.
        try{
            checkIfFolderExists(repoHandle,srcPath);
        }catch (HttpResponseException e){
            throw new PluginMissingEndpointItemException(SOURCE_FILE_FOLDER,srcPath);
        }

        String tgtRepoName = taskProperties.get(Constants.TARGET_REPOSITORY);
        RepositoryHandle tgtRepoHandle = client.repository(tgtRepoName);
        if(tgtRepoHandle == null || !tgtRepoHandle.exists()){
            throw new PluginMissingEndpointItemException(TARGET_REPOSITORY,tgtRepoName);
        }
    }

    /**
     * Builds "repo/path" when a source repository is given, so "libs" and "com/app.jar" give
     * "libs/com/app.jar". Otherwise sourceFilePath is used as is, because it already starts with
     * the repository.
     */
    private String createCopyArtifactPath(Map<String, String> taskProperties) {
        String srcRepo = taskProperties.get(Constants.SOURCE_REPOSITORY);
        String srcFilePath = taskProperties.get(SOURCE_FILE_PATH);
        String path;

        if (StringUtils.isEmpty(srcRepo)) {
            path = srcFilePath;
        } else {
            path = String.format("%s/%s", srcRepo, srcFilePath);
        }

        return path;
    }

    @Override
    public ExternalTaskResult execute(ExternalTaskInputs taskInputs) {
        ExternalTaskResult output;

        try {
            logger.debug("Executing copy artifact");
            Map<String, String> taskProperties = taskInputs.getTaskProperties();

            Artifactory client = ArtifactoryPluginUtils.createArtifactoryClient(taskInputs.getEndPointProperties());
            validateTask(client, taskProperties);
            // The copy path is rebuilt from the raw task properties, not from the values that
            // validateTask derived; the last argument is null.
            JSONObject restOutput = RESTUtils.executePostRequest(taskInputs, Constants.ARTIFACTORY + Constants.COPY_ARTIFACT_PATH, createCopyArtifactPath(taskInputs.getTaskProperties()), null);
            logger.debug("Artifact copy result: {}", restOutput.toJSONString());
            String message = createDetailedMsg(restOutput);
            output = createResponseForFinished(FINISHED, message);
        } catch (PluginMissingInputException e) {
            logger.error(e.getMessage());
            // An input exception becomes an Invalid Input failure carrying the exception's
            // message.
            output = createResponseForFailure(INVALID_INPUT_ERROR, e.getMessage());
        } catch (PluginMissingEndpointItemException e) {
            logger.error(e.getMessage());
            // The title joins CANNOT_FIND and the item type, for example "Cannot Find Source
            // Repository".
            output = createResponseForFailure(CANNOT_FIND + " " + e.getItemType(), e.getMessage());
        } catch (Exception e) {
            // Everything else, including ArtifactoryCopyItemException from createDetailedMsg,
            // becomes an internal error. Its detail falls back to the cause's message, then to an
            // empty string.
            logger.error("Copy Artifact - " + INTERNAL_PLUGIN_ERROR + ": " + e.getMessage());
            output = createResponseForFailure(INTERNAL_PLUGIN_ERROR, Optional.ofNullable(e.getLocalizedMessage())
                    .orElse(e.getCause() != null ? e.getCause().getLocalizedMessage() : ""));
        }

        return output;
    }

    /**
     *
     * Parse JSON
     * {
     * "messages" :
     *      [
     *          {"level" : "info", "message" : "<1 or more files> 1 files have been copied"}
     *      ]
     * }
     */

    protected String createDetailedMsg(JSONObject response) throws RuntimeException {
        // "[:1]" keeps at most the first entry, so only the first message decides the result. A
        // response without "messages" reads as empty lists, like an empty "messages" array.
        DocumentContext context = JsonPath.parse(response, Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS));
        List<String> message = context.read("$.messages[:1].message");
        List<String> level = context.read("$.messages[:1].level");

        // Both lists must be non-empty. The level is compared case-insensitively, so "INFO"
        // passes, while a first entry with level "error" throws with its own message text.
        if(CollectionUtils.isNotEmpty(message) && CollectionUtils.isNotEmpty(level)){
            if(StringUtils.equalsIgnoreCase(level.get(0),"info")){
                return message.get(0);
            }else{
                throw new ArtifactoryCopyItemException(message.get(0));
            }
        }else{
            // Reached when there are no entries, or when the first entry lacks a message or a
            // level.
            throw new ArtifactoryCopyItemException("Invalid response");
        }
    }

    /**
     * Fetches the item's metadata and discards it; the call serves only to throw when the lookup
     * fails.
     */
    private void checkIfFolderExists(RepositoryHandle repoHandle, String path) throws HttpResponseException{
        repoHandle.file(path).info();
    }
}
