package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.SettingService;

public class WidgetPortalController extends BaseController {
	
	private static final String TAG = WidgetPortalController.class.getSimpleName();
	
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_LANDSCAPE = "landscape";

	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	public static final int INVALIDATE_PORTAL_DELAY = 1000*60*2; // 2 minutes

	/** MAC address value name stored in shared preferences. */
	private static final String KEY_VALUE_MAC = "MAC";

	private static WidgetPortalController sInstance = null;
	private static PortalWidgetService sWidgetPortalService;

	// Thread handler
	private Handler mUpdateHandler;
	private Runnable mUpdateRunnable;
	/**
	 * Tick interval in ms. It is far below INVALIDATE_PORTAL_DELAY, so a running loop keeps the
	 * portal fresh.
	 */
	public static final int WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL = 5000;

	private long mUpdateTimestampWithInterval = 0;

	/** Timestamp (made by currentTimeMillis) when the thread was
	 * run last */
	private long mLastRun = 0;

	private boolean mIsOnline = false;


	/**
	 * Initialize widget portal controller.
	 * @param context Context to use
	 * @return Reference to singleton object
	 */
	public static WidgetPortalController getInstance(Context context) {
		// The context is replaced on every call, even after the singleton exists.
		setContext(context);
		if(sInstance == null) {
			sInstance = new WidgetPortalController();
			sWidgetPortalService = new PortalWidgetService(getContext());
		}

		return sInstance;
	}

	/**
	 * Get a url for the portal widget
	 * @return Url to widget portal
	 */
	public String getPortalWidgetUrl() {
		return sWidgetPortalService.getPortalWidgetUrl();
	}

	/**
	 * Get a url for the minimal portal widget
	 * @return Url to minimal widget portal
	 */
	public String getMinimalPortalWidgetUrl() { return sWidgetPortalService.getMinimalPortalWidgetUrl();}

	/**
	 * Get a url for the offline portal widget (bundled in the application assets)
	 * @return Url to offline widget portal
	 */
	public String getOfflinePortalWidgetUrl() {
		return "file:///android_asset/offlineportal/index.html";
	}

	/**
	 *  Get a value for the given key from widget portal's shared preferences. Typical use is to get
	 *  MAC address for the device.
	 * @param key One of the supported keys defined in constants in this class
	 * @param defaultValue The default value for the key (if key is found from shared preferences, this is never returned)
	 * @return Key value (if null was stored, an empty string is returned)
	 */
	public String getKeyValue(String key, String defaultValue) {
		String value = sWidgetPortalService.getSharedPreferenceValue(key, defaultValue);
		// A stored literal "null" becomes an empty string. An actual null is returned unchanged.
		if(value != null && value.equals("null")) value = "";
		return value;
	}

	/**
	 * Set a new value to the given key into widget portal's shared preferences. Note that while
	 * "MAC" key is synchronized with application's settings database, other keys are not synchronized.
	 * @param key One of the supported keys defined in constants in this class
	 * @param value New value for the key
	 */
	public void setKeyValue(String key, String value) {

		// Only a non-null MAC is mirrored into the settings database. The shared preference is
		// written in every case, null included.
		if(key.equals(KEY_VALUE_MAC) && value != null) {

			// Update value to application's settings database too
			SettingService settingService = new SettingService(getContext());
			Setting setting = settingService.getSetting();
			setting.setMacAddress(value);
			settingService.updateSetting(setting);
		}
		sWidgetPortalService.setSharedPreferenceValue(key, value);
	}

	/**
	 * Delete the database of shared preferences for widget portal.
	 */
	public void deleteAllKeyValues() {
		sWidgetPortalService.deleteAllSharedPreferences();
	}

	/**
	 * Get the Mac address saved to portal's shared preferences.
	 * @return Mac address, empty string if not available
	 */
	public String getMac() {
		return getKeyValue(KEY_VALUE_MAC, "");
	}

	/**
	 * Start the update loop that keeps track of when the widget portal was last refreshed
	 * 
	 */
	public void startWidgetPortalService(){
		if(mUpdateHandler == null){ mUpdateHandler = new Handler(); }
		// Clears a pending tick first, so restarting never runs two loops.
		mUpdateHandler.removeCallbacks(mUpdateRunnable);

		mUpdateRunnable = new Runnable(){
			@Override
			public void run() {
				// The loop only refreshes mLastRun. That timestamp is what
				// isWidgetPortalInvalidated checks.
				mLastRun = System.currentTimeMillis();
				mUpdateTimestampWithInterval = System.currentTimeMillis() + WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL;
				mUpdateHandler.postDelayed(mUpdateRunnable, WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL);
			}
		};

		// On restart, waits out what is left of the current 5000 ms interval, or runs at once if
		// it is overdue.
		long timestampMinusNow = (mUpdateTimestampWithInterval - System.currentTimeMillis());
		if(timestampMinusNow > 0)  mUpdateHandler.postDelayed(mUpdateRunnable, timestampMinusNow);
		else mUpdateHandler.post(mUpdateRunnable);
	}

	public void stopWidgetPortalService(){
		if(mUpdateHandler != null){
			mUpdateHandler.removeCallbacks(mUpdateRunnable);
		}
	}

	/**
	 * Get the name of the device (i.e. Nexus 4).
	 * @return The name of the device
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName =  "";
		if (model != null && manufacturer != null) {
			// Avoids repeating the manufacturer when the model name already starts with it.
			if (model.startsWith(manufacturer))
				deviceName = model;
			else
				deviceName = manufacturer + " " + model;
		}
		return deviceName;
	}

	/**
	 * Check if the widget portal is invalidated.
	 * @return True if current widget portal is expired, false if data is still fresh
	 */
	public boolean isWidgetPortalInvalidated() {
		// True once 120000 ms have passed since the last tick, which happens after the loop has
		// been stopped that long or after invalidateWidgetPortal.
		return (mLastRun + INVALIDATE_PORTAL_DELAY < System.currentTimeMillis());
	}

	/**
	 * Mark current widget portal is outdated and thus needs to be reloaded before using.
	 */
	public void invalidateWidgetPortal() {
		// 0 + 120000 is always in the past, so this reads as invalidated until the next tick.
		// While the loop runs, that is at most 5000 ms away.
		mLastRun = 0;
	}
}
