/*
 * Stores products in a content provider table through ProductTransformer and reads them all back
 * into a list. It also fetches the active user's product subscriptions from the portal with a
 * Volley GET. equalProductLists compares two lists as multisets, ignoring order but counting
 * duplicates.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProducts;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductService extends BaseService {

    private Context mContext;

    public ProductService(Context context) {
        this.mContext = context;
    }

    public long insertProduct(Product product) {
        ProductTransformer productsTransformer = new ProductTransformer();
        ContentValues cv = productsTransformer.productToContentValues(product);
        Uri uri = mContext.getContentResolver().insert(ContentProviderContractProducts.CONTENT_URI, cv);
        // Returns the new row id taken from the last path segment of the inserted Uri. A
        // non-numeric segment makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(uri.getLastPathSegment());
    }

    /**
     * Matches the row by _id, so the product must carry an id from insertProduct or getProducts.
     * Returns the number of rows changed, which is 0 if that id is absent.
     */
    public int updateProduct(Product product) {
        ProductTransformer productsTransformer = new ProductTransformer();
        ContentValues cv = productsTransformer.productToContentValues(product);

        String selection = "_id=?";
        String[] selectionArgs = new String[] { "" + product.getId() };
        return mContext.getContentResolver().update(ContentProviderContractProducts.CONTENT_URI, cv, selection, selectionArgs);
    }

    public int deleteAllProducts() {
        return mContext.getContentResolver().delete(ContentProviderContractProducts.CONTENT_URI, null, null);
    }

    /**
     * No selection or sort is given, so every row is mapped in the provider's default order. An
     * empty table yields an empty list.
     */
    public List<Product> getProducts() {
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor c = mContext.getContentResolver().query(
                ContentProviderContractProducts.CONTENT_URI,
                ContentProviderContractProducts.PROJECTION,
                selection,
                selectionArgs,
                sortOrder);

        ProductTransformer productsTransformer = new ProductTransformer();
        ArrayList<Product> products = new ArrayList<>();
        while (c.moveToNext()) {
            Product product = productsTransformer.cursorToProduct(c);
            products.add(product);
        }
        c.close();
        return products;
    }

    public void loadProductSubscriptions(GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> listener, Response.ErrorListener errorListener) {

        HttpProductSubscriptionRequest httpProductSubscriptionRequest = new HttpProductSubscriptionRequest();

        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();
        // Sends a GET to /auth/rs/customer/productSubscriptions as the active user, with
        // productType empty and includeInactive false. The listener gets an array of
        // HttpProductSubscriptionResponse, and nothing is stored here.
        String url = setting.getPortalClientUrl() + "/auth/rs/customer/productSubscriptions";

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HashMap<String, String> params = new HashMap<>();
        params.put("productType", "");
        params.put("includeInactive", "false");

        httpProductSubscriptionRequest.setUrl(url);

        GsonRequest<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> r = new GsonRequest<>(
                Request.Method.GET,
                httpProductSubscriptionRequest,
                HttpProductSubscriptionResponse[].class,
                listener,
                errorListener,
                params, user);

        RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

        rq.add(r);
    }

    public boolean equalProductLists(List<Product> one, List<Product> two){
        boolean rc = true;
        // The same list object, or two nulls, count as equal; one null and one non-null do not.
        if (one == two)
            rc = true;
        else if (one == null || two == null)
            rc = false;
        else {
            // The size check is what lets the removal loop prove equality. With one as [a] and two
            // as [a, b], removing a and b from a copy of one leaves it empty, yet the lists
            // differ.
            if (one.size() != two.size()) {
                rc = false;
            }
            else {
                // Equality relies on Product.equals and ignores order. Each element of two takes
                // away one match from one, so duplicates count: [a, a] and [a, b] differ.
                List<Product> modOne = new ArrayList<>(one);
                for (Product product : two) {
                    modOne.remove(product);
                }
                // Anything left in the copy had no partner in two. For one as [a, b] and two as
                // [a, a], the second remove of a finds nothing, so the copy ends as [b].
                if (modOne.size() > 0) {
                    rc = false;
                }
            }
        }
        return rc;
    }
}
