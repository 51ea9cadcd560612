/*
 * Unchecked exception that signals invalid input through its message alone.
 */
package com.ca.cdd.plugins.artifactory.exceptions;

public class InvalidInputException extends RuntimeException {

	public InvalidInputException(String message) {
		super(message);
	}
}
