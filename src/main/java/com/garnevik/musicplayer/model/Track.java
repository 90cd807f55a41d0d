/*
 * Describes one playable track by name, resource string and transition string, with integer
 * repeat, play count and duration fields that all start at zero and are stored as given.
 */
package com.garnevik.musicplayer.model;

public class Track {
    private String trackName;
    private String resource;
    private String transition;
    private int repeat = 0;
    private int playCount = 0;
    private int duration = 0;

    /**
     * Adds one to playCount per call, so three calls on a fresh track give 3; setPlayCount
     * overwrites the tally directly.
     */
    public void hitPlay() {
        this.playCount ++;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
