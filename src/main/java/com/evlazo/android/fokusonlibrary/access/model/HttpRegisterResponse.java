package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to the device registration: the device id and access key used for Basic auth from then
 * on, and the MAC the server knows the device by.
 */
public class HttpRegisterResponse extends HttpBaseResponse {

    private long id;
    private String accessKey;
    private String mac;

    public long getId() {
        return id;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getMac() {
        return mac;
    }
}
