/** Stand-in for Play services' Auth (stubs/): entry points for the Google sign-in API. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            if (client == null) {
                throw new NullPointerException("client must not be null");
            }
            if (!client.hasApi(GOOGLE_SIGN_IN_API)) {
                throw new IllegalArgumentException(
                        "GoogleApiClient was not built with Auth.GOOGLE_SIGN_IN_API");
            }
            // Returns success at once without clearing any signed-in account, unlike Play
            // services, where signOut signs the account out of the app.
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    };

    private Auth() {
    }
}
