package com.ca.cdd.plugins.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in for the plug-in maker's shared helpers (stubs/).
 */
public class JsonUtils {

    /**
     * Reads a UTF-8 JSON object. A body that is not JSON, or not an object, is an IOException.
     */
    public static JSONObject jsonObjectFromInputStream(InputStream inputStream) throws IOException {
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            return (JSONObject) new JSONParser().parse(reader);
        } catch (ParseException | ClassCastException e) {
            throw new IOException("Response is not a JSON object: " + e, e);
        }
    }
}
