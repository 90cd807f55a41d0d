/*
 * Robolectric tests for Google-to-Firebase sign-in and sign-out through the user-manager singleton
 * tied to the main screen. `setUp` clears the manager singleton and FirebaseAuth's cached
 * instance, then builds the main activity, waits for the catalogue, and fetches the manager for
 * that activity. `signIn` starts sign-in, sees the progress dialog appear, and idles the main
 * looper so the queued result runs and the dialog closes. Every result goes through the shared
 * callback into `feedback` in arrival order, and the tests compare it with the "UserManager" and
 * "FirebaseAnalytics" log lines.
 */
package com.garnevik.musicplayer;

import android.os.Looper;
import android.util.Log;

import com.garnevik.musicplayer.activity.MusicMainActivity;
import com.garnevik.musicplayer.utils.ApplicationUserManager;
import com.garnevik.musicplayer.utils.ApplicationUserManager.FeedbackRs;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google sign-in to Firebase, sign-out and the auth listener, through MusicMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Tests index into this list by arrival order, so an extra or missing callback shifts every
     * later assertion.
     */
    private final List<FeedbackRs> feedback = new ArrayList<>();
    private final ApplicationUserManager.AppCallbackListener callback = new ApplicationUserManager.AppCallbackListener() {
        @Override
        public void onFeedBack(FeedbackRs rs) {
            feedback.add(rs);
        }
    };
    private ActivityController<MusicMainActivity> controller;
    private ApplicationUserManager manager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        // Clearing these statics forces `getInstance` and FirebaseAuth to build fresh objects
        // instead of reusing ones left by the previous test's activity.
        AppTestSupport.setStatic(ApplicationUserManager.class, "mUserManager", null);
        AppTestSupport.setStatic(FirebaseAuth.class, "instance", null);
        controller = Robolectric.buildActivity(MusicMainActivity.class).setup();
        AppTestSupport.awaitCatalogue();
        manager = ApplicationUserManager.getInstance(controller.get());
        // The manager must come up with a connected Google API client before any test signs in.
        assertTrue(manager.getGoogleApiClient().isConnected());
    }

    private List<String> userLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserManager")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void signIn(String idToken) {
        // The account carries a fixed id, the given id token and an email; passing null as the id
        // token is the failure case.
        manager.signInFireBaseGoogle(new GoogleSignInAccount("g-7", idToken, "a@example.com"), controller.get(), callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed only once the queued completion runs on the main looper, so this
        // idle is what delivers the result to the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void googleSignInLogsInLinksAndSignsOut() {
        signIn("token-7");
        assertEquals(FeedbackRs.FIREBASE_LOGIN_SUCCESS, feedback.get(0));
        String uid = manager.getCurrentUser().getUid();
        // The auth listener logs the same uid the manager reports as the current user.
        assertTrue(userLog().contains("onAuthStateChanged:signed_in:" + uid));
        assertTrue(userLog().contains("Firebase Link:onComplete:true"));
        assertEquals("logEvent login {}", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);

        manager.signOut(callback);
        // Sign-out also reports through the looper; idling delivers the LOGOUT entry at index 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedbackRs.LOGOUT, feedback.get(1));
        assertNull(manager.getCurrentUser());
        assertTrue(userLog().contains("onAuthStateChanged:signed_out"));
    }

    @Test
    public void aCredentialWithoutIdTokenFails() {
        signIn(null);
        assertEquals(FeedbackRs.FIREBASE_LOGIN_FAIL, feedback.get(0));
        // Only the failure arrives, with no success or logout reported alongside it.
        assertEquals(1, feedback.size());
        assertNull(manager.getCurrentUser());
        // No login event is logged to analytics when sign-in fails.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void aRecreatedScreenSignsInAndOutWithItsOwnClient() throws Exception {
        // `recreate()` destroys and rebuilds the activity; fetching the manager again with the new
        // activity makes sign-in and sign-out run against that activity's client.
        controller.recreate();
        AppTestSupport.awaitCatalogue();
        manager = ApplicationUserManager.getInstance(controller.get());
        signIn("token-7");
        manager.signOut(callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing the list's text checks both values and their order in one assertion.
        assertEquals("[FIREBASE_LOGIN_SUCCESS, LOGOUT]", feedback.toString());
    }
}
