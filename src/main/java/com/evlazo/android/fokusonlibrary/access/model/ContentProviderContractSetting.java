/*
 * Holds the content URI and column list for querying the setting table through
 * FokusOnContentProvider. Unlike the other contracts, the column list is named SETTING_PROJECTION.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the setting table.
 */
public class ContentProviderContractSetting {

    /**
     * Provider AUTHORITY plus the setting path.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/setting");

    /**
     * Query projection. portal_client_URL keeps its capital letters here, and the cursor returns
     * the columns in this order.
     */
    public static final String[] SETTING_PROJECTION = {
            "_id",
            "first_run",
            "active_userid",
            "appversion",
            "portal_client_URL",
            "portal_client_subpage",
            "drm_cas_url",
            "drm_cas_id",
            "fo_player_version",
            "mac_address",
            "drm_cas_port",
            "autologin",
            "rendering_method",
            "show_player_streaming_info",
            "fokuson_version",
            "decoder_video",
            "decoder_audio",
            "redirect_router_url",
            "portal_client_url_modified",
            "settings_modified"
    };
}
