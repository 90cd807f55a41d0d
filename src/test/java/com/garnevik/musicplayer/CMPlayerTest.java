/*
 * Drives CMPlayer directly against Robolectric's shadow media players, with no service or screen.
 * Each test resets the app statics and the CMPlayer singleton. load then builds a PlayDurations
 * with the repeat flag and feeds the same tracks to it and to the player's playlist. Main-looper
 * time makes each 60 s track complete on cue, and current() reads back which resource is playing.
 */
package com.garnevik.musicplayer;

import android.media.MediaPlayer;
import android.os.Looper;

import com.garnevik.musicplayer.model.PlayDurations;
import com.garnevik.musicplayer.model.Track;
import com.garnevik.musicplayer.utils.CMPlayer;
import com.garnevik.musicplayer.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the music tracks rest on: CMPlayer's playlist advance with repeat counts and global
 * repeat, the transitions, and the steps of a fade.
 */
@RunWith(RobolectricTestRunner.class)
public class CMPlayerTest {

    private CMPlayer player;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        // Clears the singleton so getInstance builds a new player instead of returning the
        // previous test's instance.
        AppTestSupport.setStatic(CMPlayer.class, "mCMPlayer", null);
    }

    @After
    public void tearDown() {
        if (player != null) player.destroy();
    }

    /**
     * A duration of 60 matches the 60000 ms that every data source reports after resetApp, so
     * playOrder's looper time ends one track per minute.
     */
    private static Track track(String resource, int repeat, String transition) {
        Track track = new Track();
        track.setResource(resource);
        track.setRepeat(repeat);
        track.setTransition(transition);
        track.setDuration(60);
        return track;
    }

    private void load(boolean repeat, Track... tracks) {
        // Destroys the player of an earlier load in the same test before the new playlist is
        // built.
        tearDown();
        Constants.mDurations = new PlayDurations();
        Constants.mDurations.setRepeat(repeat);
        player = CMPlayer.getInstance(RuntimeEnvironment.getApplication());
        for (Track track : tracks) {
            Constants.mDurations.addTracks(track);
            player.addPlayList(track);
        }
    }

    private String current() {
        MediaPlayer current = player.getCurrentPlayer();
        // A slot that exists but is paused or stopped reads as "-", the same as no slot; otherwise
        // the resource name is the last path segment of the source URI.
        return current == null || !current.isPlaying() ? "-" : shadowOf(current).getSourceUri().getLastPathSegment();
    }

    /** What plays at the start and after each of the next tracks ends (every track lasts 60 s). */
    private String playOrder(int ends) {
        player.playCurrent();
        StringBuilder order = new StringBuilder(current());
        for (int i = 0; i < ends; i++) {
            // Sixty seconds of looper time let the shadow player reach its end and fire
            // completion, so each round shows what follows one track.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            order.append(' ').append(current());
        }
        return order.toString();
    }

    @Test
    public void eachTrackPlaysItsRepeatCountThenTheListStopsOrStartsOver() throws Exception {
        load(false, track("calm_waves", 1, "fade"), track("corp_minimal", 2, "none"));
        // Without repeat: calm_waves once, corp_minimal twice, then nothing for the remaining
        // rounds; playOrder(4) yields five entries.
        assertEquals("calm_waves corp_minimal corp_minimal - -", playOrder(4));

        load(true, track("calm_waves", 1, "fade"), track("corp_minimal", 2, "none"));
        assertEquals("calm_waves corp_minimal corp_minimal calm_waves corp_minimal", playOrder(4));

        load(false, track("night_rain", 3, "none"));
        assertEquals("night_rain night_rain night_rain -", playOrder(3));

        // Four tracks take turns in the three slots.
        load(false, track("calm_waves", 1, "none"), track("corp_minimal", 1, "none"),
                track("soft_piano", 1, "none"), track("night_rain", 1, "none"));
        assertEquals("calm_waves corp_minimal soft_piano night_rain -", playOrder(4));
    }

    @Test
    public void resettingReleasesEverySlotNotOnlyThePlayingOne() throws Exception {
        load(false, track("calm_waves", 1, "none"), track("corp_minimal", 1, "none"), track("soft_piano", 1, "none"));
        player.playCurrent();
        // Slots 1 and 2 already hold players for the tracks after the current one.
        MediaPlayer preloaded = player.getMediaPlayer(1);
        MediaPlayer third = player.getMediaPlayer(2);
        player.resetPlayer();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preloaded).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
    }

    @Test
    public void skippingFadesOutOrCutsTheTrackByItsTransition() throws Exception {
        load(true, track("calm_waves", 1, "none"), track("corp_minimal", 1, "fade"), track("soft_piano", 1, "none"));
        player.playCurrent();
        MediaPlayer first = player.getCurrentPlayer();
        player.playNext(true);
        // calm_waves has transition none, so skipping it stops its player at once.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
        assertEquals("corp_minimal", current());

        MediaPlayer second = player.getCurrentPlayer();
        player.playNext(true);
        assertEquals("soft_piano", current());
        // corp_minimal's transition is fade, so it is still started while soft_piano plays; the
        // loop below polls for up to 10 s of real time.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        // The fade's timer stops it after about a second.
        for (int i = 0; i < 1000 && shadowOf(second).getState() != ShadowMediaPlayer.State.STOPPED; i++) {
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(second).getState());
    }

    @Test
    public void aFadeStepsDownOnALogScaleToSilenceThenRestoresTheLevel() throws Exception {
        load(false, track("calm_waves", 1, "fade"));
        final List<Float> levels = Collections.synchronizedList(new ArrayList<Float>());
        final CountDownLatch restored = new CountDownLatch(1);
        MediaPlayer fading = new MediaPlayer() {
            @Override
            public void setVolume(float left, float right) {
                levels.add(left);
                // The latch opens on the 102nd volume call: 101 fade levels plus the restore.
                if (levels.size() == 102) {
                    restored.countDown();
                }
            }
        };
        player.fadeout(100, fading);
        assertTrue(restored.await(10, TimeUnit.SECONDS));

        // One level per step from 100 down to 0, then the level for the slot's next use.
        assertEquals(102, levels.size());
        for (int step = 0; step <= 100; step++) {
            int linear = 100 - step;
            // Worked levels: linear 90 gives 1 − log 10 / log 100 = 0.5, linear 99 gives 1 − 0 = 1
            // and linear 0 gives 0; linear 100 is set to 1 directly, since log 0 would give
            // infinity.
            float expected = linear == 100 ? 1f : (float) (1 - Math.log(100 - linear) / Math.log(100));
            assertEquals("level at " + linear, expected, levels.get(step), 0.001f);
        }
        assertTrue(levels.get(101) >= 1f);
    }

    @Test
    public void seekingPastTheListAfterEveryTrackPlayedKeepsPlaying() throws Exception {
        load(true, track("night_rain", 1, "fade"), track("calm_waves", 1, "fade"));
        assertEquals("night_rain calm_waves", playOrder(1));
        // With repeat on and both tracks already played, a seek to 300 s, well past the 120 s
        // list, leaves calm_waves playing.
        player.seekPoint(300);
        assertEquals("calm_waves", current());

        // Past the list, the point lands 30 s into the second track.
        load(true, track("night_rain", 2, "fade"), track("calm_waves", 2, "fade"));
        player.playCurrent();
        // Each track plays twice: night_rain's two plays and calm_waves's first take 180 s,
        // leaving 30 s of the 210 for calm_waves's second play, hence 30000 ms.
        player.seekPoint(210);
        // Runs the work the seek posted to the main looper before the slot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("calm_waves", current());
        assertEquals(30000, player.getCurrentPlayer().getCurrentPosition());
    }
}
