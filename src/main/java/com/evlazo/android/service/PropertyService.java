/*
 * Reads a feature flag from a string resource: native views are hidden only when the resource is
 * exactly "1".
 */
package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.R;

public class PropertyService {

    public PropertyService(Context context) {
        mContext = context;
    }

    private Context mContext;

    public boolean hybridHideAllNativeViews(){
        String stringValue = mContext.getString(R.string.hybrid_nativeviews_hide_all);
        // Any other value, including "true", means the flag is off.
        return stringValue.equals("1");
    }
}
