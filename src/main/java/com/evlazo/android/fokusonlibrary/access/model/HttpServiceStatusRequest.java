package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the customer's service status. The network type (a ConnectivityManager TYPE_ value) is
 * only carried along to the listeners.
 */
public class HttpServiceStatusRequest extends HttpBaseRequest {

    private int networkInfoType;

    public int getNetworkInfoType() {
        return networkInfoType;
    }

    public void setNetworkInfoType(int networkInfoType) {
        this.networkInfoType = networkInfoType;
    }
}
