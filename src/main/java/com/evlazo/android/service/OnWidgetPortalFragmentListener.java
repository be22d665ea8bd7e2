/*
 * Contract that a host implements so a web portal fragment can drive native playback and device
 * features. Through it the fragment can play, pause, seek and read the position, duration and
 * playing state. It can also pick subtitle, audio and closed-caption options, place the video
 * area, toggle menus and full screen, and read device identifiers. Other calls store key-value
 * pairs, choose between the online and offline portal, and manage downloads. Several calls return
 * values the fragment depends on, so an implementation must answer them synchronously.
 */
package com.evlazo.android.service;

import android.view.MotionEvent;
import android.view.View;

import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;

import java.util.List;

public interface OnWidgetPortalFragmentListener {
	
	/**
	 * Returns a boolean to the fragment, while audio language selection returns nothing.
	 */
	public boolean onWidgetPortalFragmentSetClosedCaption(String profileCode);

	public void onWidgetPortalFragmentStop();

	public void onWidgetPortalFragmentPause();

	/**
	 * The position to resume from is passed in by the caller, not kept by the fragment.
	 */
	public void onWidgetPortalFragmentResume(long lastKnownPlayPosition);

	public void onWidgetPortalFragmentPlay(String uri);

	public void onWidgetPortalFragmentLoadExternalUri(String url, String title, String mimeType);

	public void onWidgetPortalFragmentSetPosition(long position);

	public void onWidgetPortalFragmentShowNavigationMenu();

	public void onWidgetPortalFragmentHideNavigationMenu();

	/**
	 * Each language arrives in two forms, langIso1 and langIso2.
	 */
	public boolean onWidgetPortalFragmentSetSubtitleLanguage(String langIso1, String langIso2);

	public void onWidgetPortalFragmentSetAudioLanguage(String langIso1, String langIso2);

	/**
	 * The video area is given by its x and y position, width and height.
	 */
	public void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height);

	public void onWidgetPortalFragmentSendMediaInfo(String mediaInfo);

	public void onWidgetPortalFragmentShowMenu();

	public void onWidgetPortalFragmentHideMenu();

	public void onWidgetPortalFragmentOnPortalLoaded();

	public long onWidgetPortalFragmentGetPosition();

	public long onWidgetPortalFragmentGetDuration();

	public boolean onWidgetPortalFragmentIsPlaying();

	/**
	 * Errors arrive as a numeric code plus message text.
	 */
	public void onWidgetPortalFragmentError(int code, String message);

	public boolean onWidgetPortalFragmentOnTouch(View v, MotionEvent motionEvent);

	/**
	 * The orientation arrives as a string, along with whether it is locked.
	 */
	public void onWidgetPortalFragmentSetOrientation(String orientation, boolean lock);

	public void onWidgetPortalFragmentSubtitleEnabled(boolean isEnabled);

	public String onWidgetPortalFragmentGetSerial();

	public String onWidgetPortalFragmentGetMacAddress();

	public String onWidgetPortalFragmentGetName();

	public String onWidgetPortalFragmentGetWebloginPassword();

	public void onWidgetPortalFragmentOpenDebugSettings();

	public void onWidgetPortalFragmentFinishActivity();

	public String onWidgetPortalFragmentGetOTTNetworkID();

	public String onWidgetPortalFragmentGetTypeDetail();

    public ConnectionType onWidgetPortalGetConnectionType();

    public void onWidgetPortalFragmentFullScreen();

    /**
     * The fragment can query this first and then call one of the two portal loaders below.
     */
    public boolean onWidgetPortalIsOnline();

    public void onWidgetPortalLoadOnlinePortal();

    public void onWidgetPortalLoadOfflinePortal();

    public void onWidgetPortalFragmentSetValue(String key, String value);

    /**
     * defaultValue is supplied for the case where nothing is stored under key.
     */
    public String onWidgetPortalFragmentGetValue(String key, String defaultValue);

    /**
     * Update and start return a Download, so the implementer can hand back a changed object.
     */
    public Download onWidgetPortalUpdateDownload(Download download);

    public List<Download> onWidgetPortalListDownloads();

    public Download onWidgetPortalStartDownload(Download download);

    public void onWidgetPortalDeleteDownload(Download download);
}
