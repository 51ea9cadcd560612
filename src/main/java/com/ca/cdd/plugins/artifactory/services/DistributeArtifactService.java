/*
 * Contract for the distribute task: execute runs it and stop answers a stop request, both
 * returning task results.
 */
package com.ca.cdd.plugins.artifactory.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface DistributeArtifactService {

	ExternalTaskResult execute(ExternalTaskInputs taskInputs);
	ExternalTaskResult stop(ExternalTaskInputs taskInputs);

}
