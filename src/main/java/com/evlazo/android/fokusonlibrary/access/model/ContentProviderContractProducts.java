/*
 * Holds the content URI and column list for querying product rows through FokusOnContentProvider.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Content URI and projection of the products table.
 */
public class ContentProviderContractProducts {

    /**
     * Provider AUTHORITY plus the products path.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/products");

    /**
     * Query projection. productoperatorRef and productproductType are single column names, not
     * table-qualified ones.
     */
    public static final String[] PROJECTION = {
            "_id",
            "count",
            "operatorRef",
            "productoperatorRef",
            "productproductType",
            "starttime",
            "variantName",
            "variantRef"
    };
}
