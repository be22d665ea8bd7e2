package com.evlazo.android.fokusonlibrary.access.model;

import java.util.Map;

/**
 * Base of the parsed replies. GsonRequest copies the response headers onto the parsed object (or
 * onto each element of a parsed array). The headers are transient, so Gson neither fills nor
 * writes them.
 */
public abstract class HttpBaseResponse {

    private transient Map<String, String> headers;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
