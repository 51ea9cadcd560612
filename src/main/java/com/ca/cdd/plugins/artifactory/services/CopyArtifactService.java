/*
 * Contract for running the copy task from task inputs and reporting its result.
 */
package com.ca.cdd.plugins.artifactory.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface CopyArtifactService {
    ExternalTaskResult execute(ExternalTaskInputs taskInputs);
}
