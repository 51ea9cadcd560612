/*
 * Static helpers around the Artifactory Java client. They build an authenticated client from
 * endpoint properties and issue JSON REST calls through it, including pattern search.
 * createArtifactoryClient checks registry, username and password, then picks the base URL in
 * buildApiURL. The base URL depends on whether the registry contains ".jfrog.io". searchByPattern
 * is built on executeGetRequest and turns any failure into InvalidInputException.
 */
package com.ca.cdd.plugins.artifactory.utils;

import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.ArtifactoryClientBuilder;
import org.jfrog.artifactory.client.ArtifactoryRequest;
import org.jfrog.artifactory.client.ArtifactoryResponse;
import org.jfrog.artifactory.client.impl.ArtifactoryRequestImpl;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtifactoryPluginUtils {
    private static final Logger logger = LoggerFactory.getLogger(ArtifactoryPluginUtils.class);
    /**
     * When this marker appears anywhere in the registry value, buildApiURL uses the hosted URL
     * form instead of appending "/artifactory".
     */
    private static final String JFROG_IO = ".jfrog.io";

    /**
     * Execute a POST request to an API
     *
     * @param client            Instance of the Artifactory client already logged in
     * @param apiUrl            API URL to call
     * @param payloadProperties it is the JSON body of the payload that is sent to the API.
     * @return the object returned from the POST request
     * @throws IOException
     */
    public static Object executePostRequest(Artifactory client, String apiUrl, Map<String, Object> payloadProperties) throws IOException {
        // The response from restCall is returned as is, without checking its status or parsing it.
        String jsonText = JSONValue.toJSONString(payloadProperties);
        ArtifactoryRequest request = new ArtifactoryRequestImpl()
                .apiUrl(RESTUtils.normalizeApiString(apiUrl))
                .method(ArtifactoryRequest.Method.POST)
                .requestType(ArtifactoryRequest.ContentType.JSON)
                .responseType(ArtifactoryRequest.ContentType.JSON)
                .requestBody(new StringEntity(jsonText, ContentType.APPLICATION_JSON));

        return client.restCall(request);
    }

    /**
     * A success response is parsed into tClass. Any other response raises a RuntimeException
     * carrying the raw body as its message.
     */
    public static <T> T executeGetRequest(Artifactory client, String apiUrl, Map<String, String> queryParams, Class<T> tClass) throws IOException {
        ArtifactoryRequest request = new ArtifactoryRequestImpl()
                .apiUrl(RESTUtils.normalizeApiString(apiUrl))
                .method(ArtifactoryRequest.Method.GET)
                .responseType(ArtifactoryRequest.ContentType.JSON)
                .setQueryParams(queryParams);

        ArtifactoryResponse artifactoryResponse = client.restCall(request);
        if (artifactoryResponse.isSuccessResponse()) {
            return artifactoryResponse.parseBody(tClass);
        }
        throw new RuntimeException(artifactoryResponse.getRawBody());
    }

    /**
     * A null or empty registry, username or password fails. The map itself must not be null.
     */
    public static void validateEndpoint(Map<String, String> endpoint) throws InvalidInputException {
        if (StringUtils.isEmpty(endpoint.get("registry")) ||
                StringUtils.isEmpty(endpoint.get("username")) ||
                StringUtils.isEmpty(endpoint.get("password"))) {

            throw new InvalidInputException("Endpoint is missing mandatory parameters");
        }
    }

    public static List<String> searchByPattern(Artifactory client, String repoName, String itemPattern) throws InvalidInputException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("pattern", String.format("%s:%s", repoName, itemPattern));
        try {
            Map<String, Object> foundItems = executeGetRequest(client, "/api/search/pattern", queryParams, Map.class);
            logger.debug("Found items: {}", foundItems.toString());
            List<?> files = (List<?>) foundItems.get("files");
            List<String> outList;
            if (null == files) {
                outList = Collections.emptyList();
            } else {
                outList = files.stream()
                        .map(Object::toString)
                        .collect(Collectors.toList());
            }
            return outList;
        } catch (Exception e) {
            String msg = String.format("Failed searching for: '%s' with  '%s' repository. Error: %s", itemPattern, repoName, e.getLocalizedMessage());
            throw new InvalidInputException(msg);
        }
    }

    /**
     * The returned client is AutoCloseable, and closing it is the caller's job, as
     * DynamicValuesServiceImpl does with try-with-resources.
     */
    public static Artifactory createArtifactoryClient(final Map<String, String> endpointProperties) throws InvalidInputException {
        validateEndpoint(endpointProperties);
        String url = buildApiURL(endpointProperties);
        return ArtifactoryClientBuilder.create()
                .setUrl(url)
                .setUsername(endpointProperties.get("username"))
                .setPassword(endpointProperties.get("password"))
                .build();
    }

    private static String buildApiURL(Map<String, String> endpointProperties) {
        String registry = endpointProperties.get("registry");
        String suffix;
        if (isArtifactorySaaS(registry)){
            suffix = extractServerName(registry);
        } else {
            suffix = "/artifactory";
        }
        return String.format("%s%s", registry, suffix);
    }

    /**
     * Only called after isArtifactorySaaS has matched, so the ".jfrog.io" index is never -1. A
     * missing "://" is rejected before substring can run with a -1 start.
     */
    private static String extractServerName(String registry) {
        final int serverEndIndex = registry.indexOf(JFROG_IO);
        final int serverStartIndex = registry.indexOf("://");
        if(serverStartIndex == -1){
            throw new InvalidInputException("Invalid registry provided. Please make sure registry starts with \"http://\" or \"https://\"");
        }
        return registry.substring(serverStartIndex, serverEndIndex);
    }

    /**
     * Plain case-sensitive substring test anywhere in the value, including its path.
     */
    private static boolean isArtifactorySaaS(String registry) {
        return registry.contains(JFROG_IO);
    }
}
