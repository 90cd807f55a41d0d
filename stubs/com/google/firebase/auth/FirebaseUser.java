/** Stand-in for Firebase Auth's FirebaseUser (stubs/): a signed-in user identified by a uid. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Succeeds with this user when the credential carries an id token, fails otherwise. */
    public Task<AuthResult> linkWithCredential(AuthCredential c) {
        Task<AuthResult> task = new Task<AuthResult>();
        if (c != null && c.hasIdToken()) {
            task.setResult(new AuthResult(this));
        } else {
            task.setException(new IllegalArgumentException("Credential has no id token; cannot link"));
        }
        return task;
    }
}
