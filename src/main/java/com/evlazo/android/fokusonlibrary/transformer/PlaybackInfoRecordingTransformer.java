/*
 * Reduces a recording playback response array to one PlaybackInfoRecording holding the asset, the
 * format name and the URL.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;

/**
 * Transform the HTTP playback info responses into a PlaybackInfoRecording model.
 */
public class PlaybackInfoRecordingTransformer {

    /**
     * Uses the first response only; returns null when there is none.
     */
    public PlaybackInfoRecording httpPlaybackInfoResponseToPlaybackInfo(HttpPlaybackInfoRecordingResponse[] httpPlaybackInfoRecordingResponse) {
        PlaybackInfoRecording playbackInfoRecording = new PlaybackInfoRecording();

        if (0 < httpPlaybackInfoRecordingResponse.length) {
            HttpPlaybackInfoRecordingResponse httpPlaybackInfoRecordingResponseElement = httpPlaybackInfoRecordingResponse[0];
            playbackInfoRecording.setAsset(httpPlaybackInfoRecordingResponseElement.getAsset());
            // Only the format's name is kept, so getFormat() must be non-null on the first
            // element. Later elements in the array are never read.
            playbackInfoRecording.setFormat(httpPlaybackInfoRecordingResponseElement.getFormat().getName());
            playbackInfoRecording.setUrl(httpPlaybackInfoRecordingResponseElement.getUrl());
        } else {
            playbackInfoRecording = null;
        }

        return playbackInfoRecording;
    }

}
