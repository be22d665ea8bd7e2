package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply of the request router. Status 0 means success; the portal URL is then
 * protocol + fokusonHost + path.
 */
public class HttpRoutingResponse extends HttpBaseResponse {

    private int status;
    private String protocol;
    private String fokusonHost;
    private String path;
    private String errormessage;

    public int getStatus() {
        return status;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getFokusonHost() {
        return fokusonHost;
    }

    public String getPath() {
        return path;
    }

    public String getErrormessage() {
        return errormessage;
    }
}
