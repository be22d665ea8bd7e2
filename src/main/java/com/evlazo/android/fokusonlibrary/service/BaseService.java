package com.evlazo.android.fokusonlibrary.service;

/**
 * Common superclass of the services. It has no state or behaviour of its own.
 */
public abstract class BaseService {

    public BaseService() {
    }
}
