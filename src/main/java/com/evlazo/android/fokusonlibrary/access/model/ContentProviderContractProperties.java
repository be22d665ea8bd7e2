package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the system properties, kept in the systemproperties table.
 */
public class ContentProviderContractProperties {

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/properties");

    public static final String[] PROJECTION = {
            "_id",
            "property_key",
            "property_value",
            "sort_order"
    };
}
