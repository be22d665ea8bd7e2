/*
 * Turns a channel playback response into a PlaybackInfoChannel by picking a stream URL, copying
 * the channel and now/next ids, and parsing the request time.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.Date;

/**
 * Transform the HTTP playback info response into a PlaybackInfoChannel model.
 */
public class PlaybackInfoChannelTransformer {

    public PlaybackInfoChannel httpPlaybackInfoChannelResponseToPlaybackInfoChannel (HttpPlaybackInfoChannelResponse httpPlaybackInfoResponse) {
        PlaybackInfoChannel playbackInfo = new PlaybackInfoChannel();

        HttpPlaybackInfoChannelResponse.Streams[] streams = httpPlaybackInfoResponse.getStreams();
        // The first stream with a non-null, non-empty URL wins and the loop stops; if none has
        // one, the stream URL stays unset. The streams array and getNowNext() must both be
        // non-null.
        for (HttpPlaybackInfoChannelResponse.Streams stream : streams) {
            if (stream.getUrl() != null && !stream.getUrl().equals("")) {
                playbackInfo.setStreamUrl(stream.getUrl());
                break;
            }
        }

        playbackInfo.setChannelId(httpPlaybackInfoResponse.getChannelId());
        playbackInfo.setCurrentProgramId(httpPlaybackInfoResponse.getNowNext().getCurrentProgramId());
        playbackInfo.setNextProgramId(httpPlaybackInfoResponse.getNowNext().getNextProgramId());

        try {
            playbackInfo.setRequestTime(new Date(Util.parseDateTime(httpPlaybackInfoResponse.getRequestTime())));
        } catch (ParseException e) {
            // An unparsable request time falls back to the device's current time instead of
            // failing the whole conversion.
            playbackInfo.setRequestTime(new Date());
        }

        playbackInfo.setStationId(httpPlaybackInfoResponse.getNowNext().getStationId());

        return playbackInfo;
    }

}
