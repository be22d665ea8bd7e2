package com.evlazo.android.fokusonlibrary.util;

public class Constant {

	/**
	 * This is a compile-time constant, so code guarded by it is always compiled in and always
	 * runs.
	 */
	public static final boolean DEBUG = true;
	public static final String CASTYPE = "WEB_ANDROID";

	public static final String FAVORITE_LIST_NAME_DEFAULT = "favourites";
	
	/**
	 * The time (in milliseconds) to use for checking if validation of parental control should be performed.
	 */
	public static final int SESSION_PARENTAL_CONTROL_VALIDATION_TIMESTAMP = 120000;
	
	/**
	 * The time (in milliseconds) between updating the application controller.
	 */
	public static final int APPLICATION_CONTROLLER_UPDATE_INTERVAL = 60000;
	
	/**
	 * The time (in milliseconds) between checking the application controller's services.
	 */
	public static final int APPLICATION_CONTROLLER_SERVICE_CHECK_TIMESTAMP = 30000;
	
	/**
	 * Widget's type<br>
	 * 1 = Portrait Widget<br>
	 * 3 = Landscape Widget
	 */
	public static final int ORIENTATION_WIDGETPORTAL_PORTRAIT = 1;

	/**
	 * Widget's type<br>
	 * 1 = Portrait Widget<br>
	 * 3 = Landscape Widget
	 */
	public static final int ORIENTATION_WIDGETPORTAL_LANDSCAPE = 3;

	public static final String HEADER_KEY_DEVICE_MODEL = "X-Device-Model";

	public static final String HEADER_KEY_NOTIFICATION_TYPE = "X-Notification-Type";
	public static final String HEADER_KEY_PLAYBACK_SESSION_ID = "X-Playback-Session-Id";
	public static final String HEADER_KEY_GUEST_LOGIN = "X-Guest-Login";
	public static final String HEADER_KEY_FOKUSON_VERSION = "Fokuson-Version";

	// POST
	public static final String POST_KEY_SUBSCRIBED = "subscribed";
	public static final String POST_KEY_MODEL = "model";
	public static final String POST_KEY_TYPE = "type";

	/**
	 * The key contains a dot, so it is matched as one literal string.
	 */
	public static final String KEY_AGE_RATING_AGE_LEVELS = "ageRating.ageLevels";
}
