/*
 * Tests an endpoint by validating its properties, building a client from them and sending a GET
 * for the security API key resource; a request that completes counts as success. Failures become
 * negative results. HTTP 401, or any other exception whose message contains "401", gives the fixed
 * credentials text. An unresolved host gives the unknown-host text, and everything else passes its
 * own message through.
 */
package com.ca.cdd.plugins.artifactory.services.impl;

import com.ca.cdd.plugins.artifactory.Constants;
import com.ca.cdd.plugins.artifactory.services.ConnectivityService;
import com.ca.cdd.plugins.artifactory.utils.ArtifactoryPluginUtils;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.jfrog.artifactory.client.Artifactory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

    private static final Logger logger = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

    @Override
    public ConnectivityResult testConnectivity(final Map<String, String> endpointProperties) {

        ConnectivityResult result;

        try {
            ArtifactoryPluginUtils.validateEndpoint(endpointProperties);
            testArtifactoryConsoleConnectivity(endpointProperties);
            // Success carries no message.
            result = new ConnectivityResult(true, null);

        } catch (HttpResponseException e) {

            // Only 401 is singled out; other statuses, such as 403 or 404, report the exception's
            // own text.
            switch (e.getStatusCode()) {
                case HttpStatus.SC_UNAUTHORIZED:
                    result = new ConnectivityResult(false, Constants.CONNECTIVITY_TEST_AUTH);
                    break;
                default:
                    // When the exception has no message, this falls back to the cause's message,
                    // then to "Unknown exception".
                    String msg = Optional.ofNullable(e.getLocalizedMessage())
                            .orElse(e.getCause() != null ? e.getCause().getLocalizedMessage() : "Unknown exception");
                    logger.error(msg, e);
                    result = new ConnectivityResult(false, msg);
                    break;
            }
        } catch (UnknownHostException e) {
            // Example: a message of "myhost" becomes "myhost is unknown. Please check your
            // registry settings".
            String msg = String.format(Constants.CONNECTIVITY_TEST_UNKNOWN_HOST, e.getLocalizedMessage());
            logger.error(msg, e);
            result = new ConnectivityResult(false, msg);
        } catch (Exception e) {
            String msg = Optional.ofNullable(e.getLocalizedMessage())
                    .orElse(e.getCause() != null ? e.getCause().getLocalizedMessage() : "Unknown exception");
            logger.error(msg,e);
            // Covers client errors that are not HttpResponseException but still mention the
            // status; the match is a plain substring test anywhere in the text.
            if (isUnauthorized(msg)) {
                return new ConnectivityResult(false, Constants.CONNECTIVITY_TEST_AUTH);
            }
            result = new ConnectivityResult(false, msg);
        }

        return result;
    }

    private boolean isUnauthorized(final String msg) {
        return msg.contains("401");
    }

    /**
     * Testing Artifactory console api by asking for an API key
     */

    private void testArtifactoryConsoleConnectivity(final Map<String, String> endpointProperties) throws Exception {
        logger.debug("Executing Artifactory connectivity test");
        Artifactory client = ArtifactoryPluginUtils.createArtifactoryClient(endpointProperties);
        String securityApiKey = String.format("%s%s",client.security().getSecurityApi(), Constants.SECURITY_APIKEY);
        // The parsed JSON is discarded; only whether the request throws decides the outcome.
        ArtifactoryPluginUtils.executeGetRequest(client,securityApiKey, Collections.emptyMap(),JSONObject.class);

    }
}
