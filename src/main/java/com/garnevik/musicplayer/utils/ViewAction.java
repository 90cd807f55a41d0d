package com.garnevik.musicplayer.utils;

/**
 * What a tap on a list row asks for.
 */
public enum ViewAction {
    SELECTED,
    SHARE,
    DOWNLOAD
}
