package com.ca.cdd.plugins.shared.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

/**
 * Stand-in for the plug-in maker's shared helpers (stubs/).
 */
public class UrlUtils {

    /**
     * registry + requestPath + "/" + extension, with the query parameters encoded; none when the map
     * is null.
     */
    public static URI buildUri(String registry, String requestPath, String extension, Map<String, String> queryParams)
            throws URISyntaxException {
        URIBuilder builder = new URIBuilder(registry + requestPath + "/" + extension);
        if (queryParams != null) {
            queryParams.forEach(builder::addParameter);
        }
        return builder.build();
    }
}
