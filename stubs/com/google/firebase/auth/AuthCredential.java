/** Stand-in for Firebase Auth's AuthCredential (stubs/): a provider id with the tokens it issued. */
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String idToken;
    private final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }

    boolean hasIdToken() {
        return idToken != null && !idToken.isEmpty();
    }
}
