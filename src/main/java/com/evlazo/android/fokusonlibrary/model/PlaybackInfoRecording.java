package com.evlazo.android.fokusonlibrary.model;

/**
 * Playback information of a recording: the stream URL, its format name and the asset.
 */
public class PlaybackInfoRecording {

    private String url;
    private String format;
    private String asset;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }
}
