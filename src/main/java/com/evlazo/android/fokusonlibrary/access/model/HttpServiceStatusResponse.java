package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Service status of the customer; "ok" (any case) means access is granted.
 */
public class HttpServiceStatusResponse extends HttpBaseResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
