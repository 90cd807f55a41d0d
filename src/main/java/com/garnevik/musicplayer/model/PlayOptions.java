/*
 * Carries two independent playback switches, repeat and skip, each false until set and read back
 * unchanged.
 */
package com.garnevik.musicplayer.model;

public class PlayOptions {
    private boolean repeat;
    private boolean skip;

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }
}
