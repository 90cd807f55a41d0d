package com.garnevik.musicplayer;

import android.app.Application;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.database.FirebaseDatabase;

import io.branch.referral.Branch;

public class MusicPlayerApplication extends Application {
    private String TAG = "MusicPlayer_Free_app";

    @Override
    public void onCreate() {
        super.onCreate();

        // If one step throws, the steps after it are skipped. The catch logs every step's failure
        // under the same message.
        try {
            MultiDex.install(getApplicationContext());

            // Persistence has to be enabled before any other FirebaseDatabase use, or the call
            // throws.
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
