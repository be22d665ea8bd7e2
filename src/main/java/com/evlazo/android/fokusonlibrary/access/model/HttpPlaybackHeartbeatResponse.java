package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to a playback lease refresh or release. Only the headers are read
 * (X-Playback-Lease-Lifetime).
 */
public class HttpPlaybackHeartbeatResponse extends HttpBaseResponse {
}
