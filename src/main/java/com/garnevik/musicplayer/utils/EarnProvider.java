/*
 * Holds an earn offer's name, details text, icon resource id and which of the two provider kinds
 * it is. OptionChooser.setEarnProvider copies its details and icon into a chooser row.
 */
package com.garnevik.musicplayer.utils;

/**
 * An offer wall through which tokens can be earned.
 */
public class EarnProvider {
    public enum TYPE {
        ADSCEND,
        TAPJOY
    }

    private String name;
    private String details;
    private TYPE type;
    private int resourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
