package com.ca.rp.plugins.dto.model;

/**
 * Stand-in for the release server's plug-in data object (stubs/): one value offered in a picker.
 */
public class SerializablePair {
    private final long id;
    private final String value;

    public SerializablePair(long id, String value) {
        this.id = id;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
