/*
 * Sends reports to Firebase Analytics: one method logs a named event with its bundle, the other
 * sets a named user property to a string value, each through the application context.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Add report information to firebase
     */
    public void addToAnalytics(Context context, String event, Bundle data) {
        // Uses the application context, so that passing an activity does not tie the analytics
        // instance to it.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        mFirebaseAnalytics.logEvent(event, data);
    }

    /**
     * Add report information to firebase
     */
    public void addToAnalyticUserProperty(Context context, String event, String data) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        mFirebaseAnalytics.setUserProperty(event, data);
    }
}
