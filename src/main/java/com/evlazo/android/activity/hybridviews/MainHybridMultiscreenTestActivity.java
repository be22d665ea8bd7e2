/*
 * Empty subclass of the multiscreen base activity, so every behaviour comes from the parent.
 */
package com.evlazo.android.activity.hybridviews;

public class MainHybridMultiscreenTestActivity extends AbstractMultiscreenActivity {

}
