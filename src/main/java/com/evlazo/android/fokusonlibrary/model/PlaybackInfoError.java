package com.evlazo.android.fokusonlibrary.model;

/**
 * Reasons a channel playback request was refused.
 */
public enum PlaybackInfoError {
    MAX_PLAYBACK_LEASES_EXCEEDED_CHANNEL,
    MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT,
    MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE
}
