package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to a statistics upload. It is ignored.
 */
public class HttpStatisticsResponse extends HttpBaseResponse {
}
