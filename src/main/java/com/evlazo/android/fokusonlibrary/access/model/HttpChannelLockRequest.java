package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.google.gson.annotations.Expose;

/**
 * Used for reading all channel locks (GET, nothing sent) and for setting the lock of one channel
 * (POST). The POST body holds only the @Expose fields: {"channelId":..,"locked":..}. The channel
 * and the player version are only carried along to the success listener.
 */
public class HttpChannelLockRequest extends HttpBaseRequest {

    @Expose
    private long channelId;

    @Expose
    private boolean locked;

    private Channel channel;

    /**
     * The player version string, passed on to the next load step.
     */
    private String foPlayerVersion;

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getFoPlayerVersion() {
        return foPlayerVersion;
    }

    public void setFoPlayerVersion(String foPlayerVersion) {
        this.foPlayerVersion = foPlayerVersion;
    }
}
