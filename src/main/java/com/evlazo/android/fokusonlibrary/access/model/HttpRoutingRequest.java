package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the request router, which tells where the portal lives. Only the URL is used.
 */
public class HttpRoutingRequest extends HttpBaseRequest {
}
