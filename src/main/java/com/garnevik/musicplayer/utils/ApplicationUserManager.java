/*
 * Keeps one shared instance that holds the Firebase auth handle and a Google API client set up for
 * Google sign-in. The first getInstance call builds that instance from the given context, which
 * must be a BaseActivity because the client is auto-managed by it. A sign-in turns a Google
 * account's ID token into a Firebase credential and signs in. It then reports the outcome to the
 * caller's AppCallbackListener, logs a "login" analytics event and links the credential to the
 * current user. signOut clears both the Firebase and the Google sessions, and destroy drops the
 * shared instance so that the next getInstance call builds it again.
 */
package com.garnevik.musicplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.activity.BaseActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class ApplicationUserManager {
    final String TAG = "UserManager";
    /**
     * Shared instance. It is created lazily in getInstance and cleared by destroy.
     */
    private static ApplicationUserManager mUserManager;
    private FirebaseAuth mAuth;
    private GoogleApiClient mApiClient;
    boolean awardCb;

    /**
     * Within this class, only FIREBASE_LOGIN_SUCCESS, FIREBASE_LOGIN_FAIL and LOGOUT are ever sent
     * to a listener.
     */
    public enum FeedbackRs {
        ANONYMOUS_LOGIN_SUCCESS, ANONYMOUS_LOGIN_FAIL,
        GOOGLE_LOGIN_SUCCESS, GOOGLE_LOGIN_FAIL,
        FIREBASE_LOGIN_SUCCESS, FIREBASE_LOGIN_FAIL,
        BALANCE, AWARD_TOKEN, LOGOUT
    }

    public interface AppCallbackListener {
        void onFeedBack(FeedbackRs feedback);
    }


    /**
     * The first call both creates and initializes the instance, so that call must pass a
     * BaseActivity. Later calls return the same object.
     */
    public static ApplicationUserManager getInstance(Context context) {
        if (mUserManager == null) {
            mUserManager = new ApplicationUserManager();
            mUserManager.initAppManager(context);
        } else if (mUserManager.mAuth == null) {
            mUserManager.initAppManager(context.getApplicationContext());
        }

        return mUserManager;
    }

    /**
     * Casts the context to BaseActivity for enableAutoManage, so any other kind of context throws
     * ClassCastException here. The ID token requested from R.string.token_id is what
     * signInFireBaseGoogle later exchanges for a Firebase credential.
     */
    private void initAppManager(Context context) {
        mAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(context.getString(R.string.token_id))
                        .build();
        mApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((BaseActivity) context, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "" + connectionResult.getErrorMessage());
                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gOptions)
                .build();
        // Starts the connection at once if the client is not already connected, so that signOut
        // can later see it as connected.
        if (mApiClient != null && !mApiClient.isConnected()) {
            mApiClient.connect();
        }
    }


    /**
     * Nulls the shared reference, so the next getInstance call builds and initializes a fresh
     * manager.
     */
    public void destroy() {
        mApiClient = null;
        mAuth = null;
        mUserManager = null;
    }

    /**
     * Firebase sign-out happens at once. The Google sign-out, and with it the LOGOUT callback,
     * runs only when the API client exists and is connected, so otherwise the callback is never
     * called.
     */
    public void signOut(final AppCallbackListener callback) {
        FirebaseAuth.getInstance().signOut();
        if (mApiClient != null && mApiClient.isConnected())
            Auth.GoogleSignInApi.signOut(mApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (callback != null)
                                callback.onFeedBack(FeedbackRs.LOGOUT);
                        }
                    });

    }

    //**Global app getters
    public FirebaseUser getCurrentUser() {
        // Returns null both after destroy and when no user is signed in.
        return mAuth == null ? null : mAuth.getCurrentUser();
    }

    /**
     * Recreates the auth handle if destroy cleared it, so callers always get a non-null
     * FirebaseAuth.
     */
    public FirebaseAuth getAuth() {
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();
        return mAuth;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mApiClient;
    }

    /**
     * Add authentication listener
     */
    public void initAuthListener() {
        // The same final listener object is added here and removed in removeAuthListener, so the
        // two calls must be paired to avoid leaving it registered.
        if (mAuth != null)
            mAuth.addAuthStateListener(mAuthListener);
    }


    /**
     * clean of authentication listener
     */
    public void removeAuthListener() {
        if (mAuth != null && mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }


    public void signInFireBaseGoogle(final GoogleSignInAccount acct, final Activity activity, final AppCallbackListener callback) {
        Log.d(TAG, "FirebaseGoogleAuthentication:" + acct.getId());
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        ((BaseActivity) activity).showProgressDialog(true, activity.getString(R.string.processing), null);
        // The progress dialog shown before this call is hidden first in the completion handler,
        // whatever the result.
        mUserManager.getAuth()
                .signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "SignInGoogleAuth:onComplete:" + task.isSuccessful());
                        ((BaseActivity) activity).hideProgressDialog();
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "SignInGoogleAuth fails:" + task.getException());
                            if (callback != null)
                                callback.onFeedBack(FeedbackRs.FIREBASE_LOGIN_FAIL);

                        } else {
                            // On success the "login" event is logged with an empty bundle before
                            // the caller is told, and linking runs after the callback returns.
                            new Analytics().addToAnalytics(activity.getApplicationContext(), "login", new Bundle());
                            if (callback != null)
                                callback.onFeedBack(FeedbackRs.FIREBASE_LOGIN_SUCCESS);
                            linkAccount(activity, credential);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only prints the error; the completion listener already reports
                        // FIREBASE_LOGIN_FAIL for the same failure.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Relies on a signed-in current user, since it runs only after a successful sign-in. A failed
     * link is only logged and is not reported to the caller.
     */
    private void linkAccount(Activity activity, AuthCredential credential) {
        mUserManager.getAuth().getCurrentUser()
                .linkWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "Firebase Link:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "firebase user link fails:" + task.getException());
                        }
                    }
                });

    }

    /**
     * Auth firebase listener for events
     */
    private final FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        // Only logs whether a user is signed in; it changes no state and sends no callbacks.
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
            } else {
                // User is signed out
                Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        }
    };

}
