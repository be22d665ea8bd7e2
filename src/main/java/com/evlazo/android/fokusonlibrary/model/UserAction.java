package com.evlazo.android.fokusonlibrary.model;

/**
 * Actions the user has to take after a failed login.
 */
public enum UserAction {
    LOGIN_REQUIRED,
    TOO_MANY_REGISTRED_DEVICES
}
