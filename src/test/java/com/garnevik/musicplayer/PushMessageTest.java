/*
 * Robolectric tests for the push-message path: the message handler is driven directly, then the
 * test checks the notification it posts and the intent its tap fires. Further tests start the main
 * screen with option and category extras to see where it navigates, and the last test checks the
 * log line written on token refresh. `receive` builds the handler service and feeds it a message,
 * then reads the notification stored under id 0. `tapIntent` unwraps that notification's content
 * PendingIntent into the saved activity intent. `setUp` stores the agreement flag, so
 * `getNextStartedActivity` sees only the navigation the extras cause.
 */
package com.garnevik.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.garnevik.adapter.MusicCategoryAdapter;
import com.garnevik.musicplayer.activity.MusicCategoryActivity;
import com.garnevik.musicplayer.activity.MusicMainActivity;
import com.garnevik.musicplayer.services.CloudMsgHandler;
import com.garnevik.musicplayer.services.FirebaseInstanceTokenManager;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push message (the notification, its tap and the main screen's option and category extras)
 * and push token refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so the agreement flag written on the next line is in place when
        // each test begins.
        AppTestSupport.resetApp();
        // No disclaimer, so the only started activity is the one the extras open.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putBoolean("agree", true).commit();
    }

    /** Plays the sender's part; returns the posted notification (id 0). */
    private Notification receive(Map<String, String> data, String title, String body) {
        // `create()` runs only the service's `onCreate`; the message is then handed to
        // `onMessageReceived` by hand instead of arriving through real delivery.
        CloudMsgHandler handler = Robolectric.buildService(CloudMsgHandler.class).create().get();
        // Title and body may be null, as in the data-only test, where only the data map is filled.
        handler.onMessageReceived(new RemoteMessage("sender", data, title, body));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so the assertion fails both when nothing was posted and when the
        // handler posted under another id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        return notification;
    }

    /**
     * Fails unless the content intent starts an activity rather than a broadcast or service, and
     * then returns the Intent wrapped inside it.
     */
    private static Intent tapIntent(Notification notification) {
        PendingIntent tap = notification.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        return shadowOf(tap).getSavedIntent();
    }

    /**
     * Pairs consecutive arguments as key then value: ("option", "Sleep", "category", "5") gives
     * {option=Sleep, category=5}. It expects an even count, because an odd count throws on the
     * unpaired last key. A repeated key keeps its later value.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Both extras are passed as strings, category included, in the same form the push data map
     * carries them.
     */
    private static Intent mainWith(String option, String category) {
        return new Intent(RuntimeEnvironment.getApplication(), MusicMainActivity.class)
                .putExtra("option", option).putExtra("category", category);
    }

    @Test
    public void messagePostsNotificationWhoseTapOpensMainWithTheData() {
        // Every data entry, including ones the main screen does not name such as token, must reach
        // the tap intent unchanged.
        Notification notification = receive(data("option", "Sleep", "category", "5", "token", "40"),
                "New track", "Try Alpha Wind-down");
        assertEquals("New track", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try Alpha Wind-down", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The auto-cancel flag makes the notification go away once tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent tap = tapIntent(notification);
        assertEquals(MusicMainActivity.class.getName(), tap.getComponent().getClassName());
        // The intent is built in a service, not an activity, which is why the new-task flag is
        // expected.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Sleep", tap.getStringExtra("option"));
        assertEquals("5", tap.getStringExtra("category"));
        assertEquals("40", tap.getStringExtra("token"));
    }

    @Test
    public void dataOnlyMessageWithUrlOpensTheUrl() {
        // With a url key and no title or body, the posted notification carries no title, and its
        // tap becomes a view intent for that address instead of opening the main screen.
        Notification notification = receive(data("url", "https://example.com/news"), null, null);
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        Intent tap = tapIntent(notification);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/news", tap.getDataString());
        // A null component shows the view intent is implicit, so the system picks the app that
        // handles the link.
        assertNull(tap.getComponent());
    }

    @Test
    public void mainGivenOptionAndCategoryShowsThatCategoryFocused() throws Exception {
        // The wait comes before reading started activities because the option lookup that forwards
        // to the category screen runs once the catalogue has loaded.
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class, mainWith("Relax", "3")).setup().get();
        AppTestSupport.awaitCatalogue();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicCategoryActivity.class.getName(), opened.getComponent().getClassName());

        // The forwarded intent is replayed into a real category activity to check where the user
        // lands.
        MusicCategoryActivity categories = Robolectric.buildActivity(MusicCategoryActivity.class, opened).setup().get();
        AppTestSupport.awaitCatalogue();
        assertEquals("Relax", categories.getSupportActionBar().getTitle());
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.rvCategory);
        int focused = ((MusicCategoryAdapter) rows.getAdapter()).getFocusedItem();
        // Extra "3" ends up as adapter position 2, whose row in the test catalogue is titled Beta
        // Focus.
        assertEquals(2, focused);
        TextView title = (TextView) rows.findViewHolderForAdapterPosition(focused).itemView.findViewById(R.id.tvTitle);
        assertEquals("Beta Focus", title.getText().toString());
    }

    @Test
    public void unknownOptionStaysOnTheMainScreen() throws Exception {
        // The test catalogue's options are Relax and Sleep, so "Focus" matches no option.
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class, mainWith("Focus", "1")).setup().get();
        AppTestSupport.awaitCatalogue();
        // The loaded broadcast (which looks the option up) has been delivered.
        AppTestSupport.idleUntil(() -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (ResourceManager.RESOURCE_LOAD.equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });
        // Because the test waited for the loaded broadcast, a null here means nothing was started,
        // not that the start simply had not happened yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The main screen is not finished either, so an unknown option leaves the user where they
        // were.
        assertFalse(main.isFinishing());
    }

    @Test
    public void tokenRefreshLogsThatATokenWasReceivedButNotTheToken() {
        // Cleared first so only lines from this refresh are counted.
        ShadowLog.clear();
        FirebaseInstanceTokenManager manager = Robolectric.buildService(FirebaseInstanceTokenManager.class).create().get();
        manager.onTokenRefresh();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BrainWavFirebaseToken");
        // Exactly one line under the tag, logged at debug level.
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertTrue(logs.get(0).msg.contains("received"));
        // The message must say a token arrived without containing the token string itself.
        assertFalse(logs.get(0).msg.contains(FirebaseInstanceId.getInstance().getToken()));
    }
}
