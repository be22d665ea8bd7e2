package com.evlazo.android.fokusonlibrary.access.model;

/**
 * The heartbeat pull interval property, in milliseconds.
 */
public class HttpHeartBeatIntervalResponse extends HttpBaseResponse {

    private long value;

    public long getValue() {
        return value;
    }
}
