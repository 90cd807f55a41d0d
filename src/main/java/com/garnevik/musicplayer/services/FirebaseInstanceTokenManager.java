/*
 * Logs whenever the Firebase instance token is refreshed, recording only whether a token was
 * returned and never its value; the token is not stored or sent anywhere here.
 */
package com.garnevik.musicplayer.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceTokenManager extends FirebaseInstanceIdService {
    private static final String TAG = "BrainWavFirebaseToken";
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "none"));
    }
}
