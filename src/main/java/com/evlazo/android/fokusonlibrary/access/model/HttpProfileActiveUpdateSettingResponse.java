package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to a profile setting update. Its content is not read.
 */
public class HttpProfileActiveUpdateSettingResponse extends HttpBaseResponse {
}
