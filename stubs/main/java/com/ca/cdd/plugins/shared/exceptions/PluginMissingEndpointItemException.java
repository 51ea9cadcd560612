package com.ca.cdd.plugins.shared.exceptions;

/**
 * Stand-in for the plug-in maker's shared helpers (stubs/): an item that the task names, such as a
 * repository or a path, is not on the endpoint.
 */
public class PluginMissingEndpointItemException extends RuntimeException {
    private final String itemType;

    public PluginMissingEndpointItemException(String itemType, String itemName) {
        super(String.format("%s '%s' was not found", itemType, itemName));
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }
}
