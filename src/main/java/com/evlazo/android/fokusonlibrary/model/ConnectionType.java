package com.evlazo.android.fokusonlibrary.model;

/**
 * Type of the active network connection. name() is passed to the widget portal.
 */
public enum ConnectionType {
    NONE,
    WIFI,
    ETHERNET,
    CELLULAR
}
