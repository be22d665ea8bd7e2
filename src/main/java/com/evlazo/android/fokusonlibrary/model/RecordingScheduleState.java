/*
 * Seven constants, each a distinct outcome, compared by identity or used in a switch.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * Outcome of scheduling a recording.
 */
public enum RecordingScheduleState {
    SUCCESS,
    UNKNOWN,
    CHANNEL_NOT_RECORDABLE,
    PROGRAM_NOT_RECORDABLE,
    PROGRAM_NOT_ON_CHANNEL,
    PROGRAM_NOT_FOUND,
    CHANNEL_NOT_FOUND
}
