package com.evlazo.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.evlazo.android.service.Utils;

/**
 * Base of the app's (framework) fragments. It only offers the font override for their views.
 */
public class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	private Typeface mFontRegular;

	public BaseFragment() {
	}

	/**
	 * Sets assets/fonts/regular.ttf on every TextView below v. A failure is only logged.
	 */
	public void overrideFonts(final Context context, final View v) {
		try {
			if (mFontRegular == null) {
				mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
			}
			Utils.overrideFonts(mFontRegular, v);
		} catch (Exception e) {
			Log.e(TAG, "Could not change font", e);
		}
	}
}
