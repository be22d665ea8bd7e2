/*
 * Defines the callbacks an analytics implementation receives: Activity lifecycle events, media
 * info for a channel or a bare stream title, and the player's create, playback-state and destroy
 * events.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.Activity;
import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

public interface Analytics {
	public void onActivityCreate(Activity act, String toAppName, String appVersion); 
	public void onActivityStart(Activity act);
	public void onActivityResume(Activity act);
	public void onActivityPause(Activity act);
	public void onActivityStop(Activity act);
	public void onActivityRestart(Activity act);
	public void onActivityDestroy(Activity act);
			
	/**
	 * These two overloads let media info be reported either from a stored Channel or from just a
	 * stream title.
	 */
	public void onSendMediaInfo(Context context, Channel channel);
	public void onSendMediaInfo(Context context, String streamTitle);

	public void onPlayerCreate(Context context, FoMediaPlayer player);
	public void onPlaybackPaused();
	public void onPlaybackStarted();
	public void onPlaybackStopped();
	public void onPlayerDestroy();
}
