package com.evlazo.android.fokusonlibrary.access.model;

/**
 * One event of the device heartbeat, read as an array. An unknown event name is parsed as null
 * and skipped.
 */
public class HttpHeartBeatResponse extends HttpBaseResponse {

    private EventType eventType;

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        ON_CHANNEL_DATA_CHANGED,
        ON_RECORDING_CHANGED,
        ON_FAVOURITE_LIST_CHANGED,
        ON_PROFILE_CHANGED,
        ON_CHANNEL_LOCKS_CHANGED
    }
}
