/*
 * Maps a Setting to and from the single settings row. settingToContentValues builds the
 * column/value map used for writes, and cursorToSetting rebuilds a Setting from the first row of a
 * query. Booleans go out as 1 or 0 and come back true only for exactly 1. The rendering method is
 * stored by its enum constant name and turned back through getRenderingMethod. The _id column is
 * read but never written, so the row's key is left to the database.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class SettingTransformer {

	/**
	 * The rendering method must be non-null, because its name() is taken directly; every other
	 * value is put as its getter returns it.
	 */
	public ContentValues settingToContentValues(Setting setting) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("appversion", setting.getVersion());
		// Flags become integers, for example true becomes 1 and false becomes 0, matching the == 1
		// checks in cursorToSetting.
		contentValues.put("first_run", setting.isFirstRun() ? 1 : 0);
		contentValues.put("active_userid", setting.getActiveUserId());
		contentValues.put("portal_client_URL", setting.getPortalClientUrl());
		contentValues.put("portal_client_subpage", setting.getPortalClientSubPage());
		contentValues.put("autologin", setting.isAutomaticLogin() ? 1 : 0);
		contentValues.put("drm_cas_id", setting.getDrmCasId());
		contentValues.put("drm_cas_url", setting.getDrmCasUrl());
		contentValues.put("drm_cas_port", setting.getDrmCasPort());
		contentValues.put("fo_player_version", setting.getFoMediaPlayerVersion());
		contentValues.put("mac_address", setting.getMacAddress());
		contentValues.put("rendering_method", setting.getRenderingMethod().name());
		contentValues.put("show_player_streaming_info", setting.isShowMediaPlayerStreamingInfo() ? 1 : 0);
		contentValues.put("fokuson_version", setting.getFokusOnVersion());
		contentValues.put("decoder_video", setting.getFoMediaPlayerVideoDecoder());
		contentValues.put("decoder_audio", setting.getFoMediaPlayerAudioDecoder());
		contentValues.put("redirect_router_url", setting.getRedirectRouterUrl());
		contentValues.put("portal_client_url_modified", setting.isPortalClientUrlModified() ? 1 : 0);
		contentValues.put("settings_modified", setting.isSettingsModified() ? 1 : 0);
		return contentValues;
	}
	
	/**
	 * Reads only the first row and does not close the cursor, so the caller keeps ownership of it.
	 * A null or empty cursor raises NullPointerException instead of returning a blank Setting.
	 */
	public Setting cursorToSetting(Cursor cursor) {
		Setting setting = new Setting();
		if(cursor != null && cursor.moveToFirst()) {
			setting.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			setting.setFirstRun(cursor.getInt(cursor.getColumnIndex("first_run")) == 1);
			setting.setActiveUserId(cursor.getLong(cursor.getColumnIndex("active_userid")));
			setting.setVersion(cursor.getString(cursor.getColumnIndex("appversion")));
			setting.setPortalClientUrl(cursor.getString(cursor.getColumnIndex("portal_client_URL")));
			setting.setPortalClientSubPage(cursor.getString(cursor.getColumnIndex("portal_client_subpage")));
			setting.setDrmCasUrl(cursor.getString(cursor.getColumnIndex("drm_cas_url")));
			setting.setDrmCasId(cursor.getString(cursor.getColumnIndex("drm_cas_id")));
			setting.setFoMediaPlayerVersion(cursor.getString(cursor.getColumnIndex("fo_player_version")));
			setting.setMacAddress(cursor.getString(cursor.getColumnIndex("mac_address")));
			setting.setDrmCasPort(cursor.getInt(cursor.getColumnIndex("drm_cas_port")));
			setting.setAutomaticLogin(cursor.getInt(cursor.getColumnIndex("autologin")) == 1);
			// A stored name that is null or matches no constant yields a null rendering method
			// rather than an exception.
			setting.setRenderingMethod(getRenderingMethod(cursor.getString(cursor.getColumnIndex("rendering_method"))));
			setting.setShowMediaPlayerStreamingInfo(cursor.getInt(cursor.getColumnIndex("show_player_streaming_info")) == 1);
			setting.setFokusOnVersion(cursor.getLong(cursor.getColumnIndex("fokuson_version")));
			setting.setFoMediaPlayerVideoDecoder(cursor.getInt(cursor.getColumnIndex("decoder_video")));
			setting.setFoMediaPlayerAudioDecoder(cursor.getInt(cursor.getColumnIndex("decoder_audio")));
			setting.setRedirectRouterUrl(cursor.getString(cursor.getColumnIndex("redirect_router_url")));
			setting.setPortalClientUrlModified(cursor.getInt(cursor.getColumnIndex("portal_client_url_modified")) == 1);
			setting.setSettingsModified(cursor.getInt(cursor.getColumnIndex("settings_modified")) == 1);
		}else {
			throw new NullPointerException("Cursor for setting is null or empty");
		}
		return setting;
	}
	
	/**
	 * Reverses the name() written by settingToContentValues through Enum.valueOf. valueOf throws
	 * on a null or unmatched name; that exception is swallowed here, so the result is null in
	 * those cases.
	 */
	private RenderingMethod getRenderingMethod(String renderingMethodStr){
		RenderingMethod renderingMethod = null;
		try{
			renderingMethod = RenderingMethod.valueOf(renderingMethodStr);
		}catch(Exception e){}
		return renderingMethod;
	}
}
