/*
 * Single callback that the splash screen's host receives when the splash is closing.
 */
package com.evlazo.android.service;

public interface OnSplashFragmentCallback {
	
	public void onSplashClosing();
	
}
