package com.evlazo.fokuson.mediaplayer.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Helper of the media player for the screen size and the connectivity state.
 */
public class PlayerService {

    public PlayerService() {
    }

    /**
     * @param activity the activity whose window display is measured
     * @return {width, height} in pixels of the window's default display, or null when activity is
     * null
     */
    public int[] getScreenSize(Activity activity) {
        if (activity == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    /**
     * @param activity the activity used to reach the connectivity service
     * @return true when the active network is connected
     */
    public boolean isOnline(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
