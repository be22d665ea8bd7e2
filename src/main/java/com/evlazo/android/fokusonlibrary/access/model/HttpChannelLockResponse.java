package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Lock state of one channel. Read as an array from the GET; the reply to the POST is not read.
 */
public class HttpChannelLockResponse extends HttpBaseResponse {

    private long channelId;
    private boolean locked;

    public long getChannelId() {
        return channelId;
    }

    public boolean isLocked() {
        return locked;
    }
}
