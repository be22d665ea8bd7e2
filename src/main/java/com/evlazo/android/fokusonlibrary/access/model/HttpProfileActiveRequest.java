package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the active profile. Only the URL is used.
 */
public class HttpProfileActiveRequest extends HttpBaseRequest {
}
