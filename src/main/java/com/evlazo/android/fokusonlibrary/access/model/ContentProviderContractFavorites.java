package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the favorites table. The sort column is spelled sort_oder in the
 * table.
 */
public class ContentProviderContractFavorites {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/favorites");

    public static final String[] PROJECTION = {
            "_id",
            "favorite_id",
            "name",
            "selected",
            "sort_oder",
            "channel_type",
            "update_timestamp"
    };
}
