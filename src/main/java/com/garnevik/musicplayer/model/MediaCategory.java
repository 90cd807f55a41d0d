/*
 * Holds one category's display data: a title, resource strings for title, subhead, background and
 * playback, a numeric id and amount, a sort order, a description, and an ordered list of
 * PlayDurations. Durations can be appended one at a time or the whole list swapped. The getter
 * hands back the live list, so callers that change it change this object.
 */
package com.garnevik.musicplayer.model;

import java.util.ArrayList;
import java.util.List;

public class MediaCategory {
    private String title;
    /**
     * Starts empty so addDuration works without a prior setDurations; after setDurations(null),
     * addDuration would throw NullPointerException.
     */
    private List<PlayDurations> mDurations = new ArrayList<>();
    private String titleResource;
    private String subHeadResource;
    private String resourceBg;
    private String vPlayBackResource;
    private int catid;
    private int amount;
    private String sortOrder;
    private String description;

    /**
     * Never returns null: a title that was never set, or was set to null, reads back as an empty
     * string, while the other getters return whatever was stored, null included.
     */
    public String getTitle() {
        return title==null? "" :title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void addDuration(PlayDurations duration){
        this.mDurations.add(duration);
    }

    public List<PlayDurations> getDurations() {
        return mDurations;
    }

    public void setDurations(List<PlayDurations> mDurations) {
        this.mDurations = mDurations;
    }

    public String getTitleResource() {
        return titleResource;
    }

    public void setTitleResource(String titleResource) {
        this.titleResource = titleResource;
    }

    public String getSubHeadResource() {
        return subHeadResource;
    }

    public void setSubHeadResource(String subHeadResource) {
        this.subHeadResource = subHeadResource;
    }

    public String getResourceBg() {
        return resourceBg;
    }

    public void setResourceBg(String resourceBg) {
        this.resourceBg = resourceBg;
    }

    public String getvPlayBackResource() {
        return vPlayBackResource;
    }

    public void setvPlayBackResource(String vPlayBackResource) {
        this.vPlayBackResource = vPlayBackResource;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
