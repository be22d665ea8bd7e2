package com.evlazo.android.activity.nativeviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.service.AnalyticsImpl;

// Player base activity
public abstract class PlayerBaseActivity extends AppCompatActivity
{
    // Analytics
    protected Analytics mAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics
        mAnalytics = new AnalyticsImpl();
        // Analytics is created in onCreate because onStart, onStop and onDestroy all call it and
        // would fail if it were missing.
        mAnalytics.onActivityCreate(this, getString(R.string.analytics_api_key), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Analytics
        mAnalytics.onActivityDestroy(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Analytics
        mAnalytics.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        //Analytics
        mAnalytics.onActivityStop(this);
    }

}
