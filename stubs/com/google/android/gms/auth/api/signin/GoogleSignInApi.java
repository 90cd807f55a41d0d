/** Stand-in for Play services' GoogleSignInApi (stubs/): Google sign-in calls made through a GoogleApiClient. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    /** Signs the Google account out of the app; the result is a successful Status. */
    PendingResult<Status> signOut(GoogleApiClient client);
}
