package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the channels of each favorite list. The provider queries the
 * favoritelists table joined with favorites, and _id, favorite_id and update_timestamp exist in
 * both tables, so every column is qualified with favoritelists.
 */
public class ContentProviderContractFavoriteChannels {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/favoritechannels");

    public static final String[] PROJECTION = {
            "favoritelists._id",
            "favoritelists.channel_id",
            "favoritelists.sort_order",
            "favoritelists.favorite_id",
            "favoritelists.update_timestamp"
    };
}
