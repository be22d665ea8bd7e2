package com.evlazo.android.fokusonlibrary.access.model;

/**
 * PUT (lease refresh) or DELETE (lease release) of a playback lease; nothing is sent in the body.
 * Only the URL is used.
 */
public class HttpPlaybackHeartbeatRequest extends HttpBaseRequest {
}
