/*
 * Runs one listening session as an Android service: a playlist of tracks through CMPlayer
 * alongside an isochronic entrainment renderer, for a fixed session length taken from
 * Constants.mDurations. Activities and notification buttons send action intents that
 * onStartCommand turns into start, restart, play/pause toggle, next, previous, seek or stop. Once
 * playback starts, a one-second Handler tick counts elapsed seconds, fades the volume near the end
 * and stops the service when the length is reached. The player, renderer, listener, elapsed
 * seconds and notification texts are static, so activities read them through the static accessors.
 * An ongoing notification is rebuilt on state changes and refreshed each tick; onDestroy swaps it
 * for a dismissible completed notification.
 */
package com.garnevik.musicplayer.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.activity.MusicMainActivity;
import com.garnevik.musicplayer.activity.MusicPlayActivity;
import com.garnevik.musicplayer.model.PlayDurations;
import com.garnevik.musicplayer.model.Track;
import com.garnevik.musicplayer.utils.Analytics;
import com.garnevik.musicplayer.utils.CMPlayer;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.dosse.bwentrain.renderers.isochronic.IsochronicRenderer;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

/**
 * Implements CMPlayer.UpdateCallBack so CMPlayer can ask for the notification to be redrawn
 * through onUpdate.
 */
public class MPlayerService extends Service implements CMPlayer.UpdateCallBack {

    private static final String LOG_TAG = "MPlayerService";
    /**
     * Set true on start, on restart and by each tick, and false in stopService and onDestroy;
     * isRunning reports it to other classes.
     */
    private static boolean IS_SERVICE_RUNNING = false;

    /**
     * INTERVAL is the tick period in milliseconds, MAX_SOUND is full volume on a 0 to 100 scale,
     * and START_FADEOUT is the fade length in seconds.
     */
    private final int INTERVAL = 1000;
    private final int MAX_SOUND = 100;
    private final int START_FADEOUT = 20;

    /**
     * Elapsed session seconds. The tick adds one to it, a seek overwrites it, and onCreate,
     * initPlayer, stopService and onDestroy reset it to 0.
     */
    private static int duration = 0;
    /**
     * Session length in seconds, e.g. a 30-minute preset gives 30 * 60 = 1800. It is only
     * reassigned when Constants.mDurations is non-null.
     */
    private int maxTimeDuration;
    private float volume;
    /**
     * Keeps a second chain of ticks from being scheduled, which would count each second twice.
     */
    private static boolean isMonitoring;
    private static boolean enableBack;

    //Notification fields
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * These texts are captured on every command and used by both notifications; getContent returns
     * title and getSubContent returns content.
     */
    private static String title = "";
    private static String content = "";
    private static String subContent = "";

    private Handler mHandler;

    private static CMPlayer mCMPlayer;
    private static IsochronicRenderer mIsochronicRendere;

    private static UpdatePlayerStatusListener mPlayerStatusListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started with intents, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Created on the thread running onCreate, so every tick posted through it runs on that
        // thread's looper.
        mHandler = new Handler();
        mCMPlayer = CMPlayer.getInstance(getApplicationContext());
        // The shared CMPlayer singleton may still hold a previous session's playlist, so it is
        // emptied before this service registers as its callback.
        mCMPlayer.clearPlayList();
        mCMPlayer.initCallBack(this);
        duration = 0;
        mNotificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // The large icon is decoded once here and reused by every notification this service
        // builds.
        icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        initPlayer();
        preferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        super.onCreate();
    }

    /**
     * Rebuilds the playlist, sets the session length and loads the renderer for the preset's
     * entrainment setting. When Constants.mDurations is null, the old length and renderer are left
     * as they are.
     */
    private void initPlayer() {
        initPlayList(getApplicationContext(), Constants.mDurations);
        if (Constants.mDurations != null) {
            maxTimeDuration = (Constants.mDurations.getDuration()) * 60;
            mIsochronicRendere = FunctionUtils.loadIsochronicFromXML(getApplicationContext(),
                    Constants.mDurations.getEntrainment());
        }
        duration = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart by the system delivers a null intent, and the service then keeps
        // running without acting on it.
        if (intent == null)
            return START_STICKY;

        // onDestroy sets the player to null, so it is fetched again before any command uses it.
        if (mCMPlayer == null) {
            mCMPlayer = CMPlayer.getInstance(getApplicationContext());
        }

        if (Constants.mMediaOptions.size() > 0) {
            title = Constants.mMediaOptions.get(Constants.optionSelected)
                    .getTitle();
        }
        if (Constants.mediaCategory != null) {
            content = Constants.mediaCategory.getTitle();
        }
        if (Constants.mDurations != null) {
            subContent = Constants.mDurations.getTitle();
        }

        // Each branch compares the action string; an action matching none of the branches only
        // refreshes the texts above.
        if (intent.getAction().equals(
                Constants.ACTION.START_FOREGROUND_ACTION)) {

            Log.i(LOG_TAG, "Received Start Foreground Intent ");

            IS_SERVICE_RUNNING = true;
            mCMPlayer.resetPlayCount();

            // A player or renderer left from an earlier session is reset, and its renderer is
            // stopped and dropped, so initPlayer loads the preset now chosen in Constants before
            // audio focus is requested again.
            if (mCMPlayer.getCurrentPlayer() != null || mIsochronicRendere != null) {
                mCMPlayer.resetPlayer();

                if (mIsochronicRendere != null && mIsochronicRendere.isPlaying()) {
                    Log.i(LOG_TAG, "Stop previous entrainment music by start foreground command");
                    mIsochronicRendere.stopPlaying();
                }
                mIsochronicRendere = null;
                initPlayer();
                mCMPlayer.requestFocus();
            }

            // Playback and the first notification run on a new thread, so its listener calls
            // arrive off the main thread. startDuration is read after startMonitoringStatus has
            // already run the first tick.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "Music play by Start service command");
                    playIsochronic();
                    mCMPlayer.playCurrent();
                    startMonitoringStatus();

                    startDuration = playDuration();

                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onStatusChanges(duration, true);
                    }

                    showNotification();
                }
            }).start();

            // The builder is assigned here so updateNotification has one to refresh.
            mNotificationBuilder = createNotification();

        } else if (intent.getAction().equals(
                Constants.ACTION.RESTART_FOREGROUND_ACTION)) {
            Log.i(LOG_TAG, "Received Restart Foreground Intent ");
            IS_SERVICE_RUNNING = true;

            mCMPlayer.requestFocus();
            // Unlike the start action, restart neither resets the play count nor reloads the
            // preset; it resumes whatever playlist and renderer are already loaded.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    playIsochronic();
                    mCMPlayer.playCurrent();
                    mCMPlayer.resetPlayer();
                    Log.i(LOG_TAG, "Music play by Restart service");
                    mCMPlayer.playCurrent();
                    startMonitoringStatus();
                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onStatusChanges(duration, true);
                    }
                }
            }).start();

        } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
            mCMPlayer.playPrev();
        } else if (intent.getAction().equalsIgnoreCase(Constants.ACTION.SEEK_ACTION)) {
            // Without the extra, the current elapsed value is kept. Setting duration makes the
            // tick count on from the seek point.
            int seekPos = intent.getIntExtra(Constants.SEEK_POS, duration);
            duration = seekPos;
            mCMPlayer.seekPoint(seekPos);
            setPositionEntraiment(seekPos);
        } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            Log.i(LOG_TAG, "Received Play/Pause service command");

            // The toggle has three cases: a playing track is paused with everything else, a paused
            // track is resumed, and with no track at all only the renderer is toggled.
            if (mCMPlayer.getCurrentPlayer() != null && mCMPlayer.getCurrentPlayer().isPlaying()) {
                Log.i(LOG_TAG, "Pause music player");
                mCMPlayer.getCurrentPlayer().pause();

                stopIsochronic();
                Log.i(LOG_TAG, "Stop Server monitoring status");

                stopMonitoringStatus();

                mCMPlayer.abandonFocus();

                showNotification();

                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onStatusChanges(duration, false);
                }
            } else if (mCMPlayer.getCurrentPlayer() != null) {
                mCMPlayer.requestFocus();
                Log.i(LOG_TAG, "Music play by Play/Pause");
                mCMPlayer.getCurrentPlayer().start();

                playIsochronic();
                startMonitoringStatus();

                startDuration = playDuration();

                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onStatusChanges(duration, true);
                }
            } else if (mIsochronicRendere != null) {
                if (mIsochronicRendere.isPlaying()) {
                    stopMonitoringStatus();
                    stopIsochronic();
                } else {
                    playIsochronic();
                    startMonitoringStatus();
                }
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onStatusChanges(duration, mIsochronicRendere.isPlaying());
                }
            }
            updateNotification();
        } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            Log.i(LOG_TAG, "Received Next Track command");
            // Moving to the next track also resumes the renderer and the tick when they were
            // paused.
            mCMPlayer.playNext(true);
            playIsochronic();
            startMonitoringStatus();

            if (mPlayerStatusListener != null) {
                mPlayerStatusListener.onStatusChanges(duration, true);
            }

        } else if (intent.getAction().equals(Constants.ACTION.STOP_FOREGROUND_ACTION)) {

            stopService();
        }
        return START_STICKY;
    }

    /**
     * Does nothing when there is no renderer or it is already playing, so repeated calls don't
     * restart it.
     */
    public static void playIsochronic() {
        if (mIsochronicRendere != null) {
            if (!mIsochronicRendere.isPlaying()) {
                Log.d(LOG_TAG, "Entrainment music play");
                mIsochronicRendere.play();
            }
        }
    }

    /**
     * Example: with a renderer length of 300, a seek to 450 sets position 150 and a seek to 0 sets
     * position 1.
     */
    private void setPositionEntraiment(float seekPosition) {
        if (mIsochronicRendere != null) {
            // The position is forced to at least 1 and wraps by the preset's length.
            if (seekPosition <= 0)
                seekPosition = 1;
            mIsochronicRendere.setPosition(seekPosition % mIsochronicRendere.getLength());
        }
    }

    /**
     * Pauses rather than stops, so a later playIsochronic continues from the same position.
     */
    public static void stopIsochronic() {
        if (mIsochronicRendere != null && mIsochronicRendere.isPlaying()) {
            Log.d(LOG_TAG, "Entrainment music pause");

            mIsochronicRendere.pause();
        }
    }

    /**
     * Elapsed value recorded when playback starts; stopService subtracts it to get the seconds
     * played.
     */
    int startDuration = 0;

    /**
     * Leaves the foreground and releases the player before logging analytics. Example: a stop at
     * duration 1800 with startDuration 1 logs quantity 1799. The item id is the category title,
     * plus "_" and the duration title when a preset exists.
     */
    private void stopService() {
        Log.i(LOG_TAG, "Received Stop MPlayerService");
        stopForeground(true);
        mCMPlayer.resetPlayCount();
        mCMPlayer.destroy();
        stopSelf();
        int playedDuration = duration - startDuration;
        duration = 0;
        IS_SERVICE_RUNNING = false;

        Bundle analytic = new Bundle();

        if (Constants.mediaCategory != null) {
            analytic.putString("item_id",
                    Constants.mediaCategory.getTitle() + (Constants.mDurations != null ? "_" + Constants.mDurations.getTitle() : ""));
            analytic.putString(
                    "item_category",
                    Constants.mediaCategory.getTitle());
        }
        analytic.putDouble("quantity", playedDuration);
        new Analytics().addToAnalytics(getApplicationContext(),
                "view_item", analytic);

        TwoStageRate.with(this).incrementEvent();

        if (mPlayerStatusListener != null) {
            // duration has already been reset, so listeners receive 0 with the stopped state.
            mPlayerStatusListener.onStatusChanges(duration, false);
        }
    }

    @Override
    public void onDestroy() {
        // The tick is cancelled first, so no tick can touch the player after it is destroyed
        // below.
        stopMonitoringStatus();

        IS_SERVICE_RUNNING = false;
        mCMPlayer.destroy();
        mCMPlayer = null;
        duration = 0;

        if (mIsochronicRendere != null && mIsochronicRendere.isPlaying()) {
            mIsochronicRendere.stopPlaying();
        }

        if (mPlayerStatusListener != null) {
            mPlayerStatusListener.onStatusChanges(duration, false);
        }
        mPlayerStatusListener = null;
        // The ongoing notification is cancelled before the completed notification reuses its id.
        // displayCompleteNotification gets its own manager because this field is cleared
        // first.
        mNotificationManagerCompat.cancel(Constants.NOTIFICATION_ID.MPLAYER_SERVICE);
        mIsochronicRendere = null;
        mNotificationManagerCompat = null;
        mNotificationBuilder = null;
        displayCompleteNotification();

        super.onDestroy();
    }

    private void seekPosition(int pos) {
        mCMPlayer.getCurrentPlayer().getDuration();
        mCMPlayer.playNext(true);
    }

    /**
     * Called by CMPlayer; it rebuilds the notification so its button and texts match the new
     * player state.
     */
    @Override
    public void onUpdate() {
        showNotification();
    }

    Bitmap icon;
    PendingIntent pplayIntent;
    PendingIntent pStopIntent;
    NotificationManagerCompat mNotificationManagerCompat;

    /**
     * startForeground with the same id both posts the fresh notification and keeps the service in
     * the foreground.
     */
    private void showNotification() {
        mNotificationBuilder = createNotification();
        startForeground(Constants.NOTIFICATION_ID.MPLAYER_SERVICE, mNotificationBuilder.build());
    }

    /**
     * Tapping opens MusicPlayActivity in a new cleared task. The first button sends PLAY_ACTION
     * back here, which toggles playback, and the second sends STOP_FOREGROUND_ACTION. The first
     * button shows pause when either the track or the renderer is playing. The compact view shows
     * both buttons, indices 0 and 1. The progress bar runs from 0 to maxTimeDuration.
     */
    private NotificationCompat.Builder createNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(this,
                MusicPlayActivity.class);

        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(this, MPlayerService.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);

        Intent stopIntent = new Intent(this,
                MPlayerService.class);
        stopIntent
                .setAction(Constants.ACTION.STOP_FOREGROUND_ACTION);

        pStopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        String play_pause_text = this.getString(R.string.play);

        int icon_play = R.mipmap.ic_notification_play;
        if (mCMPlayer != null) {
            if ((mCMPlayer.getCurrentPlayer() != null && mCMPlayer.getCurrentPlayer().isPlaying()) ||
                    (mIsochronicRendere != null && mIsochronicRendere.isPlaying())) {
                play_pause_text = this.getString(R.string.pause);
                icon_play = R.mipmap.ic_notification_pause;
            }
        }
        pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.addAction(icon_play, play_pause_text, pplayIntent);
        mBuilder.addAction(R.mipmap.ic_notification_stop, this.getString(R.string.stop), pStopIntent);

        mBuilder
                .setStyle(
                        new NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0, 1))
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setProgress(maxTimeDuration, duration, false)
                .setContentInfo(FunctionUtils.getTimeHHMMSS(duration))
                .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(0).setOngoing(true)
                .setContentTitle(this.getString(R.string.playing) + ": " + title)
                .setContentText(content)
                .setSubText(this.getString(R.string.duration) + ": " + subContent);
        // The accent colour is set only on API 24 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_light));
        }
        return mBuilder;
    }

    /**
     * Reuses the service's notification id but is not ongoing, so the user can dismiss it; tapping
     * opens MusicMainActivity instead of the player screen.
     */
    private void displayCompleteNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);


        Intent notificationIntent = new Intent(this,
                MusicMainActivity.class);

        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(pendingIntent);


        mBuilder
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(0)
                .setContentTitle(this.getString(R.string.completed) + ": " + title)
                .setContentText(content)
                .setSubText(this.getString(R.string.duration) + ": " + subContent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_light));
        }
        NotificationManagerCompat.from(getApplicationContext()).notify(Constants.NOTIFICATION_ID.MPLAYER_SERVICE, mBuilder.build());
    }

    /**
     * Runs the first tick at once on the calling thread. Each tick then posts the next through
     * mHandler until the session ends or stopMonitoringStatus removes it.
     */
    private void startMonitoringStatus() {
        if (!isMonitoring) {

            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
            }
            progressMusic.run();
            mNotificationBuilder = createNotification();
            isMonitoring = true;
        }
    }

    private void stopMonitoringStatus() {
        if (isMonitoring) {
            mHandler.removeCallbacks(progressMusic);
            isMonitoring = false;
        }
    }

  /**
   * Read only during the fade: when IS_MUSIC is false (default true), the track volume is left
   * alone and only the renderer fades.
   */
  SharedPreferences preferences;

    // Ticks once per second; fades the volume out over the last START_FADEOUT seconds
    final Runnable progressMusic = new Runnable() {
        @Override
        public void run() {
            ++duration;
            if (!IS_SERVICE_RUNNING) {
                IS_SERVICE_RUNNING = true;
            }
            if (mPlayerStatusListener != null) {
                mPlayerStatusListener.onUpdatePlayerStatus(duration);
            }

            // The fade runs while 1 to 20 seconds remain, and each tick lowers volume by 100
            // / 20 = 5 (integer division). From 100 it reaches 0 on the last faded tick.
            if (mCMPlayer.getCurrentPlayer() != null && ((maxTimeDuration - duration) > 0 && (maxTimeDuration - duration) <= START_FADEOUT)) {
                volume -= MAX_SOUND / START_FADEOUT;
                if (preferences.getBoolean(Constants.IS_MUSIC, true))
                    mCMPlayer.setMediaVolume(volume / MAX_SOUND, volume / MAX_SOUND);
                mIsochronicRendere.setVolume(volume / MAX_SOUND);
            } else if ((maxTimeDuration - duration) > 0 && (maxTimeDuration - duration) > START_FADEOUT) {
                volume = MAX_SOUND;
            }

            // At duration 1800 the volume is restored for the next session and the service stops;
            // no further tick is posted, which ends the chain.
            if (duration >= maxTimeDuration) {
                volume = MAX_SOUND;
                stopService();
            } else {
                mHandler.postDelayed(progressMusic, INTERVAL);
            }
            // Refreshes the elapsed-time text every second, including the tick that stopped the
            // service.
            updateNotification();
        }
    };

    /**
     * Only the elapsed-time text changes; the progress bar keeps the value it had when the builder
     * was created. With no builder, a full notification is shown instead.
     */
    private void updateNotification() {
        if (mNotificationBuilder != null) {
            mNotificationBuilder
                    .setContentInfo(FunctionUtils.getTimeHHMMSS(duration));
            mNotificationManagerCompat.notify(Constants.NOTIFICATION_ID.MPLAYER_SERVICE, mNotificationBuilder.build());
        } else
            showNotification();
    }

    /**
     * The playlist is cleared before adding so tracks are never listed twice, and each track's
     * play count restarts at 0.
     */
    private void initPlayList(Context context, PlayDurations mPlayDurations) {
        if (mPlayDurations != null) {
            mCMPlayer.clearPlayList();

            for (Track track : mPlayDurations.getTracks()) {
                track.setPlayCount(0);
                mCMPlayer.addPlayList(track);
            }

        }
    }

    public static boolean isRunning() {
        return IS_SERVICE_RUNNING;
    }

    /**
     * The track player wins when one exists; the renderer's state is used only when there is no
     * current track.
     */
    public static boolean isPlayerRunning() {

        if (mCMPlayer != null && mCMPlayer.getCurrentPlayer() != null)
            return mCMPlayer.getCurrentPlayer().isPlaying();
        else if (mIsochronicRendere != null)
            return mIsochronicRendere.isPlaying();
        return false;
    }

    /**
     * Has no effect unless a current track player exists.
     */
    public static void volumeAction(boolean action) {
        if (mCMPlayer != null) {
            if (mCMPlayer.getCurrentPlayer() != null)
                mCMPlayer.mediaVolumeAction(action);
        }
    }

    public static IsochronicRenderer getIsochronicRendere() {
        return mIsochronicRendere;
    }

    /**
     * Holds one listener only; a new call replaces the old one, and onDestroy clears it.
     */
    public static void initPlayerStatus(UpdatePlayerStatusListener playerStatus) {
        mPlayerStatusListener = playerStatus;
    }

    public static String getContent() {
        return title;
    }

    public static String getSubContent() {
        return content;
    }

    /**
     * Elapsed session seconds as counted by the tick or set by the last seek.
     */
    public static int playDuration() {
        return duration;
    }

    public static void setEnableBack(boolean enableBack) {
        MPlayerService.enableBack = enableBack;
    }

    public static boolean getEnableBack() {
        return enableBack;
    }

    /**
     * onStatusChanges reports elapsed seconds and play state on start, pause, next and stop,
     * sometimes from a background thread; onUpdatePlayerStatus reports the new elapsed value on
     * every tick.
     */
    public interface UpdatePlayerStatusListener {
        public void onStatusChanges(int duration, boolean isPlaying);

        public void onUpdatePlayerStatus(int duration);
    }


}
