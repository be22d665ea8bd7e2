package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Reply to the forgot-password call. Its content is not read.
 */
public class HttpForgotPasswordResponse extends HttpBaseResponse {
}
