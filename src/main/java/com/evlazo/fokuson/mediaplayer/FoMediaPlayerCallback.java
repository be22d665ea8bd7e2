package com.evlazo.fokuson.mediaplayer;

import java.util.List;

/**
 * Class: FoMediaPlayerCallback
 */
public interface FoMediaPlayerCallback {
    /**
     * Callback from VisualOn when playback completes
     */
    void onCompletion();

    /**
     * Callback containing debugging information
     *
     * @param foInternalCallback Callback message
     */
    void onDebug(String foInternalCallback);

    /**
     * Callback playback paused
     */
    void onPlaybackPaused();

    /**
     * Callback playback started
     */
    void onPlaybackStarted();

    /**
     * Callback playback is stopped or completed
     */
    void onPlaybackStopped();

    /**
     * Callback from VisiualOn when started to buffer (keep track of buffering with this method)
     *
     * @param percent Buffer percent
     */
    void onPlayerBuffering(int percent);

    /**
     * Callback from VisiualOn when finished buffering (keep track of buffering with this method)
     */
    void onPlayerBufferingEnded();

    /**
     * Callback from VisiualOn when error has occurred
     *
     * @param errorCode           Error code
     * @param foInternalCallback Internal callback content
     */
    void onPlayerError(FoMediaPlayerError errorCode, String foInternalCallback);

    /**
     * Callback in the case the player has been successfully initialized
     */
    void onPlayerInitialized();

    /**
     * Callback from VisiualOn when stream has been opened
     */
    void onStreamOpened();

    /**
     * Callback with available subtiles found in Hls manifest
     *
     * @param foMediaPlayerSubtitles List of subtitles
     * @param defaultIndex           Default selected index
     */
    void onSubtitlesUpdated(final List<FoMediaPlayerSubtitle> foMediaPlayerSubtitles, int defaultIndex );
}
