/*
 * Stand-in for the outside crash-reporting library com.splunk.mint, written for this project.
 * It has only the static members the project calls; it records and sends nothing.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private Mint() {
    }

    /**
     * Starts a session.
     *
     * @param context a Context (an Activity or the Application)
     * @param apiKey the reporting API key
     */
    public static synchronized void initAndStartSession(Context context, String apiKey) {
    }

    /**
     * Ends the session started by initAndStartSession.
     *
     * @param context a Context (an Activity or the Application)
     */
    public static synchronized void closeSession(Context context) {
    }
}
