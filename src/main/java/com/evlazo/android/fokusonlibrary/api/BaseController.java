package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

/**
 * Superclass of the controllers. It holds one context for the whole process, shared by all
 * controllers; every getInstance call replaces it.
 */
public abstract class BaseController {

    /**
     * Read from worker threads too, hence volatile.
     */
    private static volatile Context sContext;

    protected BaseController() {
    }

    /**
     * Stores the application context of the given context, so that receivers registered on it
     * outlive the calling Activity and no Activity is kept alive. If the context has no
     * application context, it is stored as given.
     */
    protected static void setContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            sContext = context.getApplicationContext();
        } else {
            sContext = context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
