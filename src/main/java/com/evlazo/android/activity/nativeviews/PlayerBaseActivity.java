package com.evlazo.android.activity.nativeviews;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.service.AnalyticsImpl;

// Player base activity
public abstract class PlayerBaseActivity extends AppCompatActivity
{
    // Analytics
    protected Analytics mAnalytics;

    /**
     * Milliseconds the menu stays up after showMenu, or after the player's controls are used.
     */
    protected static final long MENU_VISIBILITY_DELAY = 5000;
    protected Handler mMenuHandler;
    protected Runnable mMenuRunnable;
    protected boolean mMenuVisible = false;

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

    /**
     * The player's own controls, shown and hidden together with the action bar.
     */
    protected abstract View getMenuControls();

    /**
     * Method to show custom menu
     */
    @TargetApi(19)
    public void showMenu()
    {
        /* Update flag */
        mMenuVisible = true;

        /* Remove handler */
        mMenuHandler.removeCallbacks(mMenuRunnable);

        /*Declare and schedule hide menu */
        mMenuRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                /*Hide menu */
                hideMenu();

            }
        };

        /* Post runnable */
        mMenuHandler.postDelayed(
                mMenuRunnable, MENU_VISIBILITY_DELAY
        );

        /*Show actionbar */
        getSupportActionBar().show();

        /* Setup immersive mode */
        if (
                Build.VERSION.SDK_INT >= 19
                        &&
                        getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape on API 19+ content is laid out behind the bars, but the bars stay
            // visible while the menu is shown.
            getWindow().getDecorView().setSystemUiVisibility
                    (
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );

        } else
        {
            // Other cases use the window fullscreen flag and clear the system UI flags, which
            // shows the navigation bar.
            getWindow().
                    setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );

            getWindow().getDecorView().
                    setSystemUiVisibility(0);
        }

        /* Show the player's own controls */
        getMenuControls().setVisibility(View.VISIBLE);
    }

    /**
     * Method to hide custom menu
     */
    @TargetApi(19)
    public void hideMenu()
    {
        /* Hide actionbar */
        getSupportActionBar().hide();

        /*Setup immersive mode */
        if (Build.VERSION.SDK_INT >= 19
                && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Hides the status and navigation bars. Without IMMERSIVE the first touch would clear
            // HIDE_NAVIGATION and be consumed, so container taps would not reach onClick.
            getWindow().getDecorView().setSystemUiVisibility
                    (
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
        } else
        {
            getWindow().
                    setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );

            // Low profile only dims the bars instead of hiding them.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        }

        /* Remove runnable */
        mMenuHandler.removeCallbacks(mMenuRunnable);

        /* Update flag */
        mMenuVisible = false;

        /* Hide the player's own controls */
        getMenuControls().setVisibility(View.GONE);

    }
}
