/** Stand-in for Firebase Instance ID's FirebaseInstanceIdService (stubs/): a service the app subclasses to hear of token refreshes. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }
}
