/*
 * Holds one playable length of a category: its titles, entrainment preset, length in minutes, the
 * finish-first and repeat flags, and its ordered tracks.
 */
package com.garnevik.musicplayer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One playable length of a category: its entrainment preset, length in minutes and track list.
 */
public class PlayDurations {
    private String title;
    private String titleResource;
    private String entrainment;
    private int duration;
    private boolean finishFirst;
    private boolean repeat;
    /**
     * The list starts empty and has no setter, so it is never null. addTracks appends in call
     * order and does not check for duplicates.
     */
    private List<Track> mTracks = new ArrayList<>();

    public void addTracks(Track track) {
        this.mTracks.add(track);
    }

    /**
     * Returns the live list.
     */
    public List<Track> getTracks() {
        return mTracks;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleResource() {
        return titleResource;
    }

    public void setTitleResource(String titleResource) {
        this.titleResource = titleResource;
    }

    public String getEntrainment() {
        return entrainment;
    }

    public void setEntrainment(String entrainment) {
        this.entrainment = entrainment;
    }

    /**
     * In minutes.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFinishFirst() {
        return finishFirst;
    }

    public void setFinishFirst(boolean finishFirst) {
        this.finishFirst = finishFirst;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
