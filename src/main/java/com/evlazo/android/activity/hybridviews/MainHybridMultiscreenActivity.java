/*
 * Subclass of the multiscreen base activity that adds only a log tag and inherits everything else.
 */
package com.evlazo.android.activity.hybridviews;

public class MainHybridMultiscreenActivity extends AbstractMultiscreenActivity {
    private static final String TAG = MainHybridMultiscreenActivity.class.getSimpleName();
}
