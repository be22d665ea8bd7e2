/*
 * Plain mutable holder for the playback data of one channel. The setters store values as given,
 * with no checks.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Date;

/**
 * Playback information of a live channel: the stream to play and the programs now and next.
 */
public class PlaybackInfoChannel {

    /**
     * Null until setStreamUrl is called.
     */
    private String streamUrl;
    private long channelId;
    private String currentProgramId;
    private String nextProgramId;
    private String stationId;
    /**
     * The Date passed in is kept as is, not copied, so later changes to that Date object also show
     * here.
     */
    private Date requestTime;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setCurrentProgramId(String currentProgramId) {
        this.currentProgramId = currentProgramId;
    }

    public void setNextProgramId(String nextProgramId) {
        this.nextProgramId = nextProgramId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }
}
