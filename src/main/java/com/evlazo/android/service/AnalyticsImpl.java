/*
 * Analytics implementation that reports only activity creation and destruction, starting a Mint
 * session in the first and closing it in the second. Every other lifecycle, player, media-info and
 * playback callback is an empty method. The start and close calls are meant to pair up for the
 * same activity.
 */
package com.evlazo.android.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.splunk.mint.Mint;

public class AnalyticsImpl implements Analytics {
	
	private static final String TAG = AnalyticsImpl.class.getSimpleName();

	public AnalyticsImpl() {
	}

	/**
	 * Only apiKey reaches Mint; hostUrl is not used.
	 */
	@Override
	public void onActivityCreate(Activity activity, String apiKey,
			String hostUrl) {

		Log.d(TAG, "onCreate");

		Mint.initAndStartSession(activity, apiKey);

	}

	/**
	 * Start, stop, resume, pause and restart are not reported.
	 */
	@Override
	public void onActivityStart(Activity activity) {
	}

	@Override
	public void onActivityStop(Activity activity) {
	}

	@Override
	public void onActivityResume(Activity activity) {
	}

	@Override
	public void onActivityPause(Activity activity) {
	}

	@Override
	public void onActivityRestart(Activity activity) {

	}

	/**
	 * Closes the session started in onActivityCreate.
	 */
	@Override
	public void onActivityDestroy(Activity activity) {

		Log.d(TAG, "onDestroy");

		Mint.closeSession(activity);

	}

	/**
	 * The player and playback hooks below do nothing here.
	 */
	@Override
	public void onPlayerCreate(Context context, FoMediaPlayer mediaPlayer) {
	}

	@Override
	public void onPlayerDestroy() {
	}

	@Override
	public void onSendMediaInfo(Context context, String mediaInfoJson){

    }

	@Override
	public void onSendMediaInfo(Context context, Channel channel){

    }

	@Override
	public void onPlaybackStopped() {

    }

	@Override
	public void onPlaybackStarted() {

    }

	@Override
	public void onPlaybackPaused() {

    }

}
