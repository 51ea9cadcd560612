package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the plug-in maker's shared helpers (stubs/).
 */
public class PropertiesValidator {

    /**
     * Throws naming every listed property that is absent or null. An empty value passes.
     */
    public static void validateMissingProperties(Map<String, String> properties, String... names) {
        String missing = Arrays.stream(names)
                .filter(name -> properties == null || properties.get(name) == null)
                .collect(Collectors.joining(", "));
        if (!missing.isEmpty()) {
            throw new PluginMissingInputException("Missing mandatory properties: " + missing);
        }
    }
}
