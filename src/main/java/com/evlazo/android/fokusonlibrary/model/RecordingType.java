package com.evlazo.android.fokusonlibrary.model;

/**
 * Type of a recording. Stored by name() in the recordings table.
 */
public enum RecordingType {
    NETWORK_PVR
}
