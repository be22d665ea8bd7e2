/*
 * Application subclass whose creation hook only calls the platform default and adds no setup.
 */
package com.evlazo.android;

import android.app.Application;

public class FokusOnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
