package com.evlazo.android.fokusonlibrary.model;

/**
 * How the UI is rendered. Stored by name() in the setting table.
 */
public enum RenderingMethod {
    AUTOMATIC,
    AUTOMATIC_APILEVEL21,
    NATIVE,
    HYBRID,
    HYBRID_FULL,
    HYBRID_FULL_APILEVEL21,
    HYBRID_FULL_TEST
}
