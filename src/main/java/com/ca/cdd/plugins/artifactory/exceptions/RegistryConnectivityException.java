/*
 * Checked exception carrying a message about a registry connectivity failure.
 */
package com.ca.cdd.plugins.artifactory.exceptions;

public class RegistryConnectivityException extends Exception {

    public RegistryConnectivityException(String message) {
        super(message);
    }
}
