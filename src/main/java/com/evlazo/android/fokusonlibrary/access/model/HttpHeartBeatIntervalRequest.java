package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the heartbeat pull interval property. Only the URL is used.
 */
public class HttpHeartBeatIntervalRequest extends HttpBaseRequest {
}
