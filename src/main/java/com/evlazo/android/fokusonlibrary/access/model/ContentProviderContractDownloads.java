/*
 * Holds the content URI and column list for querying download rows through FokusOnContentProvider.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the downloads table.
 */
public class ContentProviderContractDownloads {

    /**
     * Same form as the other contracts: the provider's AUTHORITY followed by the downloads path.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/downloads");

    /**
     * Query projection. Names are spelled exactly as stored, in camelCase except downloads_id, and
     * the cursor returns them in this order.
     */
    public static final String[] PROJECTION = {
            "_id",
            "assetLocalPath",
            "downloadProgress",
            "downloadStatus",
            "duration",
            "expires",
            "downloads_id",
            "imageId",
            "imageAssetLocalPath",
            "imageUrl",
            "imageAssetUrl",
            "lastPosition",
            "lastViewed",
            "metadata",
            "originUrl",
            "size",
            "title",
            "uuid",
            "type"
    };
}
