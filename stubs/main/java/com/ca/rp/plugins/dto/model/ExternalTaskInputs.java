package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * Stand-in for the release server's plug-in data object (stubs/): the body of a task call.
 */
public class ExternalTaskInputs {
    private Map<String, String> taskProperties;
    private Map<String, String> endPointProperties;
    private Map<String, Object> executionContext;

    public Map<String, String> getTaskProperties() {
        return taskProperties;
    }

    public void setTaskProperties(Map<String, String> taskProperties) {
        this.taskProperties = taskProperties;
    }

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, Object> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, Object> executionContext) {
        this.executionContext = executionContext;
    }
}
