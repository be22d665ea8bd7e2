package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the programs, kept in the stations table. Every column is
 * needed: the provider reads each row as a Program to place the day divider rows.
 */
public class ContentProviderContractPrograms {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/stations");

    public static final String[] PROJECTION = {
            "_id",
            "station_id",
            "channel_id",
            "epg_station_id",
            "starttime",
            "endtime",
            "title",
            "genre",
            "shorttext",
            "long_text",
            "update_timestamp",
            "has_image",
            "recording",
            "recordable",
            "item_type",
            "minimum_age",
            "ui_parental_locked"
    };
}
