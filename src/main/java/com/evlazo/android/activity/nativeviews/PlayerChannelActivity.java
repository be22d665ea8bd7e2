package com.evlazo.android.activity.nativeviews;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.adapter.PlayerChannelAdapter;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.dialogfragment.AssetPlayerPickerDialogFragment;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.PlayerChannelController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoError;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.PlayerChannelFragment;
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
 * <h1>PlayerChannelActivity</h1>
 * <p/>
 * Plays a live channel full screen. The favourite channels are pages of a ViewPager over the
 * video; swiping to another page switches the playing channel.
 */
public class PlayerChannelActivity extends PlayerBaseActivity
		implements FoMediaPlayerCallback,
		PlayerChannelController.OnPlayerChannelControllerPlaybackInfoListener,
		PlayerChannelFragment.OnPlayerChannelFragmentInterface,
		AssetPlayerPickerDialogFragment.OnAssetPlayerPickerDialogListener
{
	/**
	 * Intent extra key; the value is read back with getSerializable and cast to Channel.
	 * BaseNativeActivityNav.playChannel puts it under this key, the same as
	 * PlayerChannelFragment.BUNDLE_KEY_CHANNEL.
	 */
	public static final String BUNDLE_KEY_CHANNEL = "CHANNEL";

	private static final String TAG = PlayerChannelActivity.class.getSimpleName();

	private static final String TAG_FRAGMENT_MEDIAPLAYER =
			"FRAGMENT_TAG_MEDIAPLAYER";

	private static final String TAG_FRAGMENT_DIALOG_PASSWORD =
			"TAG_FRAGMENT_DIALOG_PASSWORD";

	private static final String TAG_FRAGMENT_DIALOG_SUBTITLES =
			"TAG_FRAGMENT_DIALOG_SUBTITLES";

	/**
	 * The channel playing, or about to play. Starts as the channel from the intent and follows
	 * the selected page.
	 */
	private Channel mChannel;
	/**
	 * Favourite channels, one per page, in the order of the favourite list.
	 */
	private Channel[] mChannels;
	private TextView mBufferingTextView;
	private ProgressBar mBufferingProgressBar;
	/**
	 * Set in onPlayerInitialized; playback info is only requested once this is true.
	 */
	private boolean mPlayerInitialized = false;
	private FoMediaPlayerFragment mFoMediaPlayerFragment;
	private PlayerChannelController mPlayerChannelController;
	private EpgController mEpgController;
	private ActionBar mActionBar;
	private View mPlayerContainerView;
	private ViewPager mViewPager;
	private PlayerChannelAdapter mPlayerChannelAdapter;
	private ChannelTransformer mChannelTransformer;
	private SettingController mSettingController;
	private ToastService mToastService;
	private ApplicationController mApplicationController;
	private StatisticsController mStatisticsController;
	/**
	 * Elapsed real time at which the current channel's stream was started, 0 while none plays.
	 */
	private long mLiveUsageStartTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_channel);

		/* Get data sent with start intent */
		Bundle bundle = getIntent().getExtras();

		// The caller has already asked for the parental PIN and validated the lock session for
		// this channel.
		if (bundle != null && bundle.containsKey(BUNDLE_KEY_CHANNEL))
		{
			mChannel =
					(Channel) bundle.getSerializable(BUNDLE_KEY_CHANNEL);
		}

		/* Keep screen on */
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/* Setup ApplicationController */
		mApplicationController =
				ApplicationController.getInstance(this);

		mStatisticsController =
				StatisticsController
						.getInstance(this, new FoMediaPlayerFragment(),
								"ANDROID"
						);

		mToastService = new ToastService();

		mPlayerContainerView =
				findViewById(R.id.activity_player_container);

		mPlayerContainerView.setOnClickListener(this);

		mSettingController =
				SettingController.getInstance(this);

		mUserController =
				UserController.getInstance(this);

		mEpgController =
				EpgController.getInstance(this);

		mMenuHandler =
				new Handler();

		/* Buffering indicators */
		mBufferingProgressBar =
				(ProgressBar) findViewById(R.id.playerProgressBar);
		mBufferingTextView =
				(TextView) findViewById(R.id.playerBufferText);

		/* Setup PlayerChannelController */
		mPlayerChannelController =
				PlayerChannelController.getInstance(this);

		mViewPager =
				(ViewPager) findViewById(R.id.player_channel_pager);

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

		/* Channel Transformer */
		mChannelTransformer =
				new ChannelTransformer(this, mSettingController.getSetting());

		/* Setup channel pages */
		initChannelPager();

		/* Hide menu for now */
		hideMenu();
	}

	/**
	 * Builds one page per favourite channel and selects the page of the channel to play. Page
	 * selection switches the playing channel from then on.
	 */
	private void initChannelPager()
	{
		/* Retrieve favourite channel list Cursor */
		Cursor cursor = mEpgController.getFavoriteChannelListCursor();

		/* Create storage containers for CursorToChannel transformation */
		mChannels = new Channel[cursor.getCount()];

		/* Transform channel cursor, in favourite order */
		int counter = 0;
		while (cursor.moveToNext())
		{
			mChannels[counter] =
					mChannelTransformer.cursorToChannel(cursor,
							Util.convertWithScale(this, 400),
							Util.convertWithScale(this, 80));
			counter++;
		}

		/* Close cursor */
		cursor.close();

		mPlayerChannelAdapter =
				new PlayerChannelAdapter(getFragmentManager(), mChannels);

		mViewPager.setAdapter(mPlayerChannelAdapter);

		// A channel that is not a favourite gives position 0.
		mViewPager.setCurrentItem(mEpgController.getPositionByChannel(mChannel));

		// Set after setCurrentItem, so selecting the start page does not count as a switch; the
		// start channel is requested in onPlayerInitialized.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				switchChannel(mChannels[position]);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Releases the lease and stream of the current channel and starts the given one, after the
	 * parental PIN if the channel is locked.
	 */
	private void switchChannel(Channel channel)
	{
		/* Stop lease heartbeat of the previous channel */
		mPlayerChannelController.stopPlaybackHeartbeat();

		/* Stop player */
		if (mFoMediaPlayer != null
				&&
				mFoMediaPlayer.isPlaying())
		{
			mFoMediaPlayer.stop();
		}

		recordLiveUsage();

		mChannel = channel;

		//If channel is parental locked
		if (mEpgController.isParentalLocked(mChannel)
				&& mSettingController.getSetting().isParentalLocksEnabled())
		{
			showParentalLockDialog();
		} else
		{
			startChannelPlayback();
		}
	}

	/**
	 * Asks for the parental PIN; a valid PIN validates the lock session for the current channel
	 * and plays it. A wrong PIN or a cancelled dialog plays nothing.
	 */
	private void showParentalLockDialog()
	{
		final Channel channel = mChannel;

		//Start lock dialog
		PasswordDialogFragment passwordDialogFragment =
				PasswordDialogFragment.newInstance(
						getString(R.string.parentallock_password_title),
						getString(R.string.parentallock_password_text));
		passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
		passwordDialogFragment.registerListener(this, new PasswordDialogFragment.OnPasswordDialogFragmentListener()
		{
			@Override
			public void onPasswordValidation(boolean validate)
			{
				if (validate)
				{
					//validate parental lock session
					mEpgController.validateParentalLockSession(channel);
					//play
					startChannelPlayback();
				}
			}
		});
	}

	/**
	 * Requests playback info for mChannel, which also starts the lease heartbeat. Before the
	 * player is initialized this does nothing; onPlayerInitialized requests it then.
	 */
	private void startChannelPlayback()
	{
		if (!mPlayerInitialized)
		{
			return;
		}

		// Playback is only requested when access is granted. Otherwise only a toast and a log
		// happen.
		if (mApplicationController.isOkkoAccessGranted())
		{
			/*Get playback info and start heartbeat*/
			mPlayerChannelController
					.getPlaybackInfoAndStartHeartBeat(mChannel, mFoMediaPlayer);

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
	 * Records the live usage of the current channel, from the start of its stream until now. The
	 * statistics controller drops a view at or under its minimum duration.
	 */
	private void recordLiveUsage()
	{
		if (mLiveUsageStartTime > 0)
		{
			StatisticEvent event = mStatisticsController.getStreamingEvent();
			event.setDuration(SystemClock.elapsedRealtime() - mLiveUsageStartTime);
			event.setName(mChannel.getName());
			event.setRef(mChannel.getOperatorRef());
			event.setExtra("");
			mStatisticsController.recordEvent(event);
			mLiveUsageStartTime = 0;
		}
	}

	/**
	 * Shows the subtitle picker with the subtitles of the current stream, the selected one
	 * preferred.
	 */
	private void showSubtitlePicker()
	{
		List<FoMediaPlayerSubtitle> subtitles =
				mFoMediaPlayer.getSubtitles();

		String preferredSubtitles = null;

		for (FoMediaPlayerSubtitle item : subtitles)
		{
			if (item.isSelected())
			{
				preferredSubtitles = item.getName();
			}
		}

		AssetPlayerPickerDialogFragment assetPlayerPickerDialogFragment =
				AssetPlayerPickerDialogFragment.newInstance(subtitles, preferredSubtitles);

		assetPlayerPickerDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_SUBTITLES);
	}


	/**
	 * On resume
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		/* Register player listener */
		mPlayerChannelController
				.registerPlayerChannelControllerPlaybackInfoListener(this);

		/*Register applicationstatus listener */
		mApplicationController
				.registerOnApplicationServiceStatusListener(this);

		/* Start heartbeat */
		mApplicationController.startHeartBeat(
				FoMediaPlayerFragment
						.newInstance(mApplicationController.getFoMediaPlayerProperties())
						.getFoPlayerVersion());

		/* Start service handling */
		mApplicationController.startUpdateService();

		mStatisticsController.startStatisticsService();
	}

	/**
	 * On pause
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		/* Unregister player listener */
		mPlayerChannelController
				.unRegisterPlayerChannelControllerPlaybackInfoListeners();

		/*Unregister applicationstatus listener */
		mApplicationController
				.unRegisterOnApplicationServiceStatusListener();

		mMenuHandler.removeCallbacks(mMenuRunnable);

		/* Stop heartbeat */
		mApplicationController.stopHeartBeat();

		/* Stop service handling  */
		mApplicationController.stopUpdateService();

		mStatisticsController.stopStatisticsService();

		recordLiveUsage();

		/* Stop lease heartbeat and release the lease */
		mPlayerChannelController.stopPlaybackHeartbeat();

		/* Stop player */
		if (mFoMediaPlayerFragment != null
				&&
				mFoMediaPlayerFragment.isPlaying())
		{
			mFoMediaPlayerFragment.stop();
		}

		// Leaving the foreground ends the activity, so nothing has to be restored when it comes
		// back.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.player_channel, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean viewHandled = false;
		switch (item.getItemId())
		{
			case R.id.action_player_volume:
				/*Adjust media stream volume and show system UI */
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
				// level.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				viewHandled = true;
				break;
			case R.id.action_player_subtitle:
				/* Let the user pick subtitles */
				showSubtitlePicker();
				viewHandled = true;
				break;
			case android.R.id.home:
				this.finish();
				viewHandled = true;
				break;
			default:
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

		// An existing fragment is reused by tag, so a recreated activity does not add a second
		// player.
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

		// The fragment is itself the FoMediaPlayer; both fields refer to the same object.
		mFoMediaPlayer =
				mFoMediaPlayerFragment;

		/* Set callback listener */
		mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);

		/* Commit changes */
		fragmentTransaction.commit();
	}

	@Override
	protected View getMenuControls()
	{
		return mViewPager;
	}

	/**
	 * Hides the buffering progress bar and text
	 */
	private void hideBuffering()
	{
		mBufferingProgressBar.setVisibility(View.GONE);
		mBufferingTextView.setVisibility(View.GONE);
	}


	/*****************************************************************
	 * Implemented player interface
	 ***************************************************************/


	@Override
	public void onPlayerInitialized()
	{
		/* Update flag */
		mPlayerInitialized = true;

		/* Get playback info for the current channel */
		startChannelPlayback();
	}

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

	@Override
	public void onStreamOpened()
	{
		Log.e(TAG, "onStreamOpened");
	}

	@Override
	public void onPlayerBufferingEnded()
	{
		/*Hide progressbar*/
		Log.e(TAG, "Player buffered");
		hideBuffering();
	}

	@Override
	public void onPlayerError(FoMediaPlayerError foMediaPlayerError,
							  String internalErrorDescription)
	{
		// Also called for failed playback info.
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
		hideBuffering();
	}

	@Override
	public void onPlaybackStarted()
	{

	}

	@Override
	public void onPlaybackPaused()
	{

	}

	@Override
	public void onPlaybackStopped()
	{

	}

	@Override
	public void onCompletion()
	{
		Log.e(TAG, "onCompletion");
	}


	@Override
	public void onDebug(String info)
	{
		/* Show debug info */
		Log.e(TAG, "onDebug: " + info);
	}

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
	 * PlayerChannelController.OnPlayerChannelControllerPlaybackInfoListener
	 *
	 **********************************************************************/

	/**
	 * This method receives playback info; the lease heartbeat is already running
	 */
	@Override
	public void onPlayerChannelControllerPlaybackInfoSuccess(PlaybackInfoChannel playbackInfoChannel)
	{
		// A null info or URL ends here without any message.
		if (mPlayerInitialized)
		{
			if
					(
					playbackInfoChannel != null
							&&
							playbackInfoChannel.getStreamUrl() != null
					)
			{
				mFoMediaPlayer
						.play
								(
										playbackInfoChannel
												.getStreamUrl());

				mLiveUsageStartTime = SystemClock.elapsedRealtime();
			}

		} else
		{
			/* Show error and log */
			onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "Not initialized");
		}
	}

	/**
	 * The controller has already stopped the lease heartbeat. A bad request carries the lease
	 * limit the server refused on (or -1 when it is unknown); other failures come as DEVICE with
	 * -1.
	 */
	@Override
	public void onPlayerchannelControllerPlaybackInfoFailed(NetworkStatus networkStatus,
															PlaybackInfoError playbackInfoError,
															int limit)
	{
		if (networkStatus == NetworkStatus.BAD_REQUEST_ERROR)
		{
			String description;

			// The lease strings need the limit, so an unknown limit gets the plain message.
			if (limit < 0)
			{
				description = getString(R.string.mediaplayer_playback_info_failed);
			} else
			{
				switch (playbackInfoError)
				{
					case MAX_PLAYBACK_LEASES_EXCEEDED_CHANNEL:
						description = getString(R.string.mediaplayer_max_playback_leases_exceeded_channel, limit);
						break;
					case MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT:
						description = getString(R.string.mediaplayer_max_playback_leases_exceeded_concurrent, limit);
						break;
					case MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE:
						description = getString(R.string.mediaplayer_max_playback_leases_exceeded_device, limit);
						break;
					default:
						description = getString(R.string.mediaplayer_playback_info_failed);
						break;
				}
			}

			AlertDialogFragment alertDialogLeasesExceeded =
					DialogService.getAlertDialog(
							getString(R.string.generic_error),
							description);

			alertDialogLeasesExceeded.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

			hideBuffering();

		} else
		{
			/* Show error and log */
			onPlayerError(FoMediaPlayerError.IO_EXCEPTION, networkStatus.name());
		}
	}

	/***********************************************************************
	 *
	 * PlayerChannelFragment.OnPlayerChannelFragmentInterface
	 *
	 **********************************************************************/

	@Override
	public void onPlayerChannelFragmentTouch(View v, MotionEvent e)
	{
		// A touch on a page keeps the menu up for another 5 s.
		if (mMenuVisible)
		{
			mMenuHandler.removeCallbacks(mMenuRunnable);
			mMenuHandler.postDelayed(
					mMenuRunnable,
					MENU_VISIBILITY_DELAY
			);
		}
	}

	@Override
	public void onPlayerChannelFragmentOnClick(View v)
	{
		// Taps on a page toggle the menu, as taps on the player container do.
		onClick(v);
	}

	@Override
	public void onPlayerChannelFragmentParentalUnlockRequest()
	{
		showParentalLockDialog();
	}

	@Override
	public void onPlayerChannelFramgentHideBuffering()
	{
		hideBuffering();
	}

	@Override
	public void onPlayerChannelFragmentSubtitle()
	{
		showSubtitlePicker();
	}

	/***********************************************************************
	 *
	 * AssetPlayerPickerDialogFragment.OnAssetPlayerPickerDialogListener
	 *
	 **********************************************************************/

	/**
	 * Null means the user picked "none".
	 */
	@Override
	public void onAssetPlayerDialogClosed(FoMediaPlayerSubtitle fomediaPlayerSubtitle)
	{
		if (fomediaPlayerSubtitle != null)
		{
			// Enabled again first, in case an earlier choice of "none" turned them off.
			mFoMediaPlayer.enableSubtitles(true);
			mFoMediaPlayer.setSubtitles(fomediaPlayerSubtitle);
		} else
		{
			mFoMediaPlayer.enableSubtitles(false);
		}
	}

}
