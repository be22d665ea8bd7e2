package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to a recording delete. Its content is not read (an empty body parses as an empty object).
 */
public class HttpRecordingDeleteResponse extends HttpBaseResponse {
}
