/*
 * Contract for listing source repositories, given the input, a filter string and a result cap.
 */
package com.ca.cdd.plugins.artifactory.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

public interface DynamicValuesService {
	DynamicValuesOutput getSourceRepositories(final DynamicValuesInput dynamicValuesInput, final String filter,
			final int maxResult);

}
