/*
 * Holds the one system setting the request asks for; Gson fills the field from the JSON key of the
 * same dotted name.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

/**
 * System settings asked for by HttpPropertySystemRequest.
 */
public class HttpPropertySystemResponse extends HttpBaseResponse {

    /**
     * A missing key leaves the value false.
     */
    @SerializedName("customer.can.overwrite.parental.lock")
    private boolean customerCanOverwriteParentalLock;

    public boolean isCustomerCanOverwriteParentalLock() {
        return customerCanOverwriteParentalLock;
    }
}
