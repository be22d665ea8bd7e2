/*
 * Declares an empty service class with no fields or methods.
 */
package com.evlazo.android.fokusonlibrary.service;

public class AppService {

}
