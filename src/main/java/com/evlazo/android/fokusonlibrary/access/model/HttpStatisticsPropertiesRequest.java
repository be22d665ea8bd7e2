package com.evlazo.android.fokusonlibrary.access.model;

/**
 * GET of the statistics properties. Only the URL is used.
 */
public class HttpStatisticsPropertiesRequest extends HttpBaseRequest {
}
