package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.google.gson.annotations.Expose;

/**
 * Schedules a network recording (POST). The body holds only the @Expose fields:
 * {"channelId":..,"programId":"<station id>"}. Channel and program are only carried along to the
 * listeners.
 */
public class HttpRecordingScheduleRequest extends HttpBaseRequest {

    @Expose
    private long channelId;

    /**
     * The station id of the program to record.
     */
    @Expose
    private String programId;

    private Channel channel;
    private Program program;

    public HttpRecordingScheduleRequest(long channelId, String stationId) {
        this.channelId = channelId;
        this.programId = stationId;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }
}
