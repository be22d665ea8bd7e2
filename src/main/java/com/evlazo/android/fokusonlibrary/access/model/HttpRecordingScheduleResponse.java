package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to a recording schedule. Only the headers are read: the last path segment of Location is
 * the new customer recording id.
 */
public class HttpRecordingScheduleResponse extends HttpBaseResponse {
}
