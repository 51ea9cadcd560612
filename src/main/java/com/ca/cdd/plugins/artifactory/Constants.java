/*
 * Collects the plugin's shared strings: status and failure titles put into task results,
 * user-facing error texts, keys for endpoint properties, task properties and dynamic-value query
 * parameters, and REST path fragments that are concatenated into request URLs.
 */
package com.ca.cdd.plugins.artifactory;

public class Constants {

    //STATUSES
    public static final String INTERNAL_PLUGIN_ERROR = "Internal Plug-in Error";
    public static final String INVALID_INPUT_ERROR = "Invalid Input";

    public static final String STOPPED = "Stopped";
    public static final String FINISHED = "Finished";
    public static final String STOP_DETAILED_STATUS = "Scan may still be running";

    //EXCEPTION MESSAGES
    public static final String INVALID_ENDPOINT = "Endpoint is missing mandatory parameters";
    public static final String INVALID_REGISTRY = "Invalid registry provided. Please make sure registry starts with \"http://\" or \"https://\"";
    public static final String INVALID_TASK = "Endpoint is missing mandatory parameters";
    public static final String INVALID_COPY_TASK = "Task is missing mandatory parameters";
    public static final String CONNECTIVITY_TEST_AUTH = "Invalid user name or password provided.";
    /**
     * Format template; ConnectivityServiceImpl fills %s with the UnknownHostException's localized
     * message.
     */
    public static final String CONNECTIVITY_TEST_UNKNOWN_HOST = "%s is unknown. Please check your registry settings";
    /**
     * Joined with a space and an item-type label into failure titles such as "Cannot Find Target
     * Repository".
     */
    public static final String CANNOT_FIND = "Cannot Find";

    //DYNAMIC VALUES VARS
    public static final String FILTER_KEY = "filter";
    public static final String MAX_RESULTS = "max_results";

    //ENDPOINT VARS

    public static final String REGISTRY = "registry";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    //TASK VARS

    public static final String SOURCE_REPOSITORY = "sourceRepository";
    public static final String IMAGE = "image";
    public static final String TAG = "tag";
    public static final String TARGET_REPOSITORY = "targetRepository";
    public static final String SOURCE_FILE_PATH = "sourceFilePath";
    public static final String TARGET_FILE_PATH = "targetFilePath";
    public static final String TO = "to";
    public static final String DRY = "dry";

    //HTTP RELATED
    public static final String SLASH = "/";
    public static final String PUBLISH = "publish";
    public static final String OVERRIDE_EXISTING_FILES = "overrideExistingFiles";
    public static final String ASYNC = "async";
    public static final String TARGET_REPO = "targetRepo";
    public static final String PACKAGES_REPO_PATHS = "packagesRepoPaths";
    public static final String DRY_RUN = "dryRun";
    /**
     * Concatenated with COPY_ARTIFACT_PATH into "/artifactory/api/copy".
     */
    public static final String ARTIFACTORY = "/artifactory";
    public static final String SEARCH_PATTERN = "/api/search/pattern";
    public static final String DISTRIBUTE_ARTIFACT_PATH = "/api/distribute";
    /**
     * Appended with no separator to the security API path that the client reports.
     */
    public static final String SECURITY_APIKEY = "apiKey";
    public static final String COPY_ARTIFACT_PATH = "/api/copy";
}
