/**
 * Stand-in for Firebase Auth's FirebaseAuth (stubs/): local sign-in without network. A credential
 * with an id token signs in a user whose uid is derived from the token. Auth-state listeners are
 * called on the main thread (posted), reading the listener list when the post runs.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in when the credential has an id token; otherwise fails and leaves the user as it was. */
    public Task<AuthResult> signInWithCredential(AuthCredential c) {
        Task<AuthResult> task = new Task<AuthResult>();
        if (c == null || !c.hasIdToken()) {
            task.setException(new IllegalArgumentException("Credential has no id token; sign-in refused"));
            return task;
        }
        String key = c.getProvider() + ":" + c.getIdToken();
        FirebaseUser user = new FirebaseUser(
                UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString());
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        task.setResult(new AuthResult(user));
        return task;
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    /** Registers l and tells it the current state once (posted to the main thread). */
    public void addAuthStateListener(final AuthStateListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
        post(new Runnable() {
            @Override
            public void run() {
                boolean stillRegistered;
                synchronized (listeners) {
                    stillRegistered = listeners.contains(l);
                }
                if (stillRegistered) {
                    l.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private void notifyListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                List<AuthStateListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<AuthStateListener>(listeners);
                }
                for (AuthStateListener l : copy) {
                    l.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
