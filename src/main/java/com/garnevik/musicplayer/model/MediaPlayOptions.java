/*
 * Groups a titled set of MediaCategory entries with one PlayOptions object, several resource
 * strings and a string and int pair. Identity for equals and hashCode rests only on the title,
 * compared without regard to case. So titles such as "Sleep" and "SLEEP" count as equal and hash
 * alike, and toString returns the same title for use as a label.
 */
package com.garnevik.musicplayer.model;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayOptions {
    private String title;
    /**
     * Begins as an empty list so addCategory can append at once; setCategory replaces it, and
     * getCategory returns the stored list rather than a copy.
     */
    private List<MediaCategory> mCategory = new ArrayList<>();
    private PlayOptions mPlayOptions;
    private String resourceBg;
    private String titleResource;
    private String rsMain;
    private String smHash;
    private int smAward;



    public PlayOptions getPlayOptions() {
        return mPlayOptions;
    }

    public void setPlayOptions(PlayOptions mPlayOptions) {
        this.mPlayOptions = mPlayOptions;
    }

    public void addCategory(MediaCategory category){
        this.mCategory.add(category);
    }

    public List<MediaCategory> getCategory() {
        return mCategory;
    }

    public void setCategory(List<MediaCategory> mCategory) {
        this.mCategory = mCategory;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {

        // If the object is compared with itself then return true
        if (o == this) {
            return true;
        }

        if (o instanceof MediaPlayOptions) {
            MediaPlayOptions c = (MediaPlayOptions) o;
            // Compare the data members and return accordingly
            return (title != null && title.equalsIgnoreCase(c.getTitle())) || super.equals(o);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds case per character as equalsIgnoreCase does, so equal titles hash alike.
        int hash = 0;
        // A null title yields 0, the same hash for every untitled instance; changing the title
        // after the object is placed in a hash-based set or map changes its hash.
        if (title != null) {
            for (char ch : title.toCharArray()) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(ch));
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        // Returns null when no title has been set.
        return title;
    }

    public String getResourceBg() {
        return resourceBg;
    }

    public void setResourceBg(String resource) {
        this.resourceBg = resource;
    }

    public String getTitleResource() {
        return titleResource;
    }

    public void setTitleResource(String title_resource) {
        this.titleResource = title_resource;
    }

    public String getSmHash() {
        return smHash;
    }

    public void setSmHash(String smHash) {
        this.smHash = smHash;
    }

    public int getSmAward() {
        return smAward;
    }

    public void setSmAward(int smAward) {
        this.smAward = smAward;
    }

    public String getRsMain() {
        return rsMain;
    }

    public void setRsMain(String rsMain) {
        this.rsMain = rsMain;
    }
}
