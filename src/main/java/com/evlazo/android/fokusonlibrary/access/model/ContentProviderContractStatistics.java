/*
 * Holds the content URI and column list for querying statistics rows through
 * FokusOnContentProvider.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the statistics table.
 */
public class ContentProviderContractStatistics {

    /**
     * Provider AUTHORITY plus the statistics path.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/statistics");

    /**
     * Query projection. The cursor returns these nine columns in this order.
     */
    public static final String[] PROJECTION = {
            "_id",
            "ref",
            "name",
            "type",
            "time",
            "duration",
            "extra",
            "allow_submission",
            "update_timestamp"
    };
}
