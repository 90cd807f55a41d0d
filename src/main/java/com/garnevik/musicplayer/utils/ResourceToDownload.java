/*
 * Describes one queued file: its name, the option and row it serves, and its last reported status
 * and progress. MusicCategoryActivity reads the option and row to find the list row to update, and
 * equality by file name lets a queue recognise the same file.
 */
package com.garnevik.musicplayer.utils;

/**
 * One file to fetch for the category row rowPos of option optionPos. Two items are equal when they
 * name the same file.
 */
public class ResourceToDownload {
    public enum STATUS {
        COMPLETED,
        PROGRESS,
        FAILURE
    }

    private String resName;
    private int optionPos;
    /**
     * Defaults to 0 until setRowPos is called, so a file queued without it would report to the
     * first row.
     */
    private int rowPos;
    /**
     * Null until the first status is set; showProgress treats null like a completed file.
     */
    private STATUS status;
    private int progress;

    public ResourceToDownload(String resName, int optionPos) {
        this.resName = resName;
        this.optionPos = optionPos;
    }

    public String getResName() {
        return resName;
    }

    public int getOptionPos() {
        return optionPos;
    }

    public int getRowPos() {
        return rowPos;
    }

    public void setRowPos(int rowPos) {
        this.rowPos = rowPos;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        // Only the file name counts, so the same file queued for two rows is equal. An item with a
        // null name is equal to nothing, not even to itself.
        return o instanceof ResourceToDownload && resName != null
                && resName.equals(((ResourceToDownload) o).resName);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the name, so equal items land in the same hash bucket.
        return resName == null ? 0 : resName.hashCode();
    }
}
