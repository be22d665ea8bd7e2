package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to the device update. Its content is not read.
 */
public class HttpUpdateDeviceResponse extends HttpBaseResponse {
}
