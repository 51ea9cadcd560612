package com.ca.rp.plugins.dto.model;

/**
 * Stand-in for the release server's plug-in data object (stubs/): whether the connection worked, and
 * why not when it did not.
 */
public class ConnectivityResult {
    private final boolean success;
    private final String message;

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
