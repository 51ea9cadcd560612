/*
 * Turns any InvalidInputException that reaches JAX-RS into an HTTP 400 response: it logs the
 * exception, then sends a plugin error body with code UNEXPECTED and the exception's localized
 * message. @Provider lets the runtime discover this mapper.
 */
package com.ca.cdd.plugins.artifactory.exceptions;

import com.ca.rp.plugins.dto.error.ErrorCode;
import com.ca.rp.plugins.dto.error.PluginErrorDto;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class InvalidInputExceptionHandler implements ExceptionMapper<InvalidInputException> {
	private static final Logger logger = LoggerFactory.getLogger(InvalidInputExceptionHandler.class);

	@Override
	public Response toResponse(InvalidInputException exception) {

		logger.error("Invalid Input Exception threw: {}", exception);
		PluginErrorDto errorDto = new PluginErrorDto(ErrorCode.UNEXPECTED, exception.getLocalizedMessage());
		return Response.status(Response.Status.BAD_REQUEST).entity(errorDto).build();
	}
}
