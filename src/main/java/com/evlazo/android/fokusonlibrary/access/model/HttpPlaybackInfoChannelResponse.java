/*
 * Gson parses the channel playback info into this object and its two nested types. Fields left out
 * of the JSON stay 0 or null.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Playback info of a channel. The lease lifetime comes with it in the X-Playback-Lease-Lifetime
 * header.
 */
public class HttpPlaybackInfoChannelResponse extends HttpBaseResponse {

    private long channelId;

    /**
     * Date text, parsed with Util.parseDateTime.
     */
    private String requestTime;
    private NowNext nowNext;
    /**
     * One entry per offered stream. This is null, not an empty array, when the reply has no
     * streams key.
     */
    private Streams[] streams;

    public long getChannelId() {
        return channelId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public NowNext getNowNext() {
        return nowNext;
    }

    public Streams[] getStreams() {
        return streams;
    }

    /**
     * Program ids are kept as text. stationId is also text here, while the channel list reports
     * epgStationId as a number.
     */
    public static class NowNext {

        private String currentProgramId;
        private String nextProgramId;
        private String stationId;

        public String getCurrentProgramId() {
            return currentProgramId;
        }

        public String getNextProgramId() {
            return nextProgramId;
        }

        public String getStationId() {
            return stationId;
        }
    }

    public static class Streams {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
