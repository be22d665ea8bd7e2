/*
 * Base for player screens. It forwards create, start, stop and destroy to an analytics service.
 * Clicks toggle an overlay menu (action bar plus the subclass's controls) that hides itself again
 * after a delay. Changes in application service access are answered with alert dialogs. showMenu
 * and hideMenu share mMenuVisible, mMenuHandler and mMenuRunnable: showMenu cancels any pending
 * hide and schedules a new one, and hideMenu cancels it. mMenuHandler, mUserController and
 * mFoMediaPlayer are not assigned here, and only the player is null-checked, so the other two need
 * values before the menu is used or the fair-warning dialog closes.
 */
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
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.ApplicationServiceAccess;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

// Player base activity
public abstract class PlayerBaseActivity extends AppCompatActivity
        implements View.OnClickListener, ApplicationController.OnApplicationServiceStatusListener,
        AlertDialogFragment.OnAlertDialogListener
{
    /**
     * Both access-warning dialogs are shown under this same fragment tag.
     */
    protected static final String TAG_FRAGMENT_DIALOG_ERROR =
            "TAG_OKKO_SERVICE";

    /**
     * Id handed to the network warning dialog and matched in onAlertDialogClosed to tell that
     * dialog's result apart from others.
     */
    private static final int TAG_DIALOG_FAIR_WARNING = 110;

    // Analytics
    protected Analytics mAnalytics;

    /**
     * May be null; the access-change handler checks it before stopping playback.
     */
    protected FoMediaPlayer mFoMediaPlayer;
    protected UserController mUserController;

    /**
     * Milliseconds the menu stays up after showMenu, or after the player's controls are used.
     */
    protected static final long MENU_VISIBILITY_DELAY = 5000;
    protected Handler mMenuHandler;
    /**
     * Holds the currently scheduled auto-hide task so that a later showMenu or hideMenu can cancel
     * it before posting or hiding.
     */
    protected Runnable mMenuRunnable;
    /**
     * Drives onClick: false means the next click shows the menu, true means it hides it.
     */
    protected boolean mMenuVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics
        mAnalytics = new AnalyticsImpl();
        // The empty string is passed as the final argument to the analytics create call.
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
            // Runs MENU_VISIBILITY_DELAY ms after the latest showMenu, unless hideMenu or another
            // showMenu removed it first.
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
            // Landscape on API 19+ keeps a stable full-screen layout but does not hide the
            // navigation or status bars, so they stay visible while the menu is up.
            getWindow().getDecorView().setSystemUiVisibility
                    (
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );

        } else
        {
            // Outside landscape API 19+, the window stays in full-screen mode and the bars are
            // restored by clearing all visibility flags.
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
            // Adds hide-navigation, fullscreen, low-profile and immersive flags to the layout
            // flags set by showMenu, so the system bars disappear without the content being laid
            // out again.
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

            // On older APIs or in portrait, the bars are only dimmed through low profile, not
            // hidden.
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

    @Override
    public void onClick(View v)
    {
        // Each click flips the menu, and a show also restarts the auto-hide countdown.
        if (!mMenuVisible)
        {
            showMenu();
        } else
        {
            hideMenu();
        }
    }

    /**
     * This method receives application service status callback
     *
     * @param applicationServiceAccess new application service access state
     */
    @Override
    public void onApplicationServiceAccessChanged(
            ApplicationServiceAccess applicationServiceAccess)
    {
        /*Check status code*/
        switch (applicationServiceAccess)
        {
            // Shows a blocking alert and stops the player, but only if one exists and is playing.
            case OKKO_WARNING:
                /*Show error dialog and stop player if playing*/
                /*Show dialog*/
                AlertDialogFragment alertDialogOkko =
                        DialogService
                                .getAlertDialog(
                                        getString(R.string.okko_service_alert_dialog_title),
                                        getString(R.string.okko_service_alert_dialog_text)
                                );

                alertDialogOkko.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

                /* Stop playback if already playing */
                if
                        (
                        mFoMediaPlayer != null &&
                                (
                                        mFoMediaPlayer.isPlaying()))
                {
                    mFoMediaPlayer.stop();
                }

                break;
            // This dialog carries a "do not show again" checkbox; its result comes back through
            // onAlertDialogClosed with TAG_DIALOG_FAIR_WARNING as the id.
            case MOBILE_NETWORK_WARNING:
                /*Show dialog with option*/
                AlertDialogFragment alertDialogNetworkWarning =
                        DialogService
                                .getAlertDialogWithCheckbox(
                                        getString(R.string.ooh_fair_warning_network_title),
                                        getString(R.string.ooh_fair_warning_network_text),
                                        getString(R.string.generic_do_not_show_again),
                                        TAG_DIALOG_FAIR_WARNING
                                );

                alertDialogNetworkWarning.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);


                break;

            // Any other access state needs no reaction here.
            default:
                break;
        }
    }

    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checked, int id)
    {
        // Only a checked checkbox on the fair-warning dialog changes anything; cancelling it or
        // closing the service warning is ignored here.
        if (id == TAG_DIALOG_FAIR_WARNING && checked)
        {
            /*Get user from database and update */
            User user =
                    mUserController
                            .getActiveUser();

            /* Check if user is not null */
            if (user != null)
            {
                /*Update value*/
                user.setShowFairWarning(false);
                // The change is persisted through the controller so the warning stays off for this
                // user.
                mUserController.updateUser(user);
            }
        }
    }
}
