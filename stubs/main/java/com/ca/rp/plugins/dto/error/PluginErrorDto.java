package com.ca.rp.plugins.dto.error;

/**
 * Stand-in for the release server's plug-in error body (stubs/).
 */
public class PluginErrorDto {
    private final ErrorCode errorCode;
    private final String message;

    public PluginErrorDto(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
