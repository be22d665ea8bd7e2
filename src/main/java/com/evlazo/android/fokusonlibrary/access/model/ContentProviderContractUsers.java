package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the users. The provider joins user with setting on the active user
 * id, and _id exists in both tables, so it is qualified with the user table.
 */
public class ContentProviderContractUsers {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/user");

    public static final String[] PROJECTION = {
            "user._id",
            "active_userid",
            "customerno",
            "password",
            "username",
            "show_help_on_startup",
            "show_power_message_on_startup",
            "streaming_profile",
            "epg_timestamp",
            "product_type_network_recording",
            "show_fair_warning",
            "access_key",
            "device_id",
            "preferred_subtitles",
            "age_rating",
            "profile_id",
            "custom_support_url_page",
            "custom_support_phone",
            "custom_support_email",
            "custom_url_logo"
    };
}
