/*
 * Unchecked exception thrown when a copy reply cannot be accepted.
 */
package com.ca.cdd.plugins.artifactory.exceptions;

public class ArtifactoryCopyItemException extends RuntimeException {
    public ArtifactoryCopyItemException(String message) {
        super(message);
    }
}
