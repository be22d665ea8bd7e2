package com.evlazo.android.fokusonlibrary.model;

/**
 * Product types of a subscription. name() is compared, ignoring case, with the product type sent
 * by the server.
 */
public enum ProductType {
    NETWORK_RECORDING,
    XOD_SHOP
}
