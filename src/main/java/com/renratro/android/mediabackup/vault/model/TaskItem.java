/*
 * Immutable value holder for one task entry. It carries its title and message, a call-to-action
 * URL and label, a state code with a state message, a drawable resource, a float sort key, and
 * loaded and visited flags. The constructor sets everything once, and the getters only expose it.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.DrawableRes;

public class TaskItem {
    private final String id;
    private final boolean isLoaded;
    private final int state;
    private final String title;
    private final String message;
    private final String ctaUrl;
    private final String ctaMessage;
    private final String stateMessage;
    @DrawableRes
    private final int imageId;
    private final float sortOrder;
    private final boolean isVisited;

    /**
     * url and urlMsg become ctaUrl and ctaMessage; state comes after them in the parameter list,
     * so callers must keep this order rather than the field order.
     */
    public TaskItem(String id, String title, String message, String url, String urlMsg,
                    int state, String stateMessage, @DrawableRes int imageId,
                    boolean isLoaded, float sortOrder, boolean isVisited) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.ctaUrl = url;
        this.ctaMessage = urlMsg;
        this.stateMessage = stateMessage;
        this.state = state;
        this.imageId = imageId;
        this.isLoaded = isLoaded;
        this.sortOrder = sortOrder;
        this.isVisited = isVisited;
    }

    public String getCtaMessage() {
        return ctaMessage;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public String getId() {
        return id;
    }

    @DrawableRes
    public int getImageId() {
        return imageId;
    }

    public String getMessage() {
        return message;
    }

    public float getSortOrder() {
        return sortOrder;
    }

    public int getState() {
        return state;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isVisited() {
        return isVisited;
    }

    @Override
    public String toString() {
        // Prints only id, isLoaded and state, so items that differ in other fields can log
        // identically.
        return "[id=" + id + ", isLoaded: " + isLoaded + ", state: " + state + "]";
    }
}
