/*
 * Builds portal web page URLs from the stored settings, keeps string key/value pairs in a
 * SharedPreferences file named WidgetEngine, and reports whether a network connection is up.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class PortalWidgetService extends BaseService {

    @SuppressWarnings("unused")
    private static final String TAG = PortalWidgetService.class.getSimpleName();

    private Context mContext;
    private SettingService mSettingService;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEdit;

    private static final String SHAREDPREFERENCE_WIDGETENGINE = "WidgetEngine";

    public PortalWidgetService(Context context) {
        this.mContext = context;
        this.mSettingService = new SettingService(context);
        // Mode 0 is Context.MODE_PRIVATE. The editor is created once and reused by every
        // setSharedPreferenceValue call.
        mPreferences = mContext.getSharedPreferences( SHAREDPREFERENCE_WIDGETENGINE, 0);
        mPreferencesEdit = mPreferences.edit();
    }

    public String getPortalWidgetUrl() {
        Setting setting = mSettingService.getSetting();
        String url = setting.getPortalClientUrl() + setting.getPortalClientSubPage();

        // The reload parameter is kept only for HYBRID_FULL, or for HYBRID_FULL_APILEVEL21 on API
        // 21 or later; every other case strips it. For example, HYBRID_FULL_APILEVEL21 on API 19
        // removes it. Both the ?-prefixed form and the literal &amp; form are removed.
        if ((setting.getRenderingMethod() != RenderingMethod.HYBRID_FULL)
         && !(setting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_APILEVEL21
         && Build.VERSION.SDK_INT >= 21)) { //Lollipop version and later
            url = url.replace("?stb.start.stream.on.reload=false", "");
            url = url.replace("&amp;stb.start.stream.on.reload=false", "");
        }
        return url;
    }

    public String getMinimalPortalWidgetUrl() {
        Setting setting = mSettingService.getSetting();
        String url = setting.getPortalClientUrl() + "/phones25/?device=android";
        return url;
    }

    public String getSharedPreferenceValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setSharedPreferenceValue(String key, String value) {
        mPreferencesEdit.putString(key, value);
        // commit writes synchronously, so the value is stored by the time this returns.
        mPreferencesEdit.commit();
    }

    public void deleteAllSharedPreferences() {
        // Clears every key in the WidgetEngine file, including values written through
        // mPreferencesEdit.
        mContext.getSharedPreferences( SHAREDPREFERENCE_WIDGETENGINE, 0).edit().clear().commit();
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when there is an active network and it reports being connected; a network that
        // is still connecting gives false.
        return (connMgr != null && networkInfo != null && networkInfo.isConnected());
    }
}
