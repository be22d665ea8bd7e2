package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the playback info (stream URLs) of a channel. Only the URL is used.
 */
public class HttpPlaybackInfoChannelRequest extends HttpBaseRequest {
}
