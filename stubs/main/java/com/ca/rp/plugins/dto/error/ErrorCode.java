package com.ca.rp.plugins.dto.error;

/**
 * Stand-in for the release server's plug-in error codes (stubs/).
 */
public enum ErrorCode {
    UNEXPECTED
}
