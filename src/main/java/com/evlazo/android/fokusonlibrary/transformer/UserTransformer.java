/*
 * Maps a User to and from database rows. userToContentValues builds the values for a write, and
 * cursorToUser rebuilds a User from the first row of a query. Flags are stored as 1 or 0 and read
 * back as true only for 1. The streaming profile travels as its text and is looked up again
 * through FoMediaPlayerStreamingProfile.getStreamingProfile. Neither _id nor active_userid is
 * written here; both are only read.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

public class UserTransformer {

	public ContentValues userToContentValues(User user) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("customerno", user.getCustomerNumber());
		contentValues.put("password", user.getPassword());
		contentValues.put("username", user.getUsername());
		contentValues.put("show_power_message_on_startup", user.isShowPowerMessageOnStartup() ? 1 : 0);
		contentValues.put("show_help_on_startup", user.isShowHelpOnStartUp() ? 1 : 0);
		// The streaming profile must be non-null, because its text is taken directly.
		contentValues.put("streaming_profile", user.getStreamingProfile().getText());
		contentValues.put("epg_timestamp", user.getEpgUpdateTimestamp());
		contentValues.put("product_type_network_recording", user.isProductTypeNetworkRecording() ? 1 : 0);
		contentValues.put("show_fair_warning", user.isShowFairWarning() ? 1 : 0);
		contentValues.put("access_key", user.getAccessKey());
		contentValues.put("device_id", user.getDeviceId());
		contentValues.put("preferred_subtitles", user.getPreferredSubtitles());
		contentValues.put("age_rating", user.getAgeRating());
		contentValues.put("profile_id", user.getProfileId());
		contentValues.put("custom_support_email", user.getCustomSupportEmail());
		contentValues.put("custom_support_phone", user.getCustomSupportPhone());
		contentValues.put("custom_url_logo", user.getCustomLogoUrl());
		contentValues.put("custom_support_url_page", user.getCustomSupportPageUrl());
		return contentValues;
	}

	/**
	 * Unlike the settings reader, a null or empty cursor gives null rather than an exception, so
	 * callers must check the result. Only the first row is used, and the cursor is left open for
	 * the caller.
	 */
	public User cursorToUser(Cursor cursor) {
		User user = null;
		if (cursor != null && cursor.moveToFirst()){
			user = new User();
			// The active flag depends only on whether active_userid is null, not on its value, so
			// any non-null id marks the user active. The cursor must carry this column even though
			// userToContentValues never writes it.
			user.setActiveUser(!cursor.isNull(cursor.getColumnIndex("active_userid")));
			user.setCustomerNumber(cursor.getString(cursor.getColumnIndex("customerno")));
			user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			user.setShowHelpOnStartUp(cursor.getInt(cursor.getColumnIndex("show_help_on_startup")) == 1);
			user.setShowPowerMessageOnStartup(cursor.getInt(cursor.getColumnIndex("show_power_message_on_startup")) == 1);
			user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			// The stored profile text is passed to the media player's lookup to get the profile
			// back.
			user.setStreamingProfile(FoMediaPlayerStreamingProfile.getStreamingProfile(cursor.getString(cursor.getColumnIndex("streaming_profile"))));
			user.setEpgUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("epg_timestamp")));
			user.setProductTypeNetworkRecording(cursor.getInt(cursor.getColumnIndex("product_type_network_recording")) == 1);
			user.setShowFairWarning(cursor.getInt(cursor.getColumnIndex("show_fair_warning")) == 1);
			user.setAccessKey(cursor.getString(cursor.getColumnIndex("access_key")));
			user.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
			user.setPreferredSubtitles(cursor.getString(cursor.getColumnIndex("preferred_subtitles")));
			user.setAgeRating(cursor.getInt(cursor.getColumnIndex("age_rating")));
			user.setProfileId(cursor.getInt(cursor.getColumnIndex("profile_id")));
			user.setCustomSupportPageUrl(cursor.getString(cursor.getColumnIndex("custom_support_url_page")));
			user.setCustomSupportPhone(cursor.getString(cursor.getColumnIndex("custom_support_phone")));
			user.setCustomSupportEmail(cursor.getString(cursor.getColumnIndex("custom_support_email")));
			user.setCustomLogoUrl(cursor.getString(cursor.getColumnIndex("custom_url_logo")));
		}
		return user;
	}
}
