/*
 * Sends authenticated JSON POST requests to the registry with Apache HttpClient and basic
 * authentication, separately from the Artifactory client object. executePostRequest builds the URI
 * from the endpoint's registry, a request path and a normalized extension, and adds query
 * parameters only for the copy path. It then sends the request, maps the status code to exceptions
 * and parses the body as JSON. The private helpers supply strict parameter lookup, the encoded
 * auth header, status checking and the derivation of the copy target.
 */
package com.ca.cdd.plugins.artifactory.utils;

import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.cdd.plugins.shared.utils.UrlUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTUtils {
    private static final Logger logger = LoggerFactory.getLogger(RESTUtils.class);

    /**
     * Removes at most one leading slash: "/api/distribute" becomes "api/distribute", and "//x"
     * becomes "/x". ArtifactoryPluginUtils uses it too.
     */
    static String normalizeApiString(String original) {
        return original.startsWith("/") ? original.substring(1) : original;
    }

    /**
     * A null map and a missing key both raise IllegalArgumentException. Empty strings are returned
     * unchanged.
     */
    private static String getItem(Map<String, String> map, String name) {
        if (map == null) {
            throw new IllegalArgumentException("Missing parameter" + name);
        }

        String item = map.get(name);

        if (item == null) {
            throw new IllegalArgumentException("Missing parameter" + name);
        }

        return item;
    }

    /**
     * A 401 becomes AuthenticationException and a 409 is accepted like a 200. Any other code,
     * including other 2xx codes, raises CommunicationException with the status and reason phrase.
     */
    private static void validateResponseCodeIsOk(HttpResponse response) throws CommunicationException, AuthenticationException {
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if (responseStatusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new AuthenticationException("Unauthorized, please check your API Key");
        } else if (responseStatusCode == HttpStatus.SC_CONFLICT) {
            return;
        } else if (responseStatusCode != HttpStatus.SC_OK) {
            throw new CommunicationException("Failed to communicate with server [http status " +
                    responseStatusCode + " " + response.getStatusLine().getReasonPhrase() + "]");
        }
    }

    public static JSONObject executePostRequest(ExternalTaskInputs taskInputs, String requestPath, String extension, HttpEntity jsonEntity) throws URISyntaxException, IOException, CommunicationException, AuthenticationException {
        Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();
        Map<String, String> urlParams = null;
        HttpResponse response = null;
        CloseableHttpClient client = null;
        // urlParams stays null for every path except the exact copy path, compared without regard
        // to case.
        if ("/artifactory/api/copy".equalsIgnoreCase(requestPath)) {
            urlParams = setUrlParamsForCopyArtifactory(taskProperties);
        }
        // A missing registry throws here, before any header is built or any network call is made.
        URI uri = UrlUtils.buildUri(getItem(endPointProperties, "registry"), requestPath, normalizeApiString(extension), urlParams);
        logger.debug("uri = [{}]", uri);
        HttpPost httpPost = new HttpPost(uri);
        String encoded = getAuthHeaderString(endPointProperties);
        httpPost.setHeader("Authorization", "Basic " + encoded);
        httpPost.addHeader("Content-Type", "application/json");
        // With a null entity the POST is sent with no body.
        if (jsonEntity != null) {
            httpPost.setEntity(jsonEntity);
        }
        // The body is parsed before the finally block closes the client, and the client is closed
        // even when the status check or the parsing throws. On a 409 the body is still parsed as
        // JSON.
        try {
            client = HttpClientBuilder.create().build();
            response = client.execute(httpPost);
            validateResponseCodeIsOk(response);
            return JsonUtils.jsonObjectFromInputStream(response.getEntity().getContent());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Worked example with no targetFilePath and no sourceRepository: sourceFilePath
     * "repo/dir/file.txt" gives the names [file.txt, dir, repo]. Removing the last one drops
     * "repo", and reversing gives "dir/file.txt". With targetRepository "target", "to" is
     * "target/dir/file.txt". When sourceRepository is set, sourceFilePath is used whole. A given
     * targetFilePath is used as is.
     */
    private static Map<String, String> setUrlParamsForCopyArtifactory(Map<String, String> taskProperties) {
        Map<String, String> urlParams = new HashMap<>();
        String srcPath = taskProperties.get("sourceFilePath");
        String targetFilePath = taskProperties.get("targetFilePath");
        if (StringUtils.isEmpty(targetFilePath)) {
            String repoName = taskProperties.get("sourceRepository");
            if (StringUtils.isEmpty(repoName)) {
                Path tmpPath = Paths.get(srcPath);
                List<String> tmpList = new ArrayList<>();
                while (null != tmpPath && null != tmpPath.getFileName()) {
                    tmpList.add("" + tmpPath.getFileName());
                    tmpPath = tmpPath.getParent();
                }
                int repoIndex = tmpList.size() - 1;
                tmpList.remove(repoIndex);
                Collections.reverse(tmpList);
                srcPath = tmpList.stream().collect(Collectors.joining("/"));
            }
            targetFilePath = srcPath;
        }
        String targetPath = taskProperties.get("targetRepository") + "/" + targetFilePath;
        urlParams.put("to", targetPath);
        // dry is "1" only for "true" in any letter case. Null or any other value gives "0".
        urlParams.put("dry", dryRunValue(taskProperties.get("dryRun")));
        return urlParams;
    }

    /**
     * Builds the Basic credential as the Base64 form of the UTF-8 bytes of "username:password".
     * Both values must be present.
     */
    private static String getAuthHeaderString(Map<String, String> endPointProperties) {
        String username = getItem(endPointProperties, "username");
        String password = getItem(endPointProperties, "password");
        byte[] credentials = (username + ':' + password).getBytes(StandardCharsets.UTF_8);
        return new String(Base64.encodeBase64(credentials), StandardCharsets.UTF_8);
    }

    private static String dryRunValue(String dryRunFlag) {
        return Boolean.TRUE.toString().equalsIgnoreCase(dryRunFlag) ? "1" : "0";
    }
}
