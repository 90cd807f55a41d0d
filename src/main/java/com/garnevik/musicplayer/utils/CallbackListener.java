/*
 * Receives a FeedBackResult through a single callback method.
 */
package com.garnevik.musicplayer.utils;

import com.garnevik.musicplayer.utils.billing.FeedBackResult;

public interface CallbackListener {
    public void feedbackRs(FeedBackResult result);

}
