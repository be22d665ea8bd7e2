package com.evlazo.fokuson.mediaplayer;

/**
 * Class: FoMediaPlayerError
 * <p/>
 * List of media player errors
 *
 *
 */
public enum FoMediaPlayerError {
    // VisualOn errors
    INITIALIZING_FAILED,
    INTERNAL,
    IO_EXCEPTION,
    TIMEOUT_EXCEPTION,
    STREAMING_FORMAT_ERROR,
    // Library related
    MISSING_PLAYER_SUPPORT,
    /**
     * Ordinals follow declaration order, so inserting a constant renumbers every one after it.
     */
    UNKNOWN,
    ENCRYPTION_ERROR,
    ENCRYPTION_ERROR_IO_EXCEPTION
}
