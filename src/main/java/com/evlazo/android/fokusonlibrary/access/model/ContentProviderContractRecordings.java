package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the recordings. The provider joins recordings with channels, and
 * _id, channel_id, update_timestamp and ui_parental_locked exist in both tables. Those four are
 * qualified with the recordings table so the cursor reads them from recordings, under their plain
 * names.
 */
public class ContentProviderContractRecordings {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/recordings");

    public static final String[] PROJECTION = {
            "recordings._id",
            "recordings.channel_id",
            "recordings.update_timestamp",
            "recordings.ui_parental_locked",
            "duration_seconds",
            "end_time",
            "finish_late_seconds",
            "playable_from",
            "program_id",
            "recording_id",
            "recording_type",
            "start_early_seconds",
            "start_time",
            "title",
            "long_text",
            "customer_recording_id",
            "minimum_age",
            "recording_parental_locked",
            "status"
    };
}
