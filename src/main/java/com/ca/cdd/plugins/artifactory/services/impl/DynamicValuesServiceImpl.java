/*
 * Supplies picker values by listing Artifactory repository keys that match an optional
 * case-insensitive substring, up to a result cap. getSourceRepositories calls retrieveRepos to
 * fetch local, remote and virtual repositories with a short-lived client. It then filters the keys
 * with the regex from getRegexFilter and truncates them to the limit from getMaxResults.
 */
package com.ca.cdd.plugins.artifactory.services.impl;

import com.ca.cdd.plugins.artifactory.exceptions.InvalidInputException;
import com.ca.cdd.plugins.artifactory.services.DynamicValuesService;
import com.ca.cdd.plugins.artifactory.utils.ArtifactoryPluginUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.Repositories;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.jfrog.artifactory.client.model.impl.RepositoryTypeImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {
    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);
    /**
     * Used whenever the caller passes zero or a negative maximum.
     */
    private static final int DEFAULT_MAX_RESULTS = 10;

    /**
     * Example: the filter "lib" becomes "(?i).*lib.*", which matches "Libs-Release". The filter is
     * inserted as is, so characters such as '.' or '*' act as regex syntax. A null or empty filter
     * matches every key.
     */
    private String getRegexFilter(String filter) {
        return (StringUtils.isEmpty(filter)) ? ".*" : String.format("(?i).*%s.*", filter);
    }

    private int getMaxResults(int inputMaxResults) {
        return inputMaxResults <= 0 ? DEFAULT_MAX_RESULTS : inputMaxResults;
    }

    /**
     * The list keeps the order local, then remote, then virtual, and the output follows that
     * order. try-with-resources closes the client. Client creation is inside the try, so missing
     * endpoint values are also reported in the wrapped message, which names the registry and the
     * username.
     */
    private List<LightweightRepository> retrieveRepos(Map<String, String> endpointProperties) {
        List<LightweightRepository> repos = new ArrayList<>();
        try (Artifactory client = ArtifactoryPluginUtils.createArtifactoryClient(endpointProperties)) {
            Repositories allRepos = client.repositories();
            repos.addAll(allRepos.list(RepositoryTypeImpl.LOCAL));
            repos.addAll(allRepos.list(RepositoryTypeImpl.REMOTE));
            repos.addAll(allRepos.list(RepositoryTypeImpl.VIRTUAL));
            return repos;
        } catch (Exception e) {
            String message = String.format("Failed retrieving repositories from '%s' with user '%s'. Reason: %s",
                    endpointProperties.get("registry"), endpointProperties.get("username"), e.getLocalizedMessage());
            logger.error(message, e);
            throw new InvalidInputException(message);
        }

    }

    @Override
    public DynamicValuesOutput getSourceRepositories(final DynamicValuesInput dynamicValuesInput, final String filter,
                                                     final int maxResult) {
        List<LightweightRepository> repos = retrieveRepos(dynamicValuesInput.getEndPointProperties());
        // The guard skips iterating the list when debug logging is off.
        if (logger.isDebugEnabled()) {
            repos.forEach(repo -> logger.debug("Repository({}): {}", repo.getKey(), repo.getDescription()));
        }
        final int actualMaxResult = getMaxResults(maxResult);
        final String regexFilter = getRegexFilter(filter);
        // Filtering happens before limit, so the cap counts only matching keys. Every pair gets id
        // 0, and the reported total is the size of the truncated list, not the number of matches.
        final List<SerializablePair> outputList = repos.stream()
                .filter(repo -> repo.getKey().matches(regexFilter))
                .map(repo -> new SerializablePair(0L, repo.getKey()))
                .limit(actualMaxResult)
                .collect(Collectors.toList());
        return new DynamicValuesOutput(outputList, outputList.size());
    }
}
