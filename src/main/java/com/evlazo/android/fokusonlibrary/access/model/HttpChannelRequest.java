package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the subscribed channels; the parameters travel in the query string. Only the URL is used.
 */
public class HttpChannelRequest extends HttpBaseRequest {
}
