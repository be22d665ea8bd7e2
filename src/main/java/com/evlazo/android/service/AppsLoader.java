/*
 * Declares no fields or methods, so its instances carry no state or behavior.
 */
package com.evlazo.android.service;

public class AppsLoader {

}
