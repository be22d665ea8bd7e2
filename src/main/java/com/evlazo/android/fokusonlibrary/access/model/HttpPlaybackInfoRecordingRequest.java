package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the playback info of a recording. Only the URL is used.
 */
public class HttpPlaybackInfoRecordingRequest extends HttpBaseRequest {
}
