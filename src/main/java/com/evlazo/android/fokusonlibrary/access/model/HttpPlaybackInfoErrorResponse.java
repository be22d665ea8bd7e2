package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Body of a 400 reply to a channel playback info request, parsed with plain Gson. The error key
 * tells which lease limit was hit and the elements give the limits.
 */
public class HttpPlaybackInfoErrorResponse {

    private String errorKey;
    private Elements elements;

    public String getErrorKey() {
        return errorKey;
    }

    public Elements getElements() {
        return elements;
    }

    public static class Elements {

        private int maxChannelConcurrentStreams;
        private int maxConcurrentStreams;
        private int maxDevices;

        public int getMaxChannelConcurrentStreams() {
            return maxChannelConcurrentStreams;
        }

        public int getMaxConcurrentStreams() {
            return maxConcurrentStreams;
        }

        public int getMaxDevices() {
            return maxDevices;
        }
    }
}
