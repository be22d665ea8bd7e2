package com.evlazo.android.fokusonlibrary.model;

/**
 * Parental lock state of a recording. Stored by name() in the recordings table.
 */
public enum RecordingParentalLock {
    LOCKED,
    UNLOCKED
}
