package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the customer's recordings. Only the URL is used.
 */
public class HttpRecordingRequest extends HttpBaseRequest {
}
