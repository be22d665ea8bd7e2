package com.evlazo.fokuson.mediaplayer;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

/**
 * Class: FoMediaPlayer
 * <p/>
 * Interface for Fo Media Player
 *
 *
 */

public interface FoMediaPlayer {
    /**
     * Register Fo Media Player Callback Listener
     *
     * @param foMediaPlayerCallback Reference to callback for receiving player information
     */
    void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerCallback);

    /**
     * Unregister Fo Media Player Callback Listener
     */
    void unregisterFoMediaPlayerCallbackListener();

    /**
     * Set the streaming profile used for DSA streaming
     *
     * @param streamingProfile Streaming profile
     */
    void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile);

    /**
     * Get the streaming profile used for DSA streaming
     *
     * @return Streaming profile
     */
    FoMediaPlayerStreamingProfile getStreamingProfile();

    /**
     * Get version number of media player
     *
     * @return Return version number of media player
     */
    String getPlayerVersion();

    /**
     * Get playet properties in one string
     *
     * @return Player properties in one string
     */
    String getFoPlayerVersion();

    /**
     * Enable or disable debugging. If enabled then the onDebug callback method shold be called
     *
     * @param enable true - enable
     *               false - disable
     */
    void debug(boolean enable);

    /**
     * Get unique player id
     *
     * @param context Reference to access global information
     * @return Unique player id if DRM id else empty string
     */
    String getDrmUniqueIdentifier(Context context);

    /**
     * Set TV format index
     *
     * @param tvFormat Index of TV format
     */
    void setTvFormat(FoMediaPlayerTVFormat tvFormat);

    /**
     * Tells us if player initialized
     *
     * @return true if initialized else false
     */
    boolean isPlayerInitialized();

    /**
     * Start playback
     *
     * @param foMediaPlayerFile
     */
    void play(int foMediaPlayerFile);

    /**
     * Start playback from path in URL format
     *
     * @param foMediaPlayerUrl Path URL
     */
    void play(String foMediaPlayerUrl);

    /**
     * Pause playback
     *
     * @return True if paused else False
     */
    boolean pause();

    /**
     * Stop playback. Player needs to be re-initialized if after calling this method.
     */
    void stop();

    /**
     * Fullscreen mode
     */
    void fullscreen();

    /**
     * Check for timeshift capabilities from backend
     *
     * @return True - if timeshift is supported else false
     */
    boolean isTimeshiftSupported();

    /**
     * Suspend playback.
     */
    void suspendPlayback();

    /**
     * Continue playback.
     */
    void continuePlayback();

    /**
     * Resume playback
     */
    void resume();

    /**
     * Get current media player duration
     *
     * @return Media player current duration
     */
    long getDuration();

    /**
     * Get current media player position
     *
     * @return Media player current position
     */
    long getPosition();

    /**
     * Set player position
     *
     * @param position Player position
     */
    void setPosition(long position);

    /**
     * Get available audio tracks
     *
     * @return Available audio tracks. List will be null if not available.
     */
    List<String> getAudioTracks();

    /**
     * Get available subtitles
     *
     * @return Available subtitles. List will be empty if not available.
     */
    List<FoMediaPlayerSubtitle> getSubtitles();

    /**
     * Set subtitle
     *
     * @param foMediaPlayerSubtitle Subtitle FoMediaPlayerSubtitle-object
     * @return True if subtitle is set else false
     */
    boolean setSubtitles(FoMediaPlayerSubtitle foMediaPlayerSubtitle);

    /**
     * Enable of disable subtitle in player
     *
     * @param enable True - enable
     *               False - disable subtitles
     */
    void enableSubtitles(boolean enable);

    /**
     * Set video size
     *
     * @param left   left boarder in pixels
     * @param top    top boarder in pixels
     * @param width  width in pixels
     * @param height height in pixels
     */
    void setVideo(int left, int top, int width, int height);

    /**
     * Returns the current area of the video view as an android Rect with left, top, right and
     * bottom edges. The interface fixes no unit or coordinate space. setVideo's own doc gives its
     * left and top borders and its size in pixels, so check the implementation before comparing the two.
     */
    Rect getVideoViewSize();

    /**
     * Reports whether playback is running right now. This is a separate state from
     * isPlayerInitialized: per its doc, a stopped player must be re-initialized before it plays
     * again, and pause() returns whether pausing took effect.
     */
    boolean isPlaying();

}
