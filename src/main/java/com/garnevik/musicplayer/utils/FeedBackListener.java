/*
 * Callback used to ask an implementer to refresh its UI.
 */
package com.garnevik.musicplayer.utils;

public interface FeedBackListener{

    void onUiUpdate();
}
