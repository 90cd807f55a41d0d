/*
 * Sets up process-wide services at app start: multidex loading in attachBaseContext, then Firebase
 * offline persistence, Branch and Facebook SDK setup, and app-activation logging in onCreate.
 */
package com.garnevik.musicplayer;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.database.FirebaseDatabase;

import io.branch.referral.Branch;

public class MusicPlayerApplication extends Application {
    private String TAG = "MusicPlayer_Free_app";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed before any class in them is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All setup shares one try block, so an exception from enabling persistence skips the
        // Branch and Facebook setup and is only logged.
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);

            //init branch
            Branch.getAutoInstance(this);

            //facebook
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);

        } catch (Exception ex) {
            Log.d(TAG, "Error on Offline db enable:" + ex.getMessage());
        }
    }

}
