package com.evlazo.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers for the UI: fonts, versions, connectivity and the time zone shift that goes with
 * the UTC date formatters of the lists and fragments.
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	private Utils() {
	}

	/**
	 * Walks the view tree below v and sets the typeface on every TextView, which includes Buttons,
	 * EditTexts and CheckBoxes. A failure is only logged.
	 */
	public static void overrideFonts(final Typeface typeface, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					overrideFonts(typeface, vg.getChildAt(i));
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not change font", e);
		}
	}

	/**
	 * Returns a new Date moved by the device zone offset at that instant, so that a formatter set
	 * to UTC prints the local wall-clock time. The argument is not changed: callers pass the same
	 * Date twice in a row (time label, then date label).
	 */
	public static Date getDateWithTimezoneOffset(final Date date) {
		return new Date(getTimestampWithTimezoneOffset(date.getTime()));
	}

	/**
	 * Same shift as getDateWithTimezoneOffset, for a timestamp in milliseconds.
	 */
	public static long getTimestampWithTimezoneOffset(final long timestamp) {
		return timestamp + TimeZone.getDefault().getOffset(timestamp);
	}

	/**
	 * The version name of the installed app, or an empty string if the package cannot be read.
	 */
	public static String getAppVersion(final Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not read the app version", e);
		}
		return version;
	}

	/**
	 * The version string of the media player. A detached player fragment is only used to read it.
	 */
	public static String getPlayerVersion() {
		return new FoMediaPlayerFragment().getPlayerVersion();
	}

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean isOnline(final Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return false;
		}
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Text for the genre field of a program. The resources hold no genre translations, so the
	 * genre is shown as the server sent it; null gives an empty text.
	 */
	public static CharSequence translateGenres(final String genre, final Context context) {
		return genre == null ? "" : genre;
	}
}
