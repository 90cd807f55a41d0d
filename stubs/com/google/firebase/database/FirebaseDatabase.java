/** Stand-in for Firebase Realtime Database's FirebaseDatabase (stubs/): a singleton that only records the persistence setting. */
package com.google.firebase.database;

import android.util.Log;

public class FirebaseDatabase {
    private static final String TAG = "FirebaseDatabase";
    private static FirebaseDatabase instance;

    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Records the flag; the stand-in has no local cache to switch. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
        Log.i(TAG, "setPersistenceEnabled " + persistenceEnabled);
    }
}
