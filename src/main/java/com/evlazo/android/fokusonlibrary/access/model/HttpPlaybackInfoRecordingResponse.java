package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Playback info of a recording, read as an array of which the first element is used. The lease
 * lifetime comes with it in the X-Playback-Lease-Lifetime header.
 */
public class HttpPlaybackInfoRecordingResponse extends HttpBaseResponse {

    private String url;
    private Format format;
    private String asset;

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }

    public String getAsset() {
        return asset;
    }

    public static class Format {

        private String name;

        public String getName() {
            return name;
        }
    }
}
