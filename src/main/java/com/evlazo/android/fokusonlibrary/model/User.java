/*
 * Holds one user's account data and per-user preferences as a serializable bean, filled in through
 * getter and setter pairs after the constructor sets the defaults. Most setters store their
 * argument as given. preferredSubtitles is the exception: its setter and its getter both keep it
 * non-null. toString builds a one-line dump of the core fields and leaves out the four custom
 * support fields.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Fixed so that stored serialized users stay readable after compatible field changes; changing
	 * it makes Java reject objects written with the old value.
	 */
	private static final long serialVersionUID = -6501177146490507926L;
	
	private long id;
	private String customerNumber;				// The customer's customer number
	private String username;
	private String password;
	private boolean showHelpOnStartUp;			// True if the help page must be shown on startup
	private boolean showPowerMessageOnStartup;	// True if a power message is to be shown on startup	
	private boolean activeUser;					// True if this user is the active user, otherwise false.	
	/**
	 * Must hold a serializable value when it is non-null, or serializing the User throws
	 * NotSerializableException.
	 */
	private FoMediaPlayerStreamingProfile streamingProfile;

	private long epgUpdateTimestamp;
	
	private boolean productTypeNetworkRecording;
	private boolean showFairWarning;
	
	// Settings for authentication via external CAS
	private String accessKey;
	/**
	 * Stays 0 until setDeviceId is called; the constructor does not assign it.
	 */
	private long deviceId;
	
	// Age rating
	private int ageRating;
	
	/**
	 * Stays 0 until setProfileId is called.
	 */
	private long profileId;
	
	private String preferredSubtitles;
	
	private String customSupportEmail;
	private String customSupportLogoUrl;
	private String customSupportPageUrl;
	private String customSupportPhone;

	/**
	 * id starts at -1 instead of Java's 0, and showFairWarning starts true. The other assignments
	 * restate zero defaults, and strings not named here, such as username and accessKey, stay
	 * null.
	 */
	public User() {
		
		id = -1;
		showPowerMessageOnStartup = false;
		epgUpdateTimestamp = 0;
		productTypeNetworkRecording = false;
		showFairWarning = true;
		ageRating = 0;
		
	}

	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isShowHelpOnStartUp() {
		return showHelpOnStartUp;
	}
	public void setShowHelpOnStartUp(boolean showHelpOnStartUp) {
		this.showHelpOnStartUp = showHelpOnStartUp;
	}
	public boolean isActiveUser() {
		return activeUser;
	}
	public void setActiveUser(boolean activeUser) {
		this.activeUser = activeUser;
	}		
	public FoMediaPlayerStreamingProfile getStreamingProfile() {
		return streamingProfile;
	}
	public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {
		this.streamingProfile = streamingProfile;		
	}	
	public boolean isShowPowerMessageOnStartup() {
		return showPowerMessageOnStartup;
	}
	public void setShowPowerMessageOnStartup(boolean showPowerMessageOnStartup) {
		this.showPowerMessageOnStartup = showPowerMessageOnStartup;
	}
	public long getEpgUpdateTimestamp() {
		return epgUpdateTimestamp;		
	}
	public void setEpgUpdateTimestamp(long timestamp) {
		this.epgUpdateTimestamp = timestamp;		
	}
	public boolean isProductTypeNetworkRecording() {
		return productTypeNetworkRecording;		
	}
	public void setProductTypeNetworkRecording(boolean productTypeNetworkRecording) {
		this.productTypeNetworkRecording = productTypeNetworkRecording;		
	}
	public boolean isShowFairWarning() {
		return showFairWarning;		
	}
	public void setShowFairWarning(boolean showFairWarning) {
		this.showFairWarning = showFairWarning;		
	}
	public String getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}	
	public long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}
	public String getPreferredSubtitles() {
		// Fills a null field with "" on read, so a user built or deserialized without
		// setPreferredSubtitles still returns a non-null value. Because the getter writes the
		// field, toString prints preferredSubtitles='null' before the first get and
		// preferredSubtitles='' after it.
		if (preferredSubtitles == null) {
			this.preferredSubtitles = "";	
		}
		return preferredSubtitles;
	}
	public void setPreferredSubtitles(String preferredSubtitles) {
		// Maps null to "", so once this has been called the field never holds null again.
		this.preferredSubtitles = (preferredSubtitles == null) ? "" : preferredSubtitles;
	}

	public int getAgeRating() {
		return ageRating;
	}

	public void setAgeRating(int ageRating) {
		// Stored with no range check; the default is 0 from the constructor.
		this.ageRating = ageRating;
	}

	public long getProfileId() {
		return profileId;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public String getCustomSupportEmail() {
		return customSupportEmail;
	}

	public void setCustomSupportEmail(String customSupportEmail) {
		this.customSupportEmail = customSupportEmail;
	}

	/**
	 * Reads the customSupportLogoUrl field, which setCustomLogoUrl writes.
	 */
	public String getCustomLogoUrl() {
		return customSupportLogoUrl;
	}

	public void setCustomLogoUrl(String customLogoUrl) {
		this.customSupportLogoUrl = customLogoUrl;
	}

	public String getCustomSupportPageUrl() {
		return customSupportPageUrl;
	}

	public void setCustomSupportPageUrl(String customSupportPageUrl) {
		this.customSupportPageUrl = customSupportPageUrl;
	}
	
	public String getCustomSupportPhone() {
		return customSupportPhone;
	}
	
	public void setCustomSupportPhone(String customSupportPhone) {
		this.customSupportPhone = customSupportPhone;
	}
	
	@Override
	public String toString() {
		// Concatenation prints unset string fields as the text null, for example
		// customerNumber='null' on a freshly built User.
		return "User{" +
				"id=" + id +
				", customerNumber='" + customerNumber + '\'' +
				", username='" + username + '\'' +
				", password='" + password + '\'' +
				", showHelpOnStartUp=" + showHelpOnStartUp +
				", showPowerMessageOnStartup=" + showPowerMessageOnStartup +
				", activeUser=" + activeUser +
				", streamingProfile=" + streamingProfile +
				", epgUpdateTimestamp=" + epgUpdateTimestamp +
				", productTypeNetworkRecording=" + productTypeNetworkRecording +
				", showFairWarning=" + showFairWarning +
				", accessKey='" + accessKey + '\'' +
				", deviceId=" + deviceId +
				", ageRating=" + ageRating +
				", profileId=" + profileId +
				", preferredSubtitles='" + preferredSubtitles + '\'' +
				'}';
	}
}
