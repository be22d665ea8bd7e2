package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the device heartbeat events. Only the URL is used.
 */
public class HttpHeartBeatRequest extends HttpBaseRequest {
}
