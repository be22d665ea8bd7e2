package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Base of every request object given to GsonRequest. GsonRequest takes the URL from here, and the
 * success and error listeners get the same object back with whatever the caller stored on it.
 * The url is transient, so it never ends up in a body that is built by serializing the request
 * with Gson.
 */
public abstract class HttpBaseRequest {

    private transient String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
