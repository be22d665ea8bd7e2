/*
 * Converts product subscription responses into Product objects and moves Products to and from rows
 * of a products table. Responses are mapped by HttpProductSubscriptionResponseToProductList,
 * stored with productToContentValues and read back by cursorToProduct, which also reads the _id
 * that the writer never sets. Column names are mixed-case strings repeated in both directions, so
 * a rename must change both methods.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProductTransformer {

    private static final String TAG = ProductTransformer.class.getSimpleName();

    /**
     * The start time is stored as the epoch-millisecond long held by the Product, not as a date
     * string.
     */
    public ContentValues productToContentValues(Product product) {
        ContentValues cv = new ContentValues();
        cv.put("count", product.getCount());
        cv.put("operatorRef", product.getOperatorRef());
        cv.put("productoperatorRef", product.getProductOperatorRef());
        cv.put("productproductType", product.getProductProductType());
        cv.put("starttime", product.getStartTime());
        cv.put("variantName", product.getVariantName());
        cv.put("variantRef", product.getVariantRef());

        return cv;
    }

    /**
     * The cursor must be on a row and contain every column named here, including _id.
     */
    public Product cursorToProduct(Cursor cursor) {
        Product product = new Product();
        product.setCount(cursor.getLong(cursor.getColumnIndex("count")));
        product.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        product.setOperatorRef(cursor.getString(cursor.getColumnIndex("operatorRef")));
        product.setProductOperatorRef(cursor.getString(cursor.getColumnIndex("productoperatorRef")));
        product.setProductProductType(cursor.getString(cursor.getColumnIndex("productproductType")));
        product.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
        product.setVariantName(cursor.getString(cursor.getColumnIndex("variantName")));
        product.setVariantRef(cursor.getString(cursor.getColumnIndex("variantRef")));

        return product;
    }

    public List<Product> HttpProductSubscriptionResponseToProductList(HttpProductSubscriptionResponse[] httpProductSubscriptionResponseList) {
        List<Product> productList = new ArrayList<>();

        // The response array must be non-null, and each response's getProduct() must be non-null.
        for (HttpProductSubscriptionResponse httpProductSubscriptionResponse: httpProductSubscriptionResponseList) {
            Product product = new Product();
            try {
                product.setCount(httpProductSubscriptionResponse.getCount());

                if (httpProductSubscriptionResponse.getOperatorRef() == null) {
                    // A missing operator reference becomes an empty string, so this path never
                    // writes a null operatorRef.
                    product.setOperatorRef("");
                } else {
                    product.setOperatorRef(httpProductSubscriptionResponse.getOperatorRef());
                }

                product.setProductOperatorRef(httpProductSubscriptionResponse.getProduct().getOperatorRef());
                product.setProductProductType(httpProductSubscriptionResponse.getProduct().getProductType());

                if (httpProductSubscriptionResponse.getStartTime() != null) {
                    product.setStartTime(Util.parseDateTime(httpProductSubscriptionResponse.getStartTime()));
                } else {
                    // A missing start time is stored as 0, the epoch itself, rather than being
                    // treated as an error.
                    product.setStartTime(0l);
                }

                product.setVariantName(httpProductSubscriptionResponse.getVariantName());
                product.setVariantRef(httpProductSubscriptionResponse.getVariantRef());

                // Adding comes last in the try, so a start time that fails to parse drops that
                // product from the list and the loop moves on. Only ParseException is caught here.
                productList.add(product);
            } catch (ParseException e) {
                Log.e(TAG, "Could not parse date: " + httpProductSubscriptionResponse.getStartTime(), e);
            }
        }

        return productList;
    }

}
