/*
 * Runs MPlayerService by hand under Robolectric, with the catalogue loaded from XML. start writes
 * an option, a category and its first duration into the Constants statics the service reads,
 * creates the service and sends it START_FOREGROUND_ACTION. deliver calls onStartCommand directly,
 * then joins any threads the command spawned. Time moves only when tick advances the main looper,
 * which drives the per-second counter read through MPlayerService.playDuration. Private state of
 * CMPlayer, the IsochronicRenderer and its AudioTrack is read by reflection, and the player screen
 * is checked through its views and the service starts it records.
 */
package com.garnevik.musicplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dosse.bwentrain.renderers.isochronic.IsochronicRenderer;
import com.garnevik.musicplayer.activity.MusicCategoryActivity;
import com.garnevik.musicplayer.activity.MusicPlayActivity;
import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.services.MPlayerService;
import com.garnevik.musicplayer.utils.CMPlayer;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.FunctionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garnevik.musicplayer.utils.Constants.ACTION.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback service with its tracks and entrainment renderer, and the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Application app;
    private MPlayerService service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        // Tracks longer than any test, so no track ends on its own here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Both statics survive between tests; clearing them gives each test a new CMPlayer and
        // sets isMonitoring back to false.
        AppTestSupport.setStatic(CMPlayer.class, "mCMPlayer", null);
        AppTestSupport.setStatic(MPlayerService.class, "isMonitoring", false);
        app = RuntimeEnvironment.getApplication();
        // start indexes Constants.mMediaOptions directly, so the catalogue is loaded here instead
        // of waiting on the app's own load.
        FunctionUtils.loadXMLData(app);
    }

    @After
    public void tearDown() {
        // Destroys the service so its renderer and players do not run on into the next test.
        if (service != null) service.onDestroy();
    }

    /** Starts the service as a category's Play does (first duration), and waits for its thread. */
    private void start(int option, int category) throws Exception {
        Constants.optionSelected = option;
        Constants.mediaCategory = (MediaCategory) Constants.mMediaOptions.get(option).getCategory().get(category);
        Constants.mDurations = Constants.mediaCategory.getDurations().get(0);
        service = Robolectric.buildService(MPlayerService.class).create().get();
        // Every command carries seek_pos, and commands that are not seeks send -1.
        send(START_FOREGROUND_ACTION, -1);
    }

    private void send(String action, int seekPos) throws Exception {
        deliver(new Intent(app, MPlayerService.class).setAction(action).putExtra("seek_pos", seekPos));
    }

    /** Delivers a command and waits for any thread it starts. */
    private void deliver(Intent intent) throws Exception {
        // Threads alive before the command are recorded, so only those the command starts are
        // joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        service.onStartCommand(intent, 0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads are skipped, and each new thread gets up to 10 s to finish.
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
            }
        }
        // Then runs whatever the command or its threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(int seconds) {
        // Advances the main-looper clock; the play counter gains one for each second ticked while
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static MediaPlayer track() {
        return CMPlayer.getInstance(RuntimeEnvironment.getApplication()).getCurrentPlayer();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static AudioTrack audioTrack(IsochronicRenderer renderer) throws Exception {
        // The renderer's AudioTrack sits in a private track field of its private backend object,
        // so both are read by reflection.
        Object backend = field(IsochronicRenderer.class, renderer, "backend");
        return (AudioTrack) field(backend.getClass(), backend, "track");
    }

    private static float rendererVolume() throws Exception {
        return (Float) field(IsochronicRenderer.class, MPlayerService.getIsochronicRendere(), "volume");
    }

    private Notification lastNotification() {
        // Id 1 is the foreground notification's id, so this reads the latest version the service
        // posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void startPlaysTracksAndEntrainmentTicksAndNotifies() throws Exception {
        // Deep Theta is download-only: its preset and tracks come from the files dir.
        File dir = app.getFilesDir();
        Files.copy(new File("stubs/storage/resource/theta_deep.sin").toPath(), new File(dir, "theta_deep.sin").toPath());
        // Empty files are enough for the two tracks, since the shadow player takes its length from
        // the media info provider, not from the file.
        new FileOutputStream(new File(dir, "theta_pad.mp3")).close();
        new FileOutputStream(new File(dir, "theta_rain.mp3")).close();
        // Option 0, category 1 is the Deep Theta row of Relax.
        start(0, 1);

        IsochronicRenderer renderer = MPlayerService.getIsochronicRendere();
        assertTrue(renderer.isPlaying());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, audioTrack(renderer).getPlayState());
        assertTrue(track().isPlaying());
        assertEquals(Uri.fromFile(new File(dir, "theta_pad.mp3")), shadowOf(track()).getSourceUri());
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // While playing, the notification reads "Playing: Relax", the category name, and a Pause
        // action.
        assertEquals("Playing: Relax / Deep Theta / Pause", ongoing.extras.getString(Notification.EXTRA_TITLE)
                + " / " + ongoing.extras.getString(Notification.EXTRA_TEXT) + " / " + ongoing.actions[0].title);
        // Action 0 toggles through PLAY_ACTION and action 1 stops the service.
        assertEquals(PLAY_ACTION, shadowOf(ongoing.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(STOP_FOREGROUND_ACTION, shadowOf(ongoing.actions[1].actionIntent).getSavedIntent().getAction());

        // The counter is already 1 right after start, so five ticks read 6, shown as 00:00:06.
        assertEquals(1, MPlayerService.playDuration());
        tick(5);
        assertEquals(6, MPlayerService.playDuration());
        assertEquals("00:00:06", lastNotification().extras.getString(Notification.EXTRA_INFO_TEXT));
        assertTrue((lastNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void playActionPausesAndResumesTracksEntrainmentAndTicks() throws Exception {
        start(0, 0);
        IsochronicRenderer renderer = MPlayerService.getIsochronicRendere();
        MediaPlayer track = track();

        send(PLAY_ACTION, -1);
        // PLAY_ACTION while playing pauses the track, the renderer and its AudioTrack, and the
        // first notification action becomes Play.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(track).getState());
        assertFalse(renderer.isPlaying());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, audioTrack(renderer).getPlayState());
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[0].title);
        tick(5);
        // Ticks while paused leave the counter at 1.
        assertEquals(1, MPlayerService.playDuration());

        send(PLAY_ACTION, -1);
        assertTrue(track.isPlaying());
        assertTrue(renderer.isPlaying());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, audioTrack(renderer).getPlayState());
        tick(3);
        // Across the resume and three ticks the counter gains four, reading 5.
        assertEquals(5, MPlayerService.playDuration());
    }

    @Test
    public void seekMovesTheCounterTheTrackAndTheEntrainment() throws Exception {
        start(0, 0);
        IsochronicRenderer renderer = MPlayerService.getIsochronicRendere();
        // Paused, so the renderer's position stays where the seek puts it.
        send(PLAY_ACTION, -1);
        // Alpha Calm 15 min: tracks of 60 s and 45 s; its preset is 600 s long.
        send(SEEK_ACTION, 90);
        // 90 s is 30 s past the first 60 s track, so corp_minimal plays at 30000 ms while the
        // renderer sits at 90.
        assertEquals(90, MPlayerService.playDuration());
        assertEquals("corp_minimal", shadowOf(track()).getSourceUri().getLastPathSegment());
        assertEquals(30000, track().getCurrentPosition());
        assertEquals(90f, renderer.getPosition(), 0.01f);

        send(SEEK_ACTION, 700);
        assertEquals(700, MPlayerService.playDuration());
        // 700 is past the 600 s preset, and the renderer lands at 700 − 600 = 100 while the
        // counter reads 700.
        assertEquals(100f, renderer.getPosition(), 0.01f);
    }

    @Test
    public void prevAfterNextPlaysTheFirstTrackAgainFromItsStart() throws Exception {
        // Option 1, category 0 is Sleep / Delta Sleep, whose first two tracks are night_rain and
        // calm_waves.
        start(1, 0);
        send(NEXT_ACTION, -1);
        assertEquals("calm_waves", shadowOf(track()).getSourceUri().getLastPathSegment());
        // The fade of night_rain holds off commands for about a second.
        CMPlayer player = CMPlayer.getInstance(app);
        // commandProcess is read by reflection and polled every 10 ms, for up to 10 s.
        for (int i = 0; i < 1000 && (Boolean) field(CMPlayer.class, player, "commandProcess"); i++) {
            Thread.sleep(10);
        }
        tick(5);
        send(PREV_ACTION, -1);
        assertEquals("night_rain", shadowOf(track()).getSourceUri().getLastPathSegment());
        tick(3);
        assertTrue(track().isPlaying());
        // Three ticks after PREV put night_rain at 3000 ms, so the five seconds ticked on
        // calm_waves do not carry over.
        assertEquals(3000, track().getCurrentPosition());
    }

    private static String volumes(CMPlayer player) throws Exception {
        // Left volumes of slots 0 and 1, then the renderer's private volume, joined by spaces.
        return shadowOf(player.getMediaPlayer(0)).getLeftVolume() + " " + shadowOf(player.getMediaPlayer(1)).getLeftVolume() + " " + rendererVolume();
    }

    @Test
    public void musicOffMutesTheTracksButNotTheEntrainment() throws Exception {
        // The music switch is the is_music flag in app_settings; written before start, it makes
        // the service begin with the tracks muted.
        app.getSharedPreferences("app_settings", 0).edit().putBoolean("is_music", false).commit();
        start(0, 0);
        CMPlayer player = CMPlayer.getInstance(app);
        // The tracks are at 0.0 while the renderer stays at 1.0.
        assertEquals("0.0 0.0 1.0", volumes(player));

        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        CheckBox music = (CheckBox) play.findViewById(R.id.cbActionVolume);
        assertFalse(music.isChecked());
        // The checkbox writes is_music and changes the running player's slot volumes at once.
        music.setChecked(true);
        assertTrue(app.getSharedPreferences("app_settings", 0).getBoolean("is_music", false));
        assertEquals("1.0 1.0 1.0", volumes(player));
        music.setChecked(false);
        assertEquals("0.0 0.0 1.0", volumes(player));
    }

    @Test
    public void stopEndsWithTheCompletedNotificationAndTheAnalyticsEvent() throws Exception {
        start(1, 0);
        IsochronicRenderer renderer = MPlayerService.getIsochronicRendere();
        tick(10);
        send(STOP_FOREGROUND_ACTION, -1);
        // STOP_FOREGROUND_ACTION ends both the foreground state and the service itself, and no
        // current player is left.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(track());
        // After ten ticks the view_item event carries quantity 10.0, and its item id joins the
        // category name and the duration label with an underscore.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(
                "logEvent view_item {item_category=Delta Sleep, item_id=Delta Sleep_15 min, quantity=10.0}")));
        // The stop also counts one event under two_stage_rate.
        assertEquals(1, app.getSharedPreferences("two_stage_rate", 0).getInt("event_count", 0));

        service.onDestroy();
        service = null;
        // onDestroy stops the renderer and replaces the ongoing notification with a Completed one
        // that can be dismissed.
        assertFalse(renderer.isPlaying());
        Notification completed = lastNotification();
        assertEquals("Completed: Sleep / Delta Sleep", completed.extras.getString(Notification.EXTRA_TITLE)
                + " / " + completed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, completed.flags & Notification.FLAG_ONGOING_EVENT);

        // A stop with no durations loaded names the category alone.
        start(1, 0);
        // Clearing the durations after start means the stop finds none.
        Constants.mDurations = null;
        send(STOP_FOREGROUND_ACTION, -1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(
                "logEvent view_item {item_category=Delta Sleep, item_id=Delta Sleep, ")));
    }

    @Test
    public void reachingTheEndFadesOverTheLast20SecondsAndStops() throws Exception {
        start(0, 0);
        // Alpha Calm 15 min lasts 900 s; after the seek to 879, the first tick reads 880 with 20 s
        // left.
        send(SEEK_ACTION, 879);
        for (int left = 20; left >= 1; left--) {
            tick(1);
            assertEquals(900 - left, MPlayerService.playDuration());
            // Volume drops 0.05 per second: 20 s left gives 0.95 and 1 s left gives 0, and the
            // track and the renderer match.
            float volume = (left - 1) * 0.05f;
            assertEquals("volume with " + left + " s left", volume, shadowOf(track()).getLeftVolume(), 0.001f);
            assertEquals(volume, rendererVolume(), 0.001f);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        // One more tick reaches 900; the service stops itself and no longer reports running.
        tick(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(MPlayerService.isRunning());
        tick(5);
        // The counter reads 0 once the service has stopped.
        assertEquals(0, MPlayerService.playDuration());
    }

    private MusicPlayActivity openPlayer() throws Exception {
        start(0, 0);
        // The extras name the same option, category and first duration that start used.
        Intent intent = new Intent(app, MusicPlayActivity.class).putExtra("option", 0).putExtra("category", 0).putExtra("duration", 0);
        return Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
    }

    private static String text(MusicPlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private Intent nextCommand(MusicPlayActivity play) {
        // Passes over service starts that are not MPlayerService.
        return AppTestSupport.nextStartedService(play, MPlayerService.class);
    }

    @Test
    public void playerScreenFollowsTheServiceAndSeeksByDrag() throws Exception {
        MusicPlayActivity play = openPlayer();
        assertEquals("Relax Alpha Calm", text(play, R.id.tvBarTitle) + " " + text(play, R.id.tvBarDesc));
        assertEquals("android.resource://com.garnevik.musicplayer/raw/eclipse_02at540",
                shadowOf((VideoView) play.findViewById(R.id.vvBg)).getVideoURIString());
        SeekBar bar = (SeekBar) play.findViewById(R.id.sbPlayProgress);
        // A max of 900 is the 15 min duration in seconds.
        assertEquals(900, bar.getMax());

        tick(9);
        // The counter starts at 1, so nine ticks give 10, and the time left is 900 − 10 = 890 s,
        // 00:14:50.
        assertEquals(10, bar.getProgress());
        assertEquals("00:00:10 00:14:50", text(play, R.id.tvDuration) + " " + text(play, R.id.tvMaxDuration));

        // The screen's listener is read from SeekBar's private field so a drag can be replayed by
        // hand.
        SeekBar.OnSeekBarChangeListener drag = (SeekBar.OnSeekBarChangeListener) field(SeekBar.class, bar, "mOnSeekBarChangeListener");
        drag.onStartTrackingTouch(bar);
        bar.setProgress(300);
        drag.onProgressChanged(bar, 300, true);
        tick(2);
        // Two ticks during the drag do not move the bar off 300.
        assertEquals(300, bar.getProgress());
        drag.onStopTrackingTouch(bar);
        Intent seek = nextCommand(play);
        assertEquals(SEEK_ACTION, seek.getAction());
        // Letting go sends SEEK_ACTION with the dragged position as seek_pos; the test delivers it
        // itself.
        assertEquals(300, seek.getIntExtra("seek_pos", -1));
        deliver(seek);
        tick(1);
        assertEquals(301, bar.getProgress());
        // One tick after the seek: 301 s elapsed and 599 s, 00:09:59, left.
        assertEquals("00:05:01 00:09:59", text(play, R.id.tvDuration) + " " + text(play, R.id.tvMaxDuration));
    }

    @Test
    public void playerButtonsAndKeysSendTheirCommands() throws Exception {
        MusicPlayActivity play = openPlayer();
        boolean playing = true;
        // A key of 0 stands for a click on the play button; each of the three keys and the click
        // sends PLAY_ACTION, which toggles playback.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_START, 0}) {
            if (key == 0) {
                play.findViewById(R.id.btnActionPlay).performClick();
            } else {
                assertTrue(play.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            }
            Intent command = nextCommand(play);
            assertEquals(PLAY_ACTION, command.getAction());
            deliver(command);
            // Playback starts out running, so the four toggles alternate paused and playing.
            playing = !playing;
            assertEquals(playing, MPlayerService.isPlayerRunning());
        }

        play.onKeyDown(KeyEvent.KEYCODE_BUTTON_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(STOP_FOREGROUND_ACTION, nextCommand(play).getAction());
        // BUTTON_X only sends stop and opens no screen.
        assertNull(shadowOf(play).getNextStartedActivity());

        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            assertTrue(play.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            // Each of these keys opens MusicCategoryActivity.
            assertEquals(MusicCategoryActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        }
        // Only D-pad right stops as well.
        assertEquals(STOP_FOREGROUND_ACTION, nextCommand(play).getAction());
        // Only one stop was queued, so after it there is no further MPlayerService start.
        assertNull(nextCommand(play));

        play.launchMarket(7);
        // The first call starts an ACTION_VIEW market: intent for a result.
        Intent market = shadowOf(play).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the second call shows the failure toast instead.
        shadowOf(app).checkActivities(true);
        play.launchMarket(7);
        assertEquals(" Could not rate the app.", ShadowToast.getTextOfLatestToast());
    }
}
