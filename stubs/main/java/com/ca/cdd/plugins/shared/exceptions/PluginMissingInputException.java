package com.ca.cdd.plugins.shared.exceptions;

/**
 * Stand-in for the plug-in maker's shared helpers (stubs/): mandatory task properties are missing.
 */
public class PluginMissingInputException extends RuntimeException {
    public PluginMissingInputException(String message) {
        super(message);
    }
}
