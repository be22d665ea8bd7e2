/*
 * Holds the content URI and column list that callers pass to FokusOnContentProvider when querying
 * channel rows, so the column names are spelled in one place.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the channels table.
 */
public class ContentProviderContractChannels {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/channels");

    /**
     * Passed as the query projection, so the cursor returns just these columns, in this order.
     * Column indices read from that cursor follow this array.
     */
    public static final String[] PROJECTION = {
            "_id",
            "channel_id",
            "channeltype",
            "description",
            "epg_station_id",
            "icon_ref",
            "icon_ext",
            "icon_id",
            "name",
            "operator_ref",
            "update_timestamp",
            "sort_order",
            "visible_favorite",
            "sort_order_favorites",
            "program_title_first",
            "program_starttime_first",
            "program_endtime_first",
            "program_title_second",
            "program_starttime_second",
            "program_endtime_second",
            "timeshiftable",
            "unix_time_start_hour",
            "parental_lock",
            "ui_parental_locked",
            "channel_lock",
            "channel_lock_validation_timestamp"
    };
}
