package com.ca.rp.plugins.dto.model;

import java.util.List;

/**
 * Stand-in for the release server's plug-in data object (stubs/): the values offered in a picker and
 * their count.
 */
public class DynamicValuesOutput {
    private final List<SerializablePair> values;
    private final int totalCount;

    public DynamicValuesOutput(List<SerializablePair> values, int totalCount) {
        this.values = values;
        this.totalCount = totalCount;
    }

    public List<SerializablePair> getValues() {
        return values;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
