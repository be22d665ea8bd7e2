/*
 * Loads a given string into a WebView on the main thread by posting the call to a Handler bound to
 * the main Looper, so callers on any thread can use it.
 */
package com.evlazo.android.service;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class WidgetPortalService {

	private static final String TAG = WidgetPortalService.class.getSimpleName();

	private Handler mHandler;

	public WidgetPortalService(){

		mHandler = new Handler(Looper.getMainLooper());

	}

	/**
	 * Returns at once, and the load runs later when the main thread executes the posted Runnable,
	 * because WebView methods must run on the UI thread.
	 */
	public void postJavascriptEvent(final WebView webView, final String method){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(method);
			}
		});
	}

}
