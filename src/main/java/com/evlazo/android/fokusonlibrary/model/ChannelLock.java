package com.evlazo.android.fokusonlibrary.model;

/**
 * Parental lock state of a channel. Stored by name() in the channels table.
 */
public enum ChannelLock {
    LOCKED,
    UNLOCKED,
    UNDEFINED
}
