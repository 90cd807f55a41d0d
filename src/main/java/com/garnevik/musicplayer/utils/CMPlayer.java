/*
 * Plays an ordered list of Track objects through up to three MediaPlayer slots, A, B and C,
 * numbered 0, 1 and 2. One slot plays while another holds the next eligible track, linked to it by
 * setNextMediaPlayer. The single instance from getInstance keeps the track list, the slot numbers
 * currentPlay, nextPlay and prevPlay, and the cursor currentIndex, which playNext, playPrev,
 * seekPoint and loadNextPlay all move. Callers fill the list with addPlayList and then call
 * playCurrent. Each completion re-enters playNext, which rotates to the preloaded slot, replays a
 * lone track on alternating slots, restarts the list under global repeat, restarts the current
 * player, or releases all players. Fades run on a Timer and block skip commands through
 * commandProcess until they finish.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.garnevik.musicplayer.BuildConfig;
import com.garnevik.musicplayer.model.Track;
import com.garnevik.musicplayer.services.MPlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the prepared, error and completion listener on each slot, and as the focus
 * listener in requestFocus.
 */
public class CMPlayer implements MediaPlayer.OnPreparedListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
	AudioManager.OnAudioFocusChangeListener {

    /**
     * Marks a slot number not yet assigned; getMediaPlayer maps it, like any value other than 1 or
     * 2, to slot A.
     */
    private final static int NOT_SET = -1;

    /**
     * Called after a track change in playPrev, in playCurrent, and in the slot-rotating path of
     * playNext.
     */
    public interface UpdateCallBack {
	void onUpdate();
    }

    private Context mContext;
    private UpdateCallBack mUpdateCb;
    /**
     * Slots 0, 1 and 2 as returned by getMediaPlayer; C is created only when a track exists two
     * places after currentIndex.
     */
    MediaPlayer mMediaPlayerA, mMediaPlayerB, mMediaPlayerC;
    /**
     * Playback order; mTrackDurations and totalTrackDuration mirror it and are kept in step only
     * by addPlayList and clearPlayList.
     */
    private final List<Track> mTracklist = new ArrayList<Track>();

    /**
     * Index of the playing track; loadNextPlay can move it past used-up tracks or leave it one
     * past the end.
     */
    private int currentIndex = 0;
    /**
     * Equal currentPlay and nextPlay mean no separate next slot is ready, which sends playNext
     * into its replay path.
     */
    private int currentPlay = NOT_SET, nextPlay = NOT_SET, prevPlay = NOT_SET;
    private static CMPlayer mCMPlayer = null;
    AudioManager mAudioManager;

    /**
     * Result of the last requestFocus call.
     */
    boolean audioFocusGain;
    private final int INT_VOLUME_MAX = 100;
    private final int INT_VOLUME_MIN = 0;
    private final float FLOAT_VOLUME_MAX = 1;
    private final float FLOAT_VOLUME_MIN = 0;
    /**
     * True while a fade runs; playNext and playPrev return at once until the fade's timer clears
     * it.
     */
    private boolean commandProcess;
    /**
     * Fade length in milliseconds, carried out as 100 volume steps.
     */
    private final int FADEOUT_TIME = 1000;

    /**
     * Offset in seconds inside the target track; getSeekTrackIndex overwrites it as a side effect.
     */
    private int seekPosition = 0;
    private int totalTrackDuration = 0;
    private final List<Integer> mTrackDurations = new ArrayList<Integer>();
    String TAG = "Acme_CMPlayer";
    /**
     * Fade level on a 0-100 scale, shared by fadeout and its timer task through updateVolume.
     */
    private int iVolume;
    SharedPreferences preferences;
    /**
     * Flipped on every single-track replay so the track alternates between slots 0 and 1.
     */
    boolean enableSingleTrackPlay;

    private CMPlayer(Context context) {
	this.mContext = context.getApplicationContext();
	mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        preferences = this.mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        enableSingleTrackPlay = false;
    }

    private CMPlayer() {
    }

    /**
     * Creates the instance on the first call; later calls ignore the context. destroy clears it,
     * so the next call builds a fresh one.
     */
    public static CMPlayer getInstance(Context context) {
	if (mCMPlayer == null) {
	    mCMPlayer = new CMPlayer(context);
	}
	return mCMPlayer;
    }

    public void initCallBack(UpdateCallBack updateCallBack) {
	this.mUpdateCb = updateCallBack;
    }

    /**
     * Goes back one track and plays it from its start; on the first track that track starts
     * again. The previous track's slot becomes current and the slot that played becomes next, with
     * the following track preloaded into it.
     */
    public void playPrev() {
	if (commandProcess) {
	    Log.w("PlayPrev", "commandProcess is true");
	    return;
	}
	if (getCurrentPlayer() == null) {
	    return;
	}
	// loadNextPlay leaves the index past the end while the last track plays.
	currentIndex = currentIndex >= mTracklist.size() ? mTracklist.size() - 1 : currentIndex;
	if (getCurrentPlayer().isPlaying()) {
	    getCurrentPlayer().stop();
	}
	// On the first track the index and slots stay put, so the same track reloads into the current
	// slot.
	if (currentIndex > 0) {
	    currentIndex--;
	    // Steps back into prevPlay's slot only when it differs; otherwise the current slot is
	    // reloaded in place.
	    if (prevPlay != currentPlay) {
		nextPlay = currentPlay;
		currentPlay = prevPlay;
	    }
	}
	// Reloading makes the track start from zero even if its slot already held it.
	loadSong(currentPlay, currentIndex);
	getCurrentPlayer().start();
	// With IS_MUSIC off, all slots are muted; otherwise the started slot gets full volume.
	if (!(preferences.getBoolean(Constants.IS_MUSIC, true))) {
	    mediaVolumeAction(false);
	} else {
	    getCurrentPlayer().setVolume(100, 100);
	}
	mTracklist.get(currentIndex).hitPlay();
	// Preloads the following track only when one exists and it has a slot of its own.
	if (mTracklist.size() > currentIndex + 1 && nextPlay != currentPlay) {
	    loadSong(nextPlay, currentIndex + 1);
	}

	if (mUpdateCb != null) {
	    mUpdateCb.onUpdate();
	}
    }

    /**
     * Starts from the first track: builds the slots if needed, clears any fade lock, starts the
     * current slot, and preloads track 1 into the next slot.
     */
    public void playCurrent() {
	// Must be set before initMediaPlayer, which loads tracks from currentIndex and copies it into
	// currentPlay and prevPlay when it builds slots.
	currentIndex = 0;
	initMediaPlayer();
	commandProcess = false;
	if (getCurrentPlayer() != null) {
	    getCurrentPlayer().start();
            if (!(preferences.getBoolean(Constants.IS_MUSIC, true))){
                mediaVolumeAction(false);
            }
            else {
                getCurrentPlayer().setVolume(100, 100);
            }

	    if (mTracklist.size() > currentIndex) {
		mTracklist.get(currentIndex).hitPlay();
	    }
	}
	if (mTracklist.size() > currentIndex + 1) {
	    loadSong(nextPlay, currentIndex + 1);
	}

	if (mUpdateCb != null) {
	    mUpdateCb.onUpdate();
	}
    }

    /**
     * Advances one track and also serves as the completion handler; forwardNext is only logged.
     * The first branch needs two distinct slots and more than one track; otherwise the else branch
     * chooses between stopping, restarting the list, replaying a lone track and restarting the
     * current player.
     */
    public void playNext(boolean forwardNext) {
	if (commandProcess) {
	    Log.w("PlayNext", "commandProcess is true");
	    return;
	}
	Log.i("PlayNext", "PlayNext: finishfirst="
		+ Constants.mDurations.isFinishFirst() + " forwardNext=" + forwardNext);
	if (mTracklist == null) {
	    Log.w("PlayNext", "PlayNext mRS is null");
	    Log.w("CMPlayer", "Music is stopping. This should NEVER happen. ");
	    return;
	}

	// Clamps the cursor; an index past the end, as loadNextPlay can leave it, wraps to track 0.
	currentIndex = currentIndex < 0 ? 0 : currentIndex;
	currentIndex = currentIndex >= mTracklist.size() ? 0 : currentIndex;
	Log.i("PlayNext", "PlayNext: currentPlay=" + currentPlay
		+ " nextPlay=" + nextPlay);
	if (currentPlay != nextPlay && mTracklist != null
		&& mTracklist.size() > 1) {
	    if (getCurrentPlayer() != null && getCurrentPlayer().isPlaying()) {
		if (mTracklist != null
			&& mTracklist.size() > 0
			&& !mTracklist.get(currentIndex).getTransition()
				.equalsIgnoreCase("none")) {
		    // Locks skip commands until the fade's timer stops the old player.
		    commandProcess = true;
		    fadeout(FADEOUT_TIME, getCurrentPlayer());
		}
	    }
	    // The new track starts while the old one may still be fading; with transition "none" the
	    // old one is stopped at once instead.
	    if (nextPlay <= 2 && getMediaPlayer(nextPlay) != null) {
		getMediaPlayer(nextPlay).start();
		if (mTracklist.get(currentIndex).getTransition()
			.equalsIgnoreCase("none")
			&& getCurrentPlayer() != null
			&& getCurrentPlayer().isPlaying())
		    getCurrentPlayer().stop();

		// The old current slot becomes prevPlay and the preloaded slot becomes current, then
		// loadNextPlay fills the next slot.
		currentIndex++;
		if (currentIndex < mTracklist.size())
		    mTracklist.get(currentIndex).hitPlay();
		prevPlay = currentPlay;
		currentPlay = nextPlay;
		loadNextPlay();
	    }
	    if (mUpdateCb != null) {
		mUpdateCb.onUpdate();
	    }
	} else {
	    if (getCurrentPlayer() != null) {
		// With plays used up and no global repeat, all slots are released, and playback ends until
		// playCurrent builds them again.
		if (mTracklist != null
			&& mTracklist.size() > 0
			&& mTracklist.get(currentIndex) != null
			&& mTracklist.get(currentIndex).getPlayCount() >= mTracklist
				.get(currentIndex).getRepeat()
			&& !Constants.mDurations.isRepeat()) {
		    if (getCurrentPlayer().isPlaying())
			getCurrentPlayer().stop();
		    if (mCMPlayer != null) {
			mCMPlayer.resetPlayer();
		    }
		    Log.w("PlayNext", "Music is stopping. "
			    + "This should NEVER happen. ");
		} else if ((mTracklist != null
			&& mTracklist.size() > 0
			&& mTracklist.get(currentIndex) != null
			&& mTracklist.get(currentIndex).getPlayCount() < mTracklist
				.get(currentIndex).getRepeat())
			|| Constants.mDurations.isRepeat()) {

		    // Global repeat clears every play count and restarts the list from track 0 with new
		    // players.
		    if (Constants.mDurations.isRepeat() && mTracklist.size() > 0) {
			resetPlayCount();
			if (mCMPlayer != null) {
			    mCMPlayer.resetPlayer();
			}
			playCurrent();
		    } else if (mTracklist.size() == 1) {
			Log.i("PlayNext", "PlayNext: mTrackList size of 1");
			// A lone track alternates slots. On the first pass the flag is false, so slot 1 plays
			// and slot 0, which just finished, is faded or stopped and then reloaded for the next
			// completion.
			if (!enableSingleTrackPlay) {
			    currentPlay = 1;
			    nextPlay = 0;
			} else {
			    currentPlay = 0;
			    nextPlay = 1;
			}

			Log.i("PlayNext",
				"PlayNext: TrackList Size 1 : currentPlay="
					+ currentPlay + " nextPlay="
					+ nextPlay);
			getCurrentPlayer().start();
			if (!mTracklist.get(currentIndex).getTransition()
				.equalsIgnoreCase("none")) {
			    commandProcess = true;
			    fadeout(FADEOUT_TIME, getMediaPlayer(nextPlay));
			    Log.i("PlayNext",
				    "PlayNext: TrackList Size 1 : FadingOut");
			} else {
			    Log.i("PlayNext",
				    "PlayNext: TrackList Size 1 : Stopping");
			    if (getMediaPlayer(nextPlay) != null) {
				if (getMediaPlayer(nextPlay).isPlaying()) {
				    getMediaPlayer(nextPlay).stop();
				}
			    }
			}
			Log.i("PlayNext",
				"PlayNext: TrackList Size 1 : Loading Song ( "
					+ nextPlay + ", " + currentIndex
					+ " )");
			loadSong(nextPlay, currentIndex);
                        // Flips so the next completion swaps the two slots back.
                        enableSingleTrackPlay = !enableSingleTrackPlay;
			if (currentIndex < mTracklist.size())
			    mTracklist.get(currentIndex).hitPlay();
		    } else {
			// With several tracks but no separate next slot, the current player restarts its own
			// track.
			getCurrentPlayer().start();
			if (currentIndex < mTracklist.size())
			    mTracklist.get(currentIndex).hitPlay();

		    }
		}
	    }
	}
    }


    /**
     * Sets every existing slot to 1.0 when action is true and to silence when it is false; null
     * slots are skipped.
     */
    public void mediaVolumeAction(boolean action) {
        float  iVolMin = 1, iVolMax = 1;

        if (!action){
            iVolMin = 0;
            iVolMax = 0;
        }
        if (mMediaPlayerA != null)
            mMediaPlayerA.setVolume(iVolMin, iVolMax);
        if (mMediaPlayerB != null)
            mMediaPlayerB.setVolume(iVolMin, iVolMax);
        if (mMediaPlayerC != null)
            mMediaPlayerC.setVolume(iVolMin, iVolMax);
    }

    /**
     * Applies the given volumes to every existing slot without checking IS_MUSIC.
     */
    public void setMediaVolume(float left, float right) {

        if (mMediaPlayerA != null)
            mMediaPlayerA.setVolume(left, right);
        if (mMediaPlayerB != null)
            mMediaPlayerB.setVolume(left, right);
        if (mMediaPlayerC != null)
            mMediaPlayerC.setVolume(left, right);
    }

    /**
     * Resets every count to 0, so each track passes loadNextPlay's plays-left test again.
     */
    public void resetPlayCount() {
	for (Track value: mTracklist) {
	    value.setPlayCount(0);
	}

    }

    /**
     * Lowers mediaPlayer from full volume to silence in 100 steps of fadeoutTime/100 ms, then
     * stops it, restores its volume according to IS_MUSIC, and clears commandProcess. For 1000 ms
     * each step is 10 ms. Under 100 ms the step is 0 and is raised to 1 ms. A time of zero or less
     * sets the level to 0 once and starts no timer.
     */
    public void fadeout(final int fadeoutTime, final MediaPlayer mediaPlayer) {
	if (fadeoutTime > 0) {
	    iVolume = INT_VOLUME_MAX;
	} else {
	    iVolume = INT_VOLUME_MIN;
	}

	// Applies the starting level at once, before the first tick.
	updateVolume(0, mediaPlayer);
	if (fadeoutTime > 0) {
	    final Timer timer = new Timer(true);
	    TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
		    // Runs on the Timer's daemon thread, one unit lower per tick.
		    updateVolume(-1, mediaPlayer);
		    if (iVolume == INT_VOLUME_MIN) {
			if (mediaPlayer.isPlaying())
			    mediaPlayer.stop();
                        if (!(preferences.getBoolean(Constants.IS_MUSIC, true))){
                            mediaVolumeAction(false);
                        }
                        else {
                            mediaPlayer.setVolume(100, 100);
                        }
			// commandProcess clears last, so skips resume only after the player has stopped.
			timer.cancel();
			timer.purge();
			commandProcess = false;
		    }
		}
	    };
	    int step = fadeoutTime / 100;
	    step = (step == 0) ? 1 : step;
	    timer.schedule(timerTask, step, step);
	}
    }

    /**
     * Change the volume of the MediaPlayer. updateStep indicates how much to
     * increase or decrease the volume; a negative number decreases it. The
     * volume is mapped from a linear 0-100 scale to a logarithmic one.
     */
    private void updateVolume(int updateStep, MediaPlayer mediaPlayer) {
	// Update volume
	iVolume = iVolume + updateStep;
	// Make sure the iVolume is within its limits
	if (iVolume < INT_VOLUME_MIN) {
	    iVolume = INT_VOLUME_MIN;
	} else if (iVolume > INT_VOLUME_MAX) {
	    iVolume = INT_VOLUME_MAX;
	}

	// Convert to float value
	float fVolume = 1.0f - (float) Math.log(100 - iVolume) / (float) Math.log(100);
	// Make sure the fVolume is within its limits
	if (fVolume < FLOAT_VOLUME_MIN) {
	    fVolume = FLOAT_VOLUME_MIN;
	} else if (fVolume > FLOAT_VOLUME_MAX) {
	    // At iVolume 100, log(0) is negative infinity, so fVolume is positive infinity and is
	    // clamped to 1 here. A level of 90 gives 1 - log 10 / log 100 = 0.5, 50 gives about 0.15,
	    // and 0 gives 0.
	    fVolume = FLOAT_VOLUME_MAX;
	}
        // With IS_MUSIC off, the fade level is not applied and all slots are muted instead.
        if (!(preferences.getBoolean(Constants.IS_MUSIC, true))){
            mediaVolumeAction(false);
        }
        else {
            mediaPlayer.setVolume(fVolume, fVolume);
        }
    }

    /**
     * Scans forward from currentIndex, skips tracks whose play count has reached their repeat
     * limit, and loads the first eligible one into the next slot. When a following track is
     * loaded, currentIndex ends just before it. When none qualifies, it ends past the end of the
     * list.
     */
    public void loadNextPlay() {

	// Guards against looping forever when no track can be loaded.
	int iInfiniteLoopCount = 0;

	while (currentIndex < mTracklist.size()) {
	    /*
	     * A track whose playcount has reached its repeats must not be
	     * loaded as the next one. So this code loops until it finds a
	     * track that is eligible to be loaded again, and loads it.
	     */
	    if (currentIndex + 1 < mTracklist.size()
		    && mTracklist.get(currentIndex + 1).getPlayCount() < mTracklist
			    .get(currentIndex + 1).getRepeat()) {
		/*
		 * Indicates we found a track that is eligible to be reloaded
		 * again - so goahead and load it.
		 */

		nextPlay++;
		// Slot numbers cycle within min(size, 3). With five tracks, nextPlay 2 wraps to 0; with
		// two tracks it alternates between 0 and 1; with one track it stays 0.
		if (nextPlay >= Math.min(mTracklist.size(), 3)) {
		    nextPlay = 0;
		}
		loadSong(nextPlay, currentIndex + 1);
		break;
	    } else if (currentIndex + 1 >= mTracklist.size()) {
		if (currentIndex >= mTracklist.size()) {
		    currentIndex = 0;
		}

		/* Execute similar but different checks for the last index */

		if (mTracklist.get(currentIndex).getPlayCount() < mTracklist
			.get(currentIndex).getRepeat()) {
		    nextPlay++;
		    if (nextPlay >= Math.min(mTracklist.size(), 3)) {
			nextPlay = 0;
		    }
		    loadSong(nextPlay, currentIndex);
		    break;
		}
	    } else {
		/*
		 * We found a track eligible for reloading - so load it.
		 */
		if (mTracklist.get(currentIndex + 1).getPlayCount() < mTracklist
			.get(currentIndex + 1).getRepeat()) {
		    nextPlay++;
		    if (nextPlay > 2) {
			nextPlay = 0;
		    }
		    loadSong(nextPlay, currentIndex + 1);
		    break;
		}
	    }
	    currentIndex++;

	    iInfiniteLoopCount++;
	    if (iInfiniteLoopCount > currentIndex) {
		// Loop is executing too many times - leave this now.
		break;
	    }
	}
	Log.d("acme_counter", iInfiniteLoopCount + ", " + currentIndex);
    }

    private void loadPrevPlay() {
	if (currentIndex - 1 >= 0) {
	    prevPlay--;
	    if (prevPlay < 0) {
		prevPlay = 2;
	    }
	    loadSong(prevPlay, currentIndex - 1);
	}
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion, which
     * advances through playNext.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
	Log.d(TAG, "Error:" + what);
	return false;
    }

    /**
     * Jumps to seekPoint seconds counted across the whole list. The point is wrapped by the total,
     * mapped to a track and an offset, and that track is loaded into the current slot if it
     * differs. The current player then seeks there in milliseconds and is restarted if it had been
     * playing.
     */
    public void seekPoint(int seekPoint) {

	if (getCurrentPlayer() != null) {

	    boolean isPlaying = getCurrentPlayer().isPlaying();
	    // Must come before getSeekTrackIndex, which reads this field and then replaces it with the
	    // offset inside the chosen track.
	    seekPosition = getSeekPoint(seekPoint);
	    int seekTract = getSeekTrackIndex(seekPoint, seekPosition);

	    currentIndex = currentIndex < 0 ? 0 : currentIndex;
	    // The current slot is reloaded and the next one preloaded only when the seek leaves the
	    // current track.
	    if ((currentIndex < mTracklist.size() && currentIndex != seekTract)) {
		currentIndex = seekTract;
		loadSong(currentPlay, currentIndex);
		loadNextPlay();
	    }

	    getCurrentPlayer().seekTo(seekPosition * 1000);
	    if (isPlaying && !getCurrentPlayer().isPlaying()) {
		getCurrentPlayer().start();
	    }
	}
    }

    /**
     * With a total of 600, a point of 650 becomes 50; a total of 0 is replaced by 1, so every
     * point maps to 0.
     */
    private int getSeekPoint(int seekPoint) {
	return seekPoint
		% ((totalTrackDuration == 0) ? 1 : totalTrackDuration);
    }

    /**
     * Returns the track that holds the point and stores the offset inside it in seekPosition. With
     * durations 200, 300 and 100, a point of 350 passes track 0, falls below 500 in track 1, and
     * sets seekPosition to 150. A point past the total counts only tracks with plays left.
     */
    private int getSeekTrackIndex(int point, int seekPostion) {
	int totalTime = 0;
	boolean isRepeat = point > totalTrackDuration;
	if (isRepeat) {
	    for (int i = 0; i < mTracklist.size(); i++) {
		if (mTracklist.get(i).getPlayCount() < mTracklist.get(i)
			.getRepeat())
		    totalTime += mTracklist.get(i).getDuration();
		if (seekPosition < totalTime) {
		    seekPosition = seekPostion - totalTime + mTracklist.get(i).getDuration();
		    return i;
		}
	    }

	    // Once every track has used its plays no time is counted; the divisor of 1 keeps the
	    // wrap from dividing by zero, as in getSeekPoint.
	    seekPosition = seekPostion % ((totalTime == 0) ? 1 : totalTime);
	    return mTracklist.size() - 1;
	} else {
	    for (int i = 0; i < mTrackDurations.size(); i++) {
		if (point < totalTime + mTrackDurations.get(i)) {
		    seekPosition = point - totalTime;
		    return i;
		} else
		    totalTime += mTrackDurations.get(i);
	    }
	}

	// Reached when the point is not below any running total, for example a point equal to the
	// total; the current track is kept.
	return currentIndex;
    }

    /**
     * Fires for whichever slot finishes, since initMediaPlayer registers this object on each one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
	playNext(false);
    }

    /**
     * Stops, releases and nulls all three slots, so the next initMediaPlayer rebuilds A and B from
     * currentIndex, which is now 0.
     */
    public void resetPlayer() {
	if ((mMediaPlayerA != null) && mMediaPlayerA.isPlaying()) {
	    mMediaPlayerA.stop();
	}
	if (mMediaPlayerA != null) {
	    mMediaPlayerA.release();
	}
	mMediaPlayerA = null;
	if ((mMediaPlayerB != null) && mMediaPlayerB.isPlaying()) {
	    mMediaPlayerB.stop();
	}
	if (mMediaPlayerB != null) {
	    mMediaPlayerB.release();
	}
	mMediaPlayerB = null;
	if ((mMediaPlayerC != null) && mMediaPlayerC.isPlaying()) {
	    mMediaPlayerC.stop();
	}
	if (mMediaPlayerC != null) {
	    mMediaPlayerC.release();
	}
	mMediaPlayerC = null;
	currentIndex = 0;
        enableSingleTrackPlay = false;
    }

    /**
     * Also gives up audio focus and drops the singleton, so a later getInstance creates a fresh
     * player.
     */
    public void destroy() {
	resetPlayer();
	abandonFocus();
	mCMPlayer = null;
	Log.i(TAG, "Music player destroyed");
    }

    /**
     * Requests music-stream focus with this object as the listener and stores the result in
     * audioFocusGain. For flavors whose name contains the marker from Constants, no request is
     * made and false is returned.
     */
    public boolean requestFocus() {
	Log.d(TAG, "Request for audio focus called");
	String strVarient = BuildConfig.FLAVOR.toLowerCase();
	String strFreeVarient = BuildConfig.FLAVOR.toLowerCase();
	if (!strVarient.contains(Constants.BUILD_THALES)) {
	    if (strFreeVarient.contains(Constants.BUILD_THALES)) {
		audioFocusGain = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
			.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN));
	    } else {
		audioFocusGain = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
			.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT));
	    }

	    return audioFocusGain;
	}
	return false;

    }

    /**
     * Uses the same flavor test as requestFocus and returns false for the marked flavors.
     */
    public boolean abandonFocus() {
	Log.d(TAG, "Request to abandon audio focus");

	String strVarient = BuildConfig.FLAVOR.toLowerCase();

	if (!strVarient.contains(Constants.BUILD_THALES)) {
	    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
		    .abandonAudioFocus(this);
	} else {
	    return false;
	}

    }

    /**
     * Loads track position into slot playId. It makes sure slots exist, stops and resets the slot,
     * sets the track's mp3 resource as the source, prepares it synchronously, and links the
     * current slot to it. Failures are only logged.
     */
    public void loadSong(final int playId, int position) {

	initMediaPlayer();
	try {
	    if (getMediaPlayer(playId) != null
		    && getMediaPlayer(playId).isPlaying()) {
		getMediaPlayer(playId).stop();
		// reset returns the player to the idle state that setDataSource requires.
		getMediaPlayer(playId).reset();
	    } else if (getMediaPlayer(playId) != null) {
		getMediaPlayer(playId).reset();
	    }
	    getMediaPlayer(playId)
		    .setDataSource(
			    mContext,
			    FunctionUtils.getMediaRs(mContext,
				    mTracklist.get(position).getResource(),
				    FunctionUtils.RES_OPTION.MEDIA, "mp3"));

	    getMediaPlayer(playId).prepare();
	    // setNextMediaPlayer exists only from API level 16 onward.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		getCurrentPlayer().setNextMediaPlayer(getMediaPlayer(playId));
	    }
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    Log.d(TAG, "error:" + e.getMessage());
	}
    }

    public MediaPlayer getCurrentPlayer() {
	return getMediaPlayer(currentPlay);
    }

    /**
     * Returns B for 1, C for 2, and A for 0 or any other value, including NOT_SET. The result is
     * null when that slot is not built.
     */
    public MediaPlayer getMediaPlayer(int idx) {
	MediaPlayer player = null;
	switch (idx) {
	case 1:
	    player = mMediaPlayerB;
	    break;

	case 2:
	    player = mMediaPlayerC;
	    break;

	case 0:
	default:
	    player = mMediaPlayerA;
	    break;
	}

	return player;
    }

    /**
     * Regaining focus builds slots if needed, resumes playback when MPlayerService is running, and
     * restores full volume. A duck lowers the playing slot to 0.1, a transient loss pauses it and
     * calls stopIsochronic, and a full loss only logs.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

	switch (focusChange) {
	case AudioManager.AUDIOFOCUS_GAIN:
	    Log.d(TAG, "Audio Focus Gain");
	    if (getCurrentPlayer() == null) {
		initMediaPlayer();
	    }
	    if (MPlayerService.isRunning()) {
		if (getCurrentPlayer() != null) {
		    if (!getCurrentPlayer().isPlaying()) {
			getCurrentPlayer().start();
		    }
		    MPlayerService.playIsochronic();
		}
	    }

	    if (getCurrentPlayer() != null
		    && preferences.getBoolean(Constants.IS_MUSIC, true))
		getCurrentPlayer().setVolume(FLOAT_VOLUME_MAX,
			FLOAT_VOLUME_MAX);
	    break;
	case AudioManager.AUDIOFOCUS_LOSS:
	    Log.d(TAG, "Audio focus Loss");
	    break;
	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    Log.d(TAG, "Audio focus loss transient duck");
	    if (getCurrentPlayer() != null && getCurrentPlayer().isPlaying())
		getCurrentPlayer().setVolume(0.1f, 0.1f);
	    break;
	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    Log.d(TAG, "Audio focus loss transient");
	    if (getCurrentPlayer() != null && getCurrentPlayer().isPlaying())
		getCurrentPlayer().pause();
	    MPlayerService.stopIsochronic();
	    break;
	default:
	    break;
	}
        // The "is_music" setting decides the final volume on all slots; a duck keeps its lower
        // level unless music is off.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || !preferences.getBoolean(Constants.IS_MUSIC, true))
            mediaVolumeAction(preferences.getBoolean(Constants.IS_MUSIC, true));
    }

    /**
     * Builds missing slots from currentIndex; an empty list does nothing. If A or B is missing,
     * both are created, A with the current track and B with the next one, or again the current one
     * on the last track. C gets the track two ahead when one exists. Each new player is registered
     * with this object and linked to the following slot.
     */
    public void initMediaPlayer() {
	if (mTracklist == null || mTracklist.size() < 1) {
	    return;
	}

	if (mMediaPlayerA == null || mMediaPlayerB == null) {
	    mMediaPlayerA = MediaPlayer.create(
		    mContext,
		    FunctionUtils.getMediaRs(mContext,
			    mTracklist.get(currentIndex).getResource(),
			    FunctionUtils.RES_OPTION.MEDIA, "mp3"));
	    // Slot numbers take the track index, which equals slots 0 and 1 when currentIndex is 0, as
	    // in playCurrent.
	    currentPlay = currentIndex;
	    prevPlay = currentIndex;

	    if (mTracklist.size() > currentIndex + 1) {
		mMediaPlayerB = MediaPlayer.create(mContext, FunctionUtils
			.getMediaRs(mContext, mTracklist.get(currentIndex + 1)
				.getResource(), FunctionUtils.RES_OPTION.MEDIA, "mp3"));
		nextPlay = currentIndex + 1;

	    } else {
		mMediaPlayerB = MediaPlayer.create(
			mContext,
			FunctionUtils.getMediaRs(
				mContext,
				mTracklist.get(currentIndex).getResource(),
				FunctionUtils.RES_OPTION.MEDIA, "mp3"));
		nextPlay = currentIndex;
	    }
	    // MediaPlayer.create returns null when creation fails, hence these checks.
	    if (mMediaPlayerA != null) {
		mMediaPlayerA.setOnPreparedListener(this);
		mMediaPlayerA.setOnErrorListener(this);
		mMediaPlayerA.setOnCompletionListener(this);
	    }
	    if (mMediaPlayerB != null) {
		mMediaPlayerB.setOnPreparedListener(this);
		mMediaPlayerB.setOnErrorListener(this);
		mMediaPlayerB.setOnCompletionListener(this);
	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		if (mMediaPlayerA != null && mMediaPlayerB != null) {
		    mMediaPlayerA.setNextMediaPlayer(mMediaPlayerB);
		}
	    }
	}

	if (mMediaPlayerC == null) {
	    if (mTracklist.size() > currentIndex + 2) {
		mMediaPlayerC = MediaPlayer.create(mContext, FunctionUtils
			.getMediaRs(mContext, mTracklist.get(currentIndex + 2)
				.getResource(), FunctionUtils.RES_OPTION.MEDIA, "mp3"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    if ( mMediaPlayerB != null) {
			mMediaPlayerB.setNextMediaPlayer(mMediaPlayerC);
		    }
		}
	    }

	    if (mMediaPlayerC != null) {
		mMediaPlayerC.setOnPreparedListener(this);
		mMediaPlayerC.setOnErrorListener(this);
		mMediaPlayerC.setOnCompletionListener(this);
	    }
	}
    }

    /**
     * Appends a track and adds its duration to the list and total used for seeking.
     */
    public void addPlayList(Track val) {
	mTracklist.add(val);
	mTrackDurations.add(val.getDuration());
	totalTrackDuration += val.getDuration();
    }

    /**
     * Empties the list and the seek totals; players keep whatever they have already loaded.
     */
    public void clearPlayList() {
	mTracklist.clear();
	mTrackDurations.clear();
	totalTrackDuration = 0;
    }
}
