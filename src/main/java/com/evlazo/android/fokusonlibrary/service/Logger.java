/*
 * Every logging method ignores its arguments and returns without output, and neither LOG nor TAG
 * is read.
 */
package com.evlazo.android.fokusonlibrary.service;

public class Logger {
    private static final boolean LOG = false;
    private static final String TAG = Logger.class.getSimpleName();

    public static void i(String tag, String string) {
    }

    public static void e(String tag, String string) {
    }

    public static void d(String tag, String string) {
    }

    public static void v(String tag, String string) {
    }

    public static void w(String tag, String string) {
    }
}
