package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Programs of one EPG station for a range of hours (GET, nothing sent). The values are local state
 * that the success listener needs to store the programs.
 */
public class HttpStationRequest extends HttpBaseRequest {

    private long epgStationId;
    private long channelId;
    private long updateTimestamp;

    /**
     * End of the requested range, in hours since the epoch.
     */
    private long unixTimeEndTime;
    private int programLimit;

    public long getEpgStationId() {
        return epgStationId;
    }

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getUnixTimeEndTime() {
        return unixTimeEndTime;
    }

    public void setUnixTimeEndTime(long unixTimeEndTime) {
        this.unixTimeEndTime = unixTimeEndTime;
    }

    public int getProgramLimit() {
        return programLimit;
    }

    public void setProgramLimit(int programLimit) {
        this.programLimit = programLimit;
    }
}
