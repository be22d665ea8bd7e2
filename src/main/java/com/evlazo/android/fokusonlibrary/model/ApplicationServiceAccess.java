package com.evlazo.android.fokusonlibrary.model;

/**
 * Warnings about access to the service.
 */
public enum ApplicationServiceAccess {
    OKKO_WARNING,
    MOBILE_NETWORK_WARNING
}
