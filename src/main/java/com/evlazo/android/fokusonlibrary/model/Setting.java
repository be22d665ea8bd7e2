/*
 * Holds the device-wide settings as a serializable bean. The constructor fills in the defaults,
 * and each field is then read and written through its own getter and setter pair. Each setter
 * touches only its own field, and no method checks a value or ties two fields together. The
 * setters for the portal client URL, redirect router URL and portal sub page turn null into an
 * empty string, while setMacAddress does the reverse and turns an empty string into null. The
 * portalClientUrlModified and settingsModified flags are only stored here, so code that changes a
 * value must raise them itself.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;

/**
 * Object with the device settings. 
 */
public class Setting implements Serializable {
	
	/**
	 * Fixed so that stored serialized settings stay readable after compatible field changes;
	 * changing it makes Java reject objects written with the old value.
	 */
	private static final long serialVersionUID = -4034442965155538403L;

	/**
	 * Stays 0 until setId is called, because the constructor does not assign it.
	 */
	private long id;
	
	private boolean firstRun;
	
	private String version; 
	
	// The active user
	private long activeUserId;
	
	// Settings		
	private String portalClientUrl;
	/**
	 * setPortalClientUrl does not raise this flag; only setPortalClientUrlModified changes it.
	 */
	private boolean portalClientUrlModified = false;
	
	// A sub page belonging to the portal client; empty when unset
	private String portalClientSubPage;
	/**
	 * Null until setRedirectRouterUrl is first called; after that it is never null, because the
	 * setter maps null to "".
	 */
	private String redirectRouterUrl;

	private boolean allowMobileNetworkAccess;
	
	// Settings for authentication via external CAS
	private String drmCasUrl;
	/**
	 * Defaults to 0 and is stored as given, with no range check on the port number.
	 */
	private int drmCasPort;
	private String drmCasId;
	private boolean automaticLogin;	

	// Settings for foMediaPlayer
	private String foMediaPlayerVersion;
	
	/**
	 * Both decoder selectors are set to 0 in the constructor and are stored unchecked by their
	 * setters.
	 */
	private int foMediaPlayerVideoDecoder;
	private int foMediaPlayerAudioDecoder;
	
	private String macAddress;
	
	/**
	 * Left null by the constructor; when it is non-null, its value must be serializable, or
	 * serializing the Setting throws NotSerializableException.
	 */
	private RenderingMethod renderingMethod;
	
	private boolean npvrEnabledInApp;
	private boolean npvrPlaybackEnabled;
	
	private boolean showMediaPlayerStreamingInfo;
	
	private boolean showFairWarningEnabledInApp;
	
	private long fokusOnVersion;
	
	private boolean isAutomaticSubtitleSelectionEnabled;
	private boolean isSubtitlesEnabled;
	private boolean parentalLocksEnabled;
	private boolean favoritesEnabled;
	private boolean widgetPortalCallbackClosedCaptionEnabled;
	private boolean widgetPortalCallbackSubtitlesEnabled;
	private boolean vodEnabledInApp;
	
	/**
	 * Sets npvrPlaybackEnabled, isAutomaticSubtitleSelectionEnabled and both widget portal
	 * callback flags to true; the other assignments restate Java's zero values, and fields it
	 * skips, such as id, firstRun, version and the URL strings, start as 0, false or null.
	 */
	public Setting() {		
		portalClientUrlModified = false;
		npvrEnabledInApp = false;
		npvrPlaybackEnabled = true;		
		drmCasUrl = null;		
		renderingMethod = null;
		showMediaPlayerStreamingInfo = false;
		showFairWarningEnabledInApp = false;
		fokusOnVersion = 0;
		isSubtitlesEnabled = false;
		isAutomaticSubtitleSelectionEnabled = true;
		parentalLocksEnabled = false;
		favoritesEnabled = false;
		widgetPortalCallbackClosedCaptionEnabled = true;
		widgetPortalCallbackSubtitlesEnabled = true;
		vodEnabledInApp = false;
		
		foMediaPlayerVideoDecoder = 0; 
		foMediaPlayerAudioDecoder = 0;			

		// Java has already run the field initializer at the end of the class before this body
		// runs, because all instance initializers run first regardless of where they appear.
		settingsModified = false; // Default: false
	}
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isFirstRun() {
		return firstRun;
	}
	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}	
	public long getActiveUserId() {
		return activeUserId;
	}
	public void setActiveUserId(long activeUserId) {
		this.activeUserId = activeUserId;
	}
	public String getPortalClientUrl() {
		return portalClientUrl;
	}
	public void setPortalClientUrl(String portalUrl) {
		// Null is stored as "", so after any call getPortalClientUrl never returns null; before
		// the first call it still returns null, because the constructor does not set the field.
		this.portalClientUrl = (portalUrl == null) ? "" : portalUrl;
	}
	public String getRedirectRouterUrl() {
		return redirectRouterUrl;
	}
	public void setRedirectRouterUrl(String redirectRouterUrl) {
		// Same null-to-empty rule as setPortalClientUrl, for example setRedirectRouterUrl(null)
		// makes getRedirectRouterUrl() return "".
		this.redirectRouterUrl = (redirectRouterUrl == null) ? "" : redirectRouterUrl;
	}
	public boolean isAllowMobileNetworkAccess() {
		return allowMobileNetworkAccess;
	}
	public void setAllowMobileNetworkAccess(boolean allowMobileNetworkAccess) {
		this.allowMobileNetworkAccess = allowMobileNetworkAccess;
	}
	public String getDrmCasUrl() {
		return drmCasUrl;
	}
	public void setDrmCasUrl(String drmCasUrl) {
		// Stored as given, so null stays null here, unlike the portal URL setters.
		this.drmCasUrl = drmCasUrl;
	}
	
	public int getDrmCasPort() {
		return drmCasPort;
	}
	public void setDrmCasPort(int drmCasPort) {
		this.drmCasPort = drmCasPort;
	}
	public String getDrmCasId() {
		return drmCasId;
	}
	public void setDrmCasId(String drmCasId) {
		this.drmCasId = drmCasId;
	}
	public boolean isAutomaticLogin() {
		return automaticLogin;
	}
	public void setAutomaticLogin(boolean automaticLogin) {
		this.automaticLogin = automaticLogin;
	}	
	public String getFoMediaPlayerVersion() {
		return foMediaPlayerVersion;
	}
	public void setFoMediaPlayerVersion(String foMediaPlayerVersion) {
		this.foMediaPlayerVersion = foMediaPlayerVersion;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		// Only the exact empty string maps to null, and a blank value such as " " is kept. For
		// example, setMacAddress("") makes getMacAddress() return null, while setMacAddress(null)
		// also leaves null.
		this.macAddress = (macAddress != null && macAddress.equals("")) ? null : macAddress;
	}
	public RenderingMethod getRenderingMethod() {
		return renderingMethod;
	}
	public void setRenderingMethod(RenderingMethod renderingMethod) {
		this.renderingMethod = renderingMethod;
	}	
	public boolean isNpvrEnabledInApp() {
		return npvrEnabledInApp;
	}
	public void setNpvrEnabledInApp(boolean npvrEnabledInApp) {
		this.npvrEnabledInApp = npvrEnabledInApp;
	}
	public boolean isNpvrPlaybackEnabled() {
		return npvrPlaybackEnabled;
	}
	public void setNpvrPlaybackEnabled(boolean npvrPlaybackEnabled) {
		this.npvrPlaybackEnabled = npvrPlaybackEnabled;
	}
	public boolean isShowMediaPlayerStreamingInfo() {
		return showMediaPlayerStreamingInfo;
	}
	public void setShowMediaPlayerStreamingInfo(boolean showMediaPlayerStreamingInfo) {
		this.showMediaPlayerStreamingInfo = showMediaPlayerStreamingInfo;
	}
	public boolean isShowFairWarningEnabledInApp() {
		return showFairWarningEnabledInApp;
	}
	public void setShowFairWarningEnabledInApp(boolean showFairWarningEnabledInApp) {
		this.showFairWarningEnabledInApp = showFairWarningEnabledInApp;
	}
	public long getFokusOnVersion() {
		return fokusOnVersion;
	}
	public void setFokusOnVersion(long fokusOnVersion) {
		this.fokusOnVersion = fokusOnVersion;
	}
		
	
	public boolean isAutomaticSubtitleSelectionEnabled() {
		return isAutomaticSubtitleSelectionEnabled;
	}
	public void setAutomaticSubtitleSelectionEnabled(boolean isAutomaticSubtitleSelectionEnabled) {
		this.isAutomaticSubtitleSelectionEnabled = isAutomaticSubtitleSelectionEnabled;
	}
	public boolean isSubtitlesEnabled() {
		return isSubtitlesEnabled;
	}
	public void setSubtitlesEnabled(boolean isSubtitlesEnabled) {
		this.isSubtitlesEnabled = isSubtitlesEnabled;
	}
	public boolean isParentalLocksEnabled() {
		return parentalLocksEnabled;
	}
	
	// Parental Locks
	public void setParentalLocksEnabled(boolean parentalLocksEnabled) {
		this.parentalLocksEnabled = parentalLocksEnabled;
	}
	
	public boolean isFavoritesEnabled() {
		return favoritesEnabled;
	}
	
	// Favorites
	public void setFavoritesEnabled(boolean favoritesEnabled) {
		this.favoritesEnabled = favoritesEnabled;
	}
	public boolean isWidgetPortalCallbackClosedCaptionEnabled() {
		return widgetPortalCallbackClosedCaptionEnabled;
	}
	public void setWidgetPortalCallbackClosedCaptionEnabled(boolean widgetPortalCallbackClosedCaptionEnabled) {
		this.widgetPortalCallbackClosedCaptionEnabled = widgetPortalCallbackClosedCaptionEnabled;
	}
	public boolean isWidgetPortalCallbackSubtitlesEnabled() {
		return widgetPortalCallbackSubtitlesEnabled;
	}
	public void setWidgetPortalCallbackSubtitlesEnabled(boolean widgetPortalCallbackSubtitlesEnabled) {
		this.widgetPortalCallbackSubtitlesEnabled = widgetPortalCallbackSubtitlesEnabled;
	}

	public String getPortalClientSubPage() {
		return portalClientSubPage;
	}
	public void setPortalClientSubPage(String portalClientSubPage) {
		// Null becomes "", but the field itself is still null until this setter is first called.
		this.portalClientSubPage = (portalClientSubPage == null) ? "" : portalClientSubPage;
	}
	public boolean isVodEnabledInApp() {
		return vodEnabledInApp;
	}
	public void setVodEnabledInApp(boolean vodEnabledInApp) {
		this.vodEnabledInApp = vodEnabledInApp;
	}
	public int getFoMediaPlayerVideoDecoder() {
		return foMediaPlayerVideoDecoder;
	}
	public void setFoMediaPlayerVideoDecoder(int foMediaPlayerVideoDecoder) {
		this.foMediaPlayerVideoDecoder = foMediaPlayerVideoDecoder;
	}
	public int getFoMediaPlayerAudioDecoder() {
		return foMediaPlayerAudioDecoder;
	}
	public void setFoMediaPlayerAudioDecoder(int foMediaPlayerAudioDecoder) {
		this.foMediaPlayerAudioDecoder = foMediaPlayerAudioDecoder;
	}	
	public boolean isPortalClientUrlModified() {
		return portalClientUrlModified;
	}
	public void setPortalClientUrlModified(boolean portalClientUrlModified) {
		// A plain stored flag with no side effects; resetting it after the changed URL has been
		// handled is up to the caller.
		this.portalClientUrlModified = portalClientUrlModified;
	}
	public boolean isSettingsModified() {
		return settingsModified;
	}
	public void setSettingsModified(boolean settingsModified) {
		// Like the portal flag, this only records a value; no setter in this class sets it to true
		// on its own.
		this.settingsModified = settingsModified;
	}


	/**
	 * True, if the settings have been modified.
	 */
	private boolean settingsModified = false; // Default: false
}
