package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * Stand-in for the release server's plug-in data object (stubs/): how a task call ended (FINISHED,
 * FAILURE or STOPPED), with the status and detailed message it was given.
 */
public class ExternalTaskResult {
    private final String result;
    private final String status;
    private final String detailedMessage;
    private final Float progress;
    private final Map<String, Object> executionContext;

    private ExternalTaskResult(String result, String status, String detailedMessage, Float progress,
                               Map<String, Object> executionContext) {
        this.result = result;
        this.status = status;
        this.detailedMessage = detailedMessage;
        this.progress = progress;
        this.executionContext = executionContext;
    }

    public static ExternalTaskResult createResponseForFinished(String status, String detailedMessage) {
        return new ExternalTaskResult("FINISHED", status, detailedMessage, null, null);
    }

    public static ExternalTaskResult createResponseForFailure(String status, String detailedMessage) {
        return createResponseForFailure(status, detailedMessage, null);
    }

    public static ExternalTaskResult createResponseForFailure(String status, String detailedMessage,
                                                              Map<String, Object> executionContext) {
        return new ExternalTaskResult("FAILURE", status, detailedMessage, null, executionContext);
    }

    public static ExternalTaskResult createResponseForStopped(float progress, String status, String detailedMessage,
                                                              Map<String, Object> executionContext) {
        return new ExternalTaskResult("STOPPED", status, detailedMessage, progress, executionContext);
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public Float getProgress() {
        return progress;
    }

    public Map<String, Object> getExecutionContext() {
        return executionContext;
    }
}
