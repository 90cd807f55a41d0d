/*
 * Runs the playback screen for one selected media category and duration. User actions go to
 * MPlayerService as start-service intents carrying action strings, and the service's state comes
 * back into a seek bar, two time labels, play/pause/stop buttons and a looping background video.
 * The selection is read from static fields in Constants. When those are not loaded yet, onCreate
 * shows a loading dialog and asks ResourceManager to load them, and resourceLoadReceiver,
 * registered in onResume, finishes setup through initUIRs when the load broadcast arrives.
 * Progress reaches the screen through a listener that initProgressListener installs and onPause
 * clears, and updateDuration moves each update onto the UI thread.
 */
package com.garnevik.musicplayer.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevik.musicplayer.BuildConfig;
import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.services.MPlayerService;
import com.garnevik.musicplayer.utils.Analytics;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.garnevik.musicplayer.utils.StretchVideoView;
import com.garnevik.musicplayer.utils.billing.FeedBackResult;
import com.garnevik.musicplayer.utils.iap.InAppManager;
import com.garnevik.musicplayer.view.LineChart;

public class MusicPlayActivity extends BaseActivity implements InAppManager.FeedBackListener{

	private String TAG = "music_player_garnevik";
	AppCompatSeekBar sbPlay;
	LineChart lineChart;
	TextView tvDuration, tvMaxDuration;
	SharedPreferences mPreference;
	ImageButton btnPlayPause, btnStop;
	CheckBox cbVolumeAction;
	ProgressDialog pdLoading;
	private StretchVideoView vvBg;
	/**
	 * Index into Constants.mMediaOptions, copied from Constants.optionSelected in onCreate and
	 * used only to pick the toolbar title.
	 */
	int optionSelected = 0;
	private InAppManager mInAppManager;
	/**
	 * playStart remembers whether the service player was playing at pause or state save, so
	 * onResume can resume it. viewProgress is false while the user drags the seek bar, so service
	 * updates don't move the thumb. registerResourceLoad keeps the receiver registered at most
	 * once. initRs lets the body of initUIRs run once.
	 */
	boolean playStart, viewProgress, registerResourceLoad, initRs;
	/**
	 * Set when a play is requested, so the next progress update from the service starts the
	 * background video if it is not already running.
	 */
	private boolean eventAction;
	/**
	 * Limits the video error listener to a single retry with the alternate URI.
	 */
	private boolean videoRetried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_music_play);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvTitle = (TextView) findViewById(R.id.tvBarTitle);
		optionSelected = Constants.optionSelected;

		// With options loaded, the title is set now; otherwise a resource load starts and
		// resourceLoadReceiver sets the title once the load broadcast comes in.
		if (Constants.mMediaOptions != null && !Constants.mMediaOptions.isEmpty()) {
			tvTitle.setText(Constants.mMediaOptions.get(optionSelected).getTitle());
		}else{
			ResourceManager rm = ResourceManager.getInstance();
			rm.loadResource(getApplicationContext());
		}
		// The same variable now holds the description view, which shows the category title.
		tvTitle = (TextView) findViewById(R.id.tvBarDesc);
		if (Constants.mediaCategory != null) {
			tvTitle.setText(""+Constants.mediaCategory.getTitle());
		}
		tvTitle.setVisibility(View.VISIBLE);

		toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

		setSupportActionBar(toolbar);

		eventAction = false;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Below JELLY_BEAN_MR2 a custom up-arrow drawable is set explicitly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_home);
		}
		// The flavor named by Constants.BUILD_THALES runs without the in-app manager.
		if(!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES)) {
			initInApp();
		}

		mPreference = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		sbPlay = (AppCompatSeekBar) findViewById(R.id.sbPlayProgress);

		btnPlayPause = (ImageButton) findViewById(R.id.btnActionPlay);
		btnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eventAction = true;
				// With no service running, the first press starts it in the foreground. Otherwise
				// the same PLAY_ACTION is sent whether playing or paused, and the video and
				// buttons are switched here from the current player state before the service
				// reports back.
				if (!MPlayerService.isRunning()) {
					startPlayer();
					eventAction = false;
				} else {
					Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
					eventAction = false;
					notificationIntent.setAction(Constants.ACTION.PLAY_ACTION);
					if (MPlayerService.isPlayerRunning()) {
						if (vvBg != null) {
							vvBg.pause();
						}
						btnPlayPause.setImageResource(R.drawable.ic_play);
						btnStop.setVisibility(View.VISIBLE);
					} else {
						if (vvBg != null) {
							vvBg.start();
						}
						btnStop.setVisibility(View.GONE);
					}
					// The listener is reinstalled before the intent is sent, so the status change
					// it causes reaches this screen.
					initProgressListener();
					startService(notificationIntent);
				}
			}
		});

		btnStop = (ImageButton) findViewById(R.id.btnActionStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// STOP_FOREGROUND_ACTION is sent only when the service is running, but the screen
				// navigates back in either case.
				if (MPlayerService.isRunning()) {
					Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
					notificationIntent.setAction(Constants.ACTION.STOP_FOREGROUND_ACTION);
					startService(notificationIntent);
				}
				onBackPressed();
			}
		});

		cbVolumeAction = (CheckBox) findViewById(R.id.cbActionVolume);
		cbVolumeAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// commit writes synchronously, so the preference is stored before musicAction
				// applies the new value to the service.
				SharedPreferences.Editor edit = mPreference.edit();
				edit.putBoolean(Constants.IS_MUSIC, isChecked);
				edit.commit();
				musicAction(isChecked);
			}
		});
		// Defaults to true. Because the listener is already attached, setChecked fires it whenever
		// the stored value differs from the box's current state, which rewrites the preference and
		// applies the volume setting.
		boolean isMusic = mPreference.getBoolean(Constants.IS_MUSIC, true);
		cbVolumeAction.setChecked(isMusic);

		vvBg = (StretchVideoView) findViewById(R.id.vvBg);

		tvDuration = (TextView) findViewById(R.id.tvDuration);
		tvMaxDuration = (TextView) findViewById(R.id.tvMaxDuration);
		// Created here but shown only by getAppConfiguration while resources load.
		pdLoading = new ProgressDialog(this);
		pdLoading.setMessage(getString(R.string.loading_catelog));
		initRs = false;

		// Without loaded options, setup waits for the resource load broadcast instead of running
		// now.
		if(Constants.mMediaOptions != null && Constants.mMediaOptions.size() >= 1){
			initUIRs();
		}
		else {
			getAppConfiguration();
		}
	}

	private void initUIRs(){
		// Runs once per activity because of initRs. mediaCategory and mDurations are filled from
		// the intent extras "option", "category" and "duration" (each defaulting to 0) only when
		// they are still null, so an earlier selection is kept.
		if (Constants.mMediaOptions != null && !Constants.mMediaOptions.isEmpty() && Constants.mMediaOptions.size() >= getIntent().getIntExtra("option", 0) && !initRs) {
			initRs = true; //this is to avoid to many call for initUIRs
			if (Constants.mediaCategory == null) {
				Constants.mediaCategory = Constants.mMediaOptions.get(getIntent().getIntExtra("option", 0)).getCategory().get(getIntent().getIntExtra("category", 0));
			}
			if (Constants.mDurations == null) {
				Constants.mDurations = Constants.mMediaOptions.get(getIntent().getIntExtra("option", 0)).getCategory().get(getIntent().getIntExtra("category", 0)).getDurations().get(getIntent().getIntExtra("duration", 0));
			}
			// The seek bar counts seconds: a duration of 30 minutes gives a maximum of 1800.
			sbPlay.setMax(Constants.mDurations.getDuration() * 60);
			sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags change the label here; service progress goes through
					// updateDuration.
					if (fromUser) {
						tvDuration.setText(FunctionUtils.getTimeHHMMSS(progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Pauses thumb updates from updateDuration for the length of the drag.
					viewProgress = false;
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// On release the position in seconds is sent with SEEK_ACTION, and service
					// updates are allowed to move the thumb again.
					Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
					notificationIntent.putExtra(Constants.SEEK_POS, seekBar.getProgress());
					notificationIntent.setAction(Constants.ACTION.SEEK_ACTION);
					startService(notificationIntent);
					viewProgress = true;
				}
			});

			try {
				// A failure to build the URI is only logged, which leaves the video without a
				// source.
				vvBg.setVideoURI(FunctionUtils.getMediaRs(getApplicationContext(), Constants.mediaCategory.getvPlayBackResource(), FunctionUtils.RES_OPTION.MEDIA, "mp4"));
			} catch (Exception ex) {
				Log.d(TAG, "Video creation exception occur:" + ex.getMessage());
			}
			vvBg.requestFocus();

			vvBg.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The video loops and the view is sized to it. If the service player is not
					// playing, the video is started and paused at once so it stays still alongside
					// paused audio.
					mp.setLooping(true);
					vvBg.setWidthHeight(mp.getVideoWidth(), mp.getVideoHeight());
					if (MPlayerService.isRunning() && MPlayerService.isPlayerRunning()) {
						vvBg.start();
					} else {
						vvBg.start();
						vvBg.pause();
					}
				}
			});

			vvBg.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled; the listener resets the player
					// and retries the same resource once through an android.resource URI.
					Log.d(TAG, "Video Play error:" + String.format("Error(%s%s)", what, extra));
					// After the one retry, later errors only reset the player and report the error
					// as handled.
					mp.reset();
					if (videoRetried)
						return true;
					videoRetried = true;
					try {
						vvBg.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + FunctionUtils.getRes(getApplicationContext(), Constants.mediaCategory.getvPlayBackResource(), FunctionUtils.RES_OPTION.MEDIA)));
					} catch (Exception et) {
						et.printStackTrace();
					}
					vvBg.requestFocus();
					return true;
				}
			});

			// Fills the seek bar and labels from the service's current position straight away.
			updateDuration(MPlayerService.playDuration());

			// The analytics event name and item id are both built from the category title and the
			// duration title joined by an underscore.
			Bundle param = new Bundle();
			param.putString("content_type", "audio");
			param.putString("item_id", Constants.mediaCategory.getTitle() + "_" + Constants.mDurations.getTitle());
			Analytics analytics = new Analytics();
			analytics.addToAnalytics(this, "select_content_" + Constants.mediaCategory.getTitle() + "_" + Constants.mDurations.getTitle(), param);
		}
	}

	private void getAppConfiguration(){
		// The dialog stays up until resourceLoadReceiver dismisses it after the
		// com.garnevik.resource_load broadcast.
		if(pdLoading != null && !pdLoading.isShowing()) {
			pdLoading.show();
		}
		ResourceManager rm = ResourceManager.getInstance();
		rm.loadResource(getApplicationContext());
	}

	/**
	 * Created only once, with this activity registered as its feedback listener.
	 */
	private void initInApp() {
		if (mInAppManager == null) {
			mInAppManager = new InAppManager(this, null);
			mInAppManager.initFeedBackListener(this);
		}
	}

	/**
	 * Called from onDestroy, so it also dismisses the loading dialog and drops it along with the
	 * in-app manager.
	 */
	private void destroyInApp() {
		if (mInAppManager != null) {
			mInAppManager.destroy(this);
		}
		mInAppManager = null;
		if(pdLoading != null && pdLoading.isShowing()){
			pdLoading.dismiss();
		}
		pdLoading = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current play state is saved. playStart stays true if it was already true, otherwise
		// it takes the player state.
		outState.putBoolean("play_status", MPlayerService.isPlayerRunning());
		playStart = playStart ? true : MPlayerService.isPlayerRunning();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		playStart = savedInstanceState.getBoolean("play_status", false);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// onResume sets this back to false, so the flag is true only while the screen is being
		// left.
		MPlayerService.setEnableBack(true);

		Intent upIntent = new Intent(this, MusicCategoryActivity.class);
		// When the task has to be rebuilt or this is the root, a back stack of main then category
		// is started; otherwise navigation goes up to the category screen in the existing task.
		if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
			// This activity is NOT part of this app's task, so create a new task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.from(this)
					// Add all of this activity's parents to the back stack
					.addNextIntent(new Intent(this, MusicMainActivity.class))
							// Navigate up to the closest parent
					.addNextIntent(upIntent)
					.startActivities();
		} else {
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	/**
	 * Passes the checkbox state straight to the service's volume handling.
	 */
	private void musicAction(boolean isMusic) {
		MPlayerService.volumeAction(isMusic);
	}

	private void startPlayer() {
		// The progress listener is installed before START_FOREGROUND_ACTION is sent, so the first
		// updates are not missed.
		Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
		notificationIntent.setAction(Constants.ACTION.START_FOREGROUND_ACTION);
		initProgressListener();
		startService(notificationIntent);
	}

	private void initProgressListener(){
		// onPause passes null to the same method to detach this screen, so only the screen in
		// front receives callbacks.
		MPlayerService.initPlayerStatus(new MPlayerService.UpdatePlayerStatusListener() {
			@Override
			public void onUpdatePlayerStatus(int duration) {
				updateDuration(duration);
				// The video is started here only when a play was requested through eventAction,
				// and the flag is cleared so this happens once.
				if (vvBg != null && !vvBg.isPlaying() && eventAction) {
					eventAction = false;
					vvBg.start();
				}

			}

			@Override
			public void onStatusChanges(int duration, final boolean isplaying) {
				updateDuration(duration);
				// Video start or pause is called on the callback's thread, while button changes
				// are posted with runOnUiThread. Buttons change only when vvBg is not null.
				if(isplaying) {
					if (vvBg != null) {
						vvBg.start();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btnPlayPause.setImageResource(R.drawable.ic_pause);
								btnStop.setVisibility(View.GONE);
							}
						});
					}
				}else{
					if (vvBg != null) {
						vvBg.pause();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btnPlayPause.setImageResource(R.drawable.ic_play);
								btnStop.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// playStart is captured before the listener is detached and the video stopped. For the
		// flavor named by Constants.BUILD_THALES, a playing player is also sent PLAY_ACTION, the
		// same action the play/pause button sends while playing.
		playStart = MPlayerService.isPlayerRunning();
		MPlayerService.initPlayerStatus(null);
		if (vvBg != null && vvBg.isPlaying()) {
			vvBg.stopPlayback();
		}
		if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES) && MPlayerService.isPlayerRunning()) {
			Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
			notificationIntent.setAction(Constants.ACTION.PLAY_ACTION);
			startService(notificationIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MPlayerService.setEnableBack(false);
		viewProgress = true;
		// With no running service, the main activity is launched in a new back stack; both intents
		// added here target MusicMainActivity.
		if (!MPlayerService.isRunning()) {
			Intent upIntent = new Intent(this, MusicMainActivity.class);
			TaskStackBuilder.from(this)
					// Add all of this activity's parents to the back stack
					.addNextIntent(new Intent(this, MusicMainActivity.class))
							// Navigate up to the closest parent
					.addNextIntent(upIntent)
					.startActivities();
		} else {
			// If the player was playing at pause and is now stopped, PLAY_ACTION is sent.
			// eventAction is set so the next progress update restarts the video, and the stored
			// volume choice is applied again.
			if(playStart && MPlayerService.isRunning() && !MPlayerService.isPlayerRunning()){
				eventAction = true;
				Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
				notificationIntent.setAction(Constants.ACTION.PLAY_ACTION);
				startService(notificationIntent);
				boolean isMusic = mPreference.getBoolean(Constants.IS_MUSIC, true);
				cbVolumeAction.setChecked(isMusic);
				musicAction(isMusic);
			}
			initProgressListener();
			vvBg.requestFocus();
			updateUI();
			if (!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES)) {
				initInApp();
			}
			// The receiver is registered only once and unregistered in onDestroy.
			if (!registerResourceLoad) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ResourceManager.RESOURCE_LOAD);
				registerReceiver(resourceLoadReceiver, intentFilter);
				registerResourceLoad = true;
			}
		}
	}

	BroadcastReceiver resourceLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the loading dialog, runs initUIRs (kept to one run by initRs) and sets the
			// title from the loaded options.
			if(intent.getAction().equalsIgnoreCase(ResourceManager.RESOURCE_LOAD)) {
				MusicPlayActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pdLoading != null && pdLoading.isShowing()) {
							pdLoading.dismiss();
						}
						initUIRs();
						if (Constants.mMediaOptions != null && !Constants.mMediaOptions.isEmpty() && Constants.mMediaOptions.size() >= optionSelected) {
							TextView tvTitle = (TextView) findViewById(R.id.tvBarTitle);
							tvTitle.setText(Constants.mMediaOptions.get(optionSelected).getTitle());
						}
					}
				});
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button repeats the navigation done in onBackPressed and consumes the event.
			case android.R.id.home:
				MPlayerService.setEnableBack(true);

				Intent upIntent = new Intent(this, MusicCategoryActivity.class);
				if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
					// This activity is NOT part of this app's task, so create a new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder.from(this)
							// Add all of this activity's parents to the back stack
							.addNextIntent(new Intent(this, MusicMainActivity.class))
									// Navigate up to the closest parent
							.addNextIntent(upIntent)
							.startActivities();
				} else {
					// This activity is part of this app's task, so simply
					// navigate up to the logical parent activity.
					NavUtils.navigateUpTo(this, upIntent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Can be called from the service's callback thread, so all view work is posted to the UI
	 * thread.
	 */
	private void updateDuration(final int duration){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The remaining time is total seconds minus elapsed: for 30 minutes with 600
				// seconds elapsed, it shows the time for 1200 seconds. This needs
				// Constants.mDurations to be set. updateUI runs even while a drag blocks progress
				// updates.
				if(viewProgress) {
					sbPlay.setProgress(duration);
					tvDuration.setText(FunctionUtils.getTimeHHMMSS(duration));
					tvMaxDuration.setText(FunctionUtils.getTimeHHMMSS((Constants.mDurations.getDuration() * 60) - duration));
				}
				updateUI();
			}
		});
	}

	private void updateUI(){
		// The pause icon with a hidden stop button appears only while the service player is
		// running; every other state shows play and stop.
		if (!MPlayerService.isPlayerRunning()) {
			btnPlayPause.setImageResource(R.drawable.ic_play);
			btnStop.setVisibility(View.VISIBLE);
		} else {
			if (MPlayerService.isPlayerRunning()) {
				btnPlayPause.setImageResource(R.drawable.ic_pause);
				btnStop.setVisibility(View.GONE);
			} else {
				btnPlayPause.setImageResource(R.drawable.ic_play);
				btnStop.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The video is stopped only if it is playing. The receiver is unregistered only if it was
		// registered, then the in-app manager and dialog are released.
		if (vvBg != null && vvBg.isPlaying()) {
			vvBg.stopPlayback();
		}
		vvBg = null;
		if (registerResourceLoad) {
			unregisterReceiver(resourceLoadReceiver);
			registerResourceLoad = false;
		}
		destroyInApp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back-type keys navigate back, DPAD right acts as the stop button, DPAD center, A and
		// START act as play/pause, and X sends STOP_FOREGROUND_ACTION without leaving. Handled
		// keys return true, and all others go to the superclass.
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_7:
				onBackPressed();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				btnStop.performClick();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_START:
				btnPlayPause.performClick();
				break;
			case KeyEvent.KEYCODE_BUTTON_X:

				Intent notificationIntent = new Intent(MusicPlayActivity.this, MPlayerService.class);
				notificationIntent.setAction(Constants.ACTION.STOP_FOREGROUND_ACTION);
				startService(notificationIntent);
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The in-app helper sees the result first when the manager exists.
		if (mInAppManager != null && mInAppManager.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("IAB", "onActivityResult handled by IABUtil.");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onUiUpdate(FeedBackResult feedbackvalue) {

	}

	/**
	 * Opens a store details page for a result with the given request code, and shows a toast when
	 * no activity can handle the market URI.
	 */
	public void launchMarket(int requestCode) {
		Uri uri = Uri.parse("market://details?id=com.garnevik.games.puzzle.sudoku.free");
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivityForResult(myAppLinkToMarket, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " Could not rate the app.", Toast.LENGTH_LONG).show();
		}
	}

}
