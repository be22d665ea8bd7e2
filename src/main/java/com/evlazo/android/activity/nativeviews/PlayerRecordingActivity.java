/*
 * Plays a recording in an embedded media player fragment, with a seek bar, a play/pause button and
 * buffering indicators. onCreate reads the Recording from the start intent, wires the views and
 * loads or reuses the player fragment, registering this activity for player callbacks. When the
 * player reports it is initialized, the controller is asked for playback info, and its listener
 * callback hands back the URL that the fragment then plays. onStreamOpened enables the controls
 * and starts the periodic seek bar refresh built in onResume. onPause tears down listeners,
 * services and heartbeats, stops the player and finishes the activity, so a paused screen is never
 * resumed. mPlayerInitialized, mIsPlaying and mTrackProgressing carry state between these
 * callbacks.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.PlayerRecordingController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.PlayerService;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.List;

/**
 * Receives media player events through FoMediaPlayerCallback and playback info results through the
 * recording controller's listener; both feed the same UI state.
 */
public class PlayerRecordingActivity extends PlayerBaseActivity
		implements FoMediaPlayerCallback,
		PlayerRecordingController.OnPlayerRecordingControllerListener
{
	/**
	 * Extras key whose value must be a Serializable Recording; if it is absent, mRecording stays
	 * null and null is what gets passed to getPlaybackInfoAndStartHeartbeat.
	 */
	public static final String BUNDLE_KEY_RECORDING = "bundle_key_recording";

	private static final String TAG = PlayerRecordingActivity.class.getSimpleName();

	private static final String TAG_FRAGMENT_MEDIAPLAYER =
			"FRAGMENT_TAG_MEDIAPLAYER";

	/**
	 * Milliseconds between seek bar refreshes, giving four updates per second.
	 */
	private static final long SEEKBAR_UPDATE_DELAY = 250;

	private Handler mSeekbarHandler;
	private Runnable mSeekbarRunnable;
	private Recording mRecording;
	private TextView mBufferingTextView;
	private ProgressBar mBufferingProgressBar;
	/**
	 * Set only in onPlayerInitialized; a playback URL that arrives before this is reported as an
	 * error instead of being played.
	 */
	private boolean mPlayerInitialized = false;
	private FoMediaPlayerFragment mFoMediaPlayerFragment;
	private PlayerRecordingController mPlayerRecordingController;
	private ActionBar mActionBar;
	private View mPlayerContainerView;
	private SettingController mSettingController;
	private User mUser;
	private TextView mDurationTextView;
	private TextView mElapsedTimeTextView;
	private SeekBar mPlayerSeekbar;
	private LinearLayout mSeekContainer;
	private ToastService mToastService;
	private ApplicationController mApplicationController;
	private StatisticsController mStatisticsController;
	/**
	 * True while the user drags the seek bar, so the periodic refresh does not move the thumb out
	 * from under the finger.
	 */
	private boolean mTrackProgressing = false;
	private ImageButton mPlayPauseButton;
	/**
	 * Mirrors the button image; pausePlayStream reads it to choose between pausing and resuming.
	 */
	private boolean mIsPlaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_recording);

			/* Get data sent with start intent */
		Bundle bundle = getIntent().getExtras();

		// Without the extra, the activity still starts, but there is no recording to request
		// playback info for.
		if (bundle != null && bundle.containsKey(BUNDLE_KEY_RECORDING))
		{
			mRecording =
					(Recording) bundle.getSerializable(BUNDLE_KEY_RECORDING);
		}

		/* Keep screen on */
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/* Setup play/pause button */
		mPlayPauseButton =
				(ImageButton) findViewById(
						R.id.activity_player_recording_pauseplay_button);

		/* Setup ApplicationController */
		mApplicationController =
				ApplicationController.getInstance(this);

		/*Register applicationstatus listener */
		mApplicationController
				.registerOnApplicationServiceStatusListener(this);

		// The statistics controller is given its own new fragment instance, not the one loaded
		// into the layout.
		mStatisticsController =
				StatisticsController
						.getInstance(this, new FoMediaPlayerFragment(),
								"ANDROID"
						);

		mToastService = new ToastService();

		mPlayerContainerView =
				findViewById(R.id.activity_player_container);

		// Taps anywhere on the player area go to this activity's click handling.
		mPlayerContainerView.setOnClickListener(this);

		mSettingController =
				SettingController.getInstance(this);

		mUserController =
				UserController.getInstance(this);

		mUser =
				mUserController.getActiveUser();

		mMenuHandler =
				new Handler();

		// A separate handler for the seek refresh means removing its callbacks never cancels
		// pending menu work, and vice versa.
		mSeekbarHandler =
				new Handler();

		/* Buffering indicators */
		mBufferingProgressBar =
				(ProgressBar) findViewById(R.id.playerProgressBar);
		mBufferingTextView =
				(TextView) findViewById(R.id.playerBufferText);

		/* Setup PlayerRecordingController */
		mPlayerRecordingController =
				PlayerRecordingController.getInstance(this);

		mElapsedTimeTextView =
				(TextView) findViewById(R.id.activity_player_recording_time_start);

		mDurationTextView =
				(TextView) findViewById(R.id.activity_player_recording_time_end);

		mPlayerSeekbar =
				(SeekBar) findViewById(R.id.activity_player_recording_time_seekbar);

		mSeekContainer =
				(LinearLayout) findViewById(R.id.activity_player_recording_seek_container);

		/* Setup playback media player fragment */
		loadMediaPlayerFragment();

		/* Get support action bar */
		mActionBar =
				getSupportActionBar();

		/* Enable custom display */
		mActionBar.setDisplayShowCustomEnabled(true);

		/* Enable home button */
		mActionBar.setDisplayHomeAsUpEnabled(true);

        /* Inflate actionbar_player custom layout in view */
		View layout =
				LayoutInflater.from(this).inflate(R.layout.actionbar_player, null);

		/* Set LayoutParams */
		android.support.v7.app.ActionBar.LayoutParams layoutParam =
				new android.support.v7.app.ActionBar.LayoutParams
						(
								android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
								android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT
						);

		/* Setup custom view with Actionbar */
		mActionBar.setCustomView(layout, layoutParam);

		mBufferingProgressBar = (ProgressBar) findViewById(R.id.playerProgressBar);

		// Seek bar and play/pause stay disabled until onStreamOpened, so neither can act on a
		// player with no stream.
		mPlayerSeekbar.setEnabled(false);
		mPlayPauseButton.setEnabled(false);

		mPlayerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				mTrackProgressing = false;
				// The seek bar counts seconds while the player uses milliseconds: progress 90
				// seeks to 90000.
				mFoMediaPlayer.setPosition(seekBar.getProgress() * 1000L);

				// Re-arms the menu auto-hide that onStartTrackingTouch cancelled, so the controls
				// stay visible for the whole drag.
				mMenuHandler.postDelayed(
						mMenuRunnable,
						MENU_VISIBILITY_DELAY
				);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				mTrackProgressing = true;
				mMenuHandler.removeCallbacks(mMenuRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
										  int progress,
										  boolean fromUser)
			{
				// Runs for both user drags and programmatic setProgress, so the elapsed label
				// follows the thumb live; progress 75 shows as 01:15.
				String elapsedTime =
						DateUtils.formatElapsedTime(progress);
				mElapsedTimeTextView.setText(elapsedTime);
			}
		});


		/* Hide menu for now */
		hideMenu();

		mPlayPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pausePlayStream();
			}
		});

	}

	/**
	 * This method pause or play the active stream
	 */
	private void pausePlayStream()
	{
		/* Verify if player is initialized */
		if (mPlayerInitialized && mIsPlaying)
		{
			/* Pause stream */
			if (mFoMediaPlayer.pause())
			{
				/* Update flag and button image */
				updatePausePlayStateAndButton(false);
			}

		} else
		{
			/* Update flag and button image */
			updatePausePlayStateAndButton(true);

			/* Play stream */
			mFoMediaPlayer.resume();
		}
	}

	/**
	 * This method updated player pause/paly flag
	 * and button image
	 */
	private void updatePausePlayStateAndButton(boolean playing)
	{
		/* Update state */
		mIsPlaying = playing;

		// The image shows what a press will do next: the pause icon while playing, the play icon
		// otherwise.
		if (mIsPlaying)
		{
			mPlayPauseButton.setImageResource(R.drawable.ic_action_pause);
		} else
		{
			mPlayPauseButton.setImageResource(R.drawable.ic_action_play);
		}
	}


	/**
	 * On resume
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		/* Register player listener */
		mPlayerRecordingController
				.registerOnPlayerRecordingControllerListener(this);

		/* Update seekbar using a periodic runnable */
		mSeekbarHandler.removeCallbacks(mSeekbarRunnable);
		// Rebuilt on every resume after the old one is removed; it is not posted here, and the
		// first post happens in onStreamOpened. After that, it reposts itself every 250 ms until
		// onPause or onPlayerError removes it.
		mSeekbarRunnable = new Runnable()
		{
			public void run()
			{
				/* Only update seekbar if track is not progressing, ie. mTrackProgressing is false */
				if (!mTrackProgressing)
				{
					// Milliseconds are converted to whole seconds by truncation, so 125900 becomes
					// 125; a duration of 0 gives the seek bar a max of 0.
					int duration =
							(int) (mFoMediaPlayer.getDuration() / 1000);
					int progress =
							(int) (mFoMediaPlayer.getPosition() / 1000);

					// The max is set before the progress so that the progress is not clamped to an
					// older, smaller max.
					mPlayerSeekbar.setMax(duration);
					mPlayerSeekbar.setProgress(progress);

					String elapsedTime =
							DateUtils.formatElapsedTime(progress);

					String durationTime =
							DateUtils.formatElapsedTime(duration);

					mDurationTextView.setText(durationTime);
					mElapsedTimeTextView.setText(elapsedTime);
					mPlayerSeekbar.setProgress(progress);
				}

				/* Schedule next update */
				mSeekbarHandler.postDelayed(
						mSeekbarRunnable,
						SEEKBAR_UPDATE_DELAY
				);
			}
		};

		/* Start heartbeat */
		mApplicationController.startHeartBeat(
				FoMediaPlayerFragment
						.newInstance(mApplicationController.getFoMediaPlayerProperties())
						.getFoPlayerVersion());

		/* Start service handling */
		mApplicationController.startUpdateService();

		// Started here and stopped in onPause, so statistics run only while the screen is in the
		// foreground.
		mStatisticsController.startStatisticsService();
	}

	/**
	 * On pause
	 */
	@Override
	public void onPause()
	{
		// Teardown mirrors onResume, and finish() at the end means each pause permanently ends
		// this playback screen.
		super.onPause();

		/* Unregister player listener */
		mPlayerRecordingController
				.unRegisterOnPlayerRecordingControllerListener();

		/* Unregister applicationstatus listener; the activity finishes below and is not resumed */
		mApplicationController.unRegisterOnApplicationServiceStatusListener();

		/* Remove seekbar update runnable */
		mSeekbarHandler.removeCallbacks(mSeekbarRunnable);

		// Also drops any pending menu hide posted by the seek bar listener.
		mMenuHandler.removeCallbacks(mMenuRunnable);

		/* Stop heartbeat */
		mApplicationController.stopHeartBeat();

		/* Stop service handling  */
		mApplicationController.stopUpdateService();

		mStatisticsController.stopStatisticsService();

		// Stops the heartbeat that getPlaybackInfoAndStartHeartbeat began when the player
		// initialized.
		mPlayerRecordingController.stopPlaybackHeartbeat();

		/* Stop player */
		if (mFoMediaPlayerFragment != null
				&&
				mFoMediaPlayerFragment.isPlaying())
		{
			// Only a fragment that reports it is playing is stopped; a paused stream is left to
			// end when the activity finishes.
			mFoMediaPlayerFragment.stop();
		}

		// Leaving the screen ends playback; watching again requires a new launch carrying the
		// recording extra.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The player_recordings menu supplies the volume action handled below.
		getMenuInflater().inflate(R.menu.player_recordings, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean viewHandled = false;
		switch (item.getItemId())
		{
			// ADJUST_SAME leaves the level unchanged, and FLAG_SHOW_UI only brings up the system
			// volume panel for the music stream.
			case R.id.action_player_volume:
				/*Adjust media stream volume and show system UI */
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				viewHandled = true;
				break;
			// The up button closes the activity, which runs the onPause teardown.
			case android.R.id.home:
				this.finish();
				viewHandled = true;
				break;
			default:
				// Unknown items fall back to the base activity's handling.
				viewHandled = super.onOptionsItemSelected(item);
		}

		return viewHandled;
	}

	/**
	 * Method to load the FoMediaPlayer
     */
	public void loadMediaPlayerFragment()
	{
		/* Get fragment manager */
		Fragment fragment =
				getFragmentManager()
						.findFragmentByTag(TAG_FRAGMENT_MEDIAPLAYER);

		/* Declare fragment transaction */
		FragmentTransaction fragmentTransaction =
				getFragmentManager()
						.beginTransaction();

		// If no fragment is found under the tag, a new one is created and placed into the
		// container. Otherwise the existing one, for example one restored by the fragment manager,
		// is reused and shown, so no duplicate player exists.
		if (fragment == null)
		{
			/* Instantiate fragment */
			mFoMediaPlayerFragment =
					FoMediaPlayerFragment
							.newInstance(mApplicationController
									.getFoMediaPlayerProperties());

			fragmentTransaction
					.replace(R.id.fragment_mediaplayer_container,
							mFoMediaPlayerFragment,
							TAG_FRAGMENT_MEDIAPLAYER
					);

		} else
		{
			mFoMediaPlayerFragment =
					(FoMediaPlayerFragment) fragment;

			fragmentTransaction.show(mFoMediaPlayerFragment);
		}

		// The same object serves as both the fragment and the player interface, so calls through
		// either reference reach one player.
		mFoMediaPlayer =
				mFoMediaPlayerFragment;

		/* Set callback listener */
		mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);

        /* Commit changes */
		fragmentTransaction.commit();
	}

	/**
	 * Returns the seek container as the controls the base activity shows and hides with the menu.
	 */
	@Override
	protected View getMenuControls()
	{
		return mSeekContainer;
	}

	/*****************************************************************
	 * Implemented player interface
	 ***************************************************************/


	@Override
	public void onPlayerInitialized()
	{
		/* Update flag */
		mPlayerInitialized = true;


		// Playback info is requested only when access is granted. If it is not, the flag stays set
		// but no stream is ever requested, and the buttons remain disabled.
		if (mApplicationController.isOkkoAccessGranted())
		{
			/*Get playback info and start heartbeat*/
			mPlayerRecordingController
					.getPlaybackInfoAndStartHeartbeat(mRecording,
							FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties()));

			/* Update states and play/pause button */
			updatePausePlayStateAndButton(false);

		} else
		{
			mToastService
					.showToast(
							this,
							getString(R.string.okko_service_alert_dialog_text),
							Toast.LENGTH_SHORT
					);

			Log.e(TAG, "Playback disabled by OKKO service");
		}
	}

	/**
	 * The percentage is not displayed; only a fixed buffering text is shown.
	 */
	@Override
	public void onPlayerBuffering(int progressInPercent)
	{
		/*Show progress bar and text*/
		mBufferingProgressBar.setVisibility(View.VISIBLE);
		mBufferingTextView.setVisibility(View.VISIBLE);
		mBufferingTextView.setText(
				getString(R.string.player_buffering_text)
		);
	}

	/**
	 * This method handles opening of stream
	 */
	@Override
	public void onStreamOpened()
	{

		// Log only.
		Log.e(TAG, "onStreamOpened");

		/*Enable seek bar handling*/
		mPlayerSeekbar.setEnabled(true);
		mPlayPauseButton.setEnabled(true);

		// This is the first post of the seek refresh runnable created in onResume; the runnable
		// keeps itself going from here.
		mSeekbarHandler.postDelayed(
				mSeekbarRunnable,
				SEEKBAR_UPDATE_DELAY
		);

		// The button switches to pause because the stream is about to play.
		updatePausePlayStateAndButton(true);

		/*Set initial playpositon */
		if (mFoMediaPlayer != null)
		{
			// Playback always starts from the beginning of the recording.
			mFoMediaPlayer.setPosition(0L);
		}
	}

	@Override
	public void onPlayerBufferingEnded()
	{
		/*Hide progressbar*/
		Log.e(TAG, "Player buffered");
		mBufferingProgressBar.setVisibility(View.GONE);
		mBufferingTextView.setVisibility(View.GONE);
	}

	@Override
	public void onPlayerError(FoMediaPlayerError foMediaPlayerError,
							  String internalErrorDescription)
	{

		// The raw error and its internal description go to the log, while the user gets a readable
		// message.
		Log.e(TAG, "Player failed (" + foMediaPlayerError
				+ ") , internal description: " + internalErrorDescription);

		/*Get error description and show in toast*/
		PlayerService playerService = new PlayerService();

		String description =
				playerService
						.getPlayerErrorDescription
								(this, foMediaPlayerError, internalErrorDescription);

		mToastService
				.showToast(
						this,
						description,
						Toast.LENGTH_SHORT
				);


		/*Hide screen elements */
		mBufferingProgressBar.setVisibility(View.GONE);
		// Buffering indicators are hidden so the screen does not look like it is still loading
		// after a failure.
		mBufferingTextView.setVisibility(View.GONE);

		/*Remove seekbar callbacks */
		mSeekbarHandler.removeCallbacks(mSeekbarRunnable);

		/*Update states and pause/play button */
		updatePausePlayStateAndButton(false);
	}

	/**
	 * No UI change here; play state is tracked through pausePlayStream, onStreamOpened and
	 * onCompletion.
	 */
	@Override
	public void onPlaybackStarted()
	{

	}

	/**
	 * Same as onPlaybackStarted: the button state is set where the pause is requested.
	 */
	@Override
	public void onPlaybackPaused()
	{

	}

	/**
	 * No handling; onPause stops the player and finishes the activity anyway.
	 */
	@Override
	public void onPlaybackStopped()
	{

	}

	/**
	 * After the end, the button shows play, and a press goes to the resume branch of
	 * pausePlayStream because mIsPlaying is false.
	 */
	@Override
	public void onCompletion()
	{
		Log.e(TAG, "onCompletion");
		updatePausePlayStateAndButton(false);
	}


	/**
	 * Debug output from the player is logged at error level, like the other callbacks here.
	 */
	@Override
	public void onDebug(String info)
	{
		/* Show debug info */
		Log.e(TAG, "onDebug: " + info);
	}

	/**
	 * Subtitle tracks are only logged; none is applied to the player.
	 */
	@Override
	public void onSubtitlesUpdated(
			List<FoMediaPlayerSubtitle> subtitles,
			int selectedSubtitleIndex)
	{

		for (FoMediaPlayerSubtitle item : subtitles)
		{
			Log.e(TAG, "Item: " + item);
		}
	}

	/***********************************************************************
	 *
	 * PlayerRecordingController.OnPlayerRecordingControllerListener
	 *
	 **********************************************************************/

	/**
	 * This method receives player info
	 */
	@Override
	public void onPlayerRecordingControllerPlaybackInfo(NetworkStatus networkStatus,
														PlaybackInfoRecording playbackInfo)
	{
		// SUCCESS plays the returned URL; every other status is turned into a dialog or a player
		// error.
		switch (networkStatus)
		{
			case SUCCESS:
				// A URL that arrives before initialization is reported as IO_EXCEPTION through
				// onPlayerError, which also stops the seek refresh and resets the button.
				if
						(
						mPlayerInitialized
						)
				{
					// SUCCESS with missing info or a missing URL does nothing, leaving the buttons
					// disabled and no stream opened.
					if
							(
							playbackInfo != null
									&&
									playbackInfo.getUrl() != null
							)
					{
						mFoMediaPlayerFragment
								.play
										(
												playbackInfo
														.getUrl());
					}

				} else
				{
					/* Show error and log */
					onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "Not initialized");
				}


				break;

			default:

				// BAD_REQUEST_ERROR is shown as the too-many-concurrent-recording-streams dialog.
				// Any other failure goes to onPlayerError, with the status name as the internal
				// description.
				if (networkStatus == NetworkStatus.BAD_REQUEST_ERROR)
				{
					AlertDialogFragment alertDialogChannelsExceeded =
							DialogService.getAlertDialog(
									getString(R.string.generic_error),
									getString(R.string.mediaplayer_too_many_concurrent_recording_streams_error));

					alertDialogChannelsExceeded.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

					// The button is reset to play, so a later press tries to resume.
					updatePausePlayStateAndButton(false);


				} else
				{
					/* Show error and log */
					onPlayerError(FoMediaPlayerError.IO_EXCEPTION, networkStatus.name());
				}

				break;


		}
	}

}
