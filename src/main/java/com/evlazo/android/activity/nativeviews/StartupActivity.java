/*
 * Decides at launch where the user goes: straight to the full hybrid screen, through automatic
 * login behind a splash, or to the login form after a one-second splash. Automatic and manual
 * login both first ask SettingController for routing data. Only when a client portal URL is
 * available does the flow go on to startMainActivity or UserController.login, whose result comes
 * back through onUserLogin. startMainActivity finishes this activity, opens the hybrid test,
 * hybrid tablet or native channel list screen, and records a login statistic. mIsActivityVisible
 * gates navigation so it only happens in the foreground, and closing a DIALOG_ID_NETWORK_ERROR
 * dialog finishes the activity.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.evlazo.android.R;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenTestActivity;
import com.evlazo.android.activity.hybridviews.MainHybridTabletActivity;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.fragment.ForgotPasswordFragment;
import com.evlazo.android.fragment.LoginFragment;
import com.evlazo.android.fragment.SplashFragment;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.Utils;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

/**
 * Startup activity is used as a login screen.
 */
public class StartupActivity extends AppCompatActivity
        implements LoginFragment.OnLoginFragmentListener, UserController.OnUserLoginListener, LoginFragment.LoginFragmentService, AlertDialogFragment.OnAlertDialogListener, ForgotPasswordFragment.OnForgotPasswordListener {

    private static final String TAG = StartupActivity.class.getSimpleName();

    /**
     * Every alert dialog this activity shows is added under this tag.
     */
    private static final String TAG_NETWORK_DIALOG = "Network_dialog";

    // Dialog id; closing this dialog finishes the activity
    private static final int DIALOG_ID_NETWORK_ERROR = 1000;

    // FragmentManager tags
    private static final String FRAGMENT_TAG_LOGIN = "FRAGMENT_TAG_LOGIN";

    private static final String FRAGMENT_TAG_FORGOT_PASSWORD = "FRAGMENT_TAG_FORGOT_PASSWORD";

    /**
     * The tags let the show methods find a fragment already restored by the FragmentManager and
     * show it, instead of adding a second copy.
     */
    private static final String FRAGMENT_TAG_ERROR = "FRAGMENT_TAG_ERROR";

    private static final String FRAGMENT_TAG_SPLASH = "FRAGMENT_TAG_SPLASH";

    // Value: true if activity is active, otherwise false.
    private volatile boolean mIsActivityVisible;

    // Valid username to display on login screen
    private String mUsername;

    /**
     * Singleton; this activity is its login listener only between onResume and onPause.
     */
    private UserController mUserController;

    private SettingController mSettingController;

    /**
     * Reread in onResume, so a setting changed while another screen was on top is used by the next
     * startMainActivity call.
     */
    private Setting mSetting;

    // Fragments
    private LoginFragment mLoginFragment;

    private ForgotPasswordFragment mForgotPasswordFragment;

    private ErrorFragment mErrorFragment;

    /**
     * Created on the UI thread in onCreate, so the delayed runnables run there; onDestroy removes
     * them.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, not only in onResume, because the recreation branch calls startMainActivity
        // from onCreate, and that method does nothing while this flag is false.
        mIsActivityVisible = true;
        setContentView(R.layout.activity_setup);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mHandler = new Handler();
        mUserController = UserController.getInstance(this);
        mSettingController = SettingController.getInstance(this);
        mSetting = mSettingController.getSetting();
        getSupportActionBar().hide();

        // Stored user, used for automatic login
        User user = mUserController.getActiveUser();
        // Empty until onLogin stores the entered name; showLoginFragment hands it to a newly
        // created LoginFragment.
        mUsername = new String();

        Log.d(TAG,"mSetting.getRenderingMethod(): " + mSetting.getRenderingMethod());
        // Login screen is not needed if global setting == HYBRID_FULL
        if ( mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL || (mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_APILEVEL21 && Build.VERSION.SDK_INT >= 21)) {
            // The activity finishes before the hybrid screen starts, so back does not return here.
            // HYBRID_FULL_APILEVEL21 only counts on API 21 or newer; on older devices it falls
            // through to the login branches.
            finish();
            Intent intentHybridFull = new Intent(this, MainHybridMultiscreenActivity.class);
            startActivity(intentHybridFull);
            overridePendingTransition(0, 0);
        }
        else if (user != null && mSetting.isAutomaticLogin() && (user.getUsername() != null && !user.getUsername().equals("") && user.getPassword() != null && !user.getPassword().equals(""))) {
            // Preparing for app automatic login

            if (Integer.parseInt(getString(R.string.max_supported_api_level)) > -1 &&
                    Build.VERSION.SDK_INT > Integer.parseInt(getString(R.string.max_supported_api_level))) {
                // A max_supported_api_level of -1 turns the check off. Otherwise any newer SDK
                // gets the error fragment instead of login: with a value of 25, a device on 26
                // sees the error.
                showCompatibilityErrorMessageFragment();
            } else {

                if (savedInstanceState != null) {
                    // On recreation, such as after a configuration change, the splash and the
                    // routing request are skipped and the main screen opens directly.
                    startMainActivity(true); // call the view when this is not the first time this activity is created
                } else {
                    // Show splash and start a thread to login or show error message
                    if (Integer.parseInt(getString(R.string.splash_startup_loggedin_enabled)) == 1) {
                        // With the splash enabled, the routing request waits for
                        // postDataStartupView to run one second later.
                        final SplashFragment splashFragment = SplashFragment.newInstance(-1);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.fragment_container, splashFragment, FRAGMENT_TAG_SPLASH);
                        transaction.commit();
                        mHandler.postDelayed(postDataStartupView, 1000);
                    }
                    else {
                            // Handling login if splash screen is not needed
                        if (mSetting.getRedirectRouterUrl() != null && !"".equals(mSetting.getRedirectRouterUrl())) {

                            // Without that setting, a splash is shown only when a redirect router
                            // URL is set, and the routing request starts at once rather than after
                            // a delay.
                            final SplashFragment splashFragment = SplashFragment.newInstance(-1);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.add(R.id.fragment_container, splashFragment, FRAGMENT_TAG_SPLASH);
                            transaction.commit();

                        }

                            // Check url router for hybrid app loading
                            mSettingController.loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
                                @Override
                                public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean isClientPortalUrlAvailable) {

                                    // There are three outcomes: a portal URL means go on. A
                                    // successful request without one shows the server's message in
                                    // a dialog whose closing finishes the activity. Any other
                                    // status shows the matching status dialog.
                                    if (isClientPortalUrlAvailable) {
                                        startMainActivity(true);
                                    } else if (networkStatus == NetworkStatus.SUCCESS) {
                                        // Show dialog if loading client portal url failed (the app may be in the background by now).
                                        showNetworkDialog(DialogService.getAlertDialog(getString(R.string.volley_unknown_error_title), errorMessage, DIALOG_ID_NETWORK_ERROR));

                                    } else {
                                        showNetworkDialog(getNetworkStatusDialog(networkStatus));
                                    }
                                }
                            });
                    }
                }
            }
        }
        else {
            // On recreation without automatic login, the splash is skipped and the compatibility
            // error or the login form appears at once.
            if (savedInstanceState != null) {
                if (Integer.parseInt(getString(R.string.max_supported_api_level)) > -1 &&
                        Build.VERSION.SDK_INT > Integer.parseInt(getString(R.string.max_supported_api_level))) {
                    showCompatibilityErrorMessageFragment();
                } else {
                    showLoginFragment();
                }
            }
            else {
                // On a fresh start without automatic login, the splash stays up for 1000 ms before
                // postDataLoginView replaces it.
                final SplashFragment splashFragment = SplashFragment.newInstance(-1);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, splashFragment, FRAGMENT_TAG_SPLASH);
                transaction.commit();
                mHandler.postDelayed(postDataLoginView, 1000);

            }
        }
    }

    /**
     * Runs once, one second after a fresh start without automatic login. It repeats the API-level
     * check so the login form never appears on an unsupported SDK.
     */
    private final Runnable postDataLoginView = new Runnable() {
        public void run() {
            Log.d(TAG, "Running show login or error fragment thread");

            if (Integer.parseInt(getString(R.string.max_supported_api_level)) > -1 &&
                    Build.VERSION.SDK_INT > Integer.parseInt(getString(R.string.max_supported_api_level))) {
                showCompatibilityErrorMessageFragment();
            } else {
                showLoginFragment();
            }
        }
    };

    /**
     * The delayed form of the automatic-login routing request from onCreate, with the same
     * API-level check first and the same three outcomes.
     */
    private final Runnable postDataStartupView = new Runnable() {
        public void run() {
            Log.d(TAG, "Running show main fragment thread");


            if (Integer.parseInt(getString(R.string.max_supported_api_level)) > -1 &&
                    Build.VERSION.SDK_INT > Integer.parseInt(getString(R.string.max_supported_api_level))) {

                showCompatibilityErrorMessageFragment();
            } else {

                // Check url router for hybrid app loading
                mSettingController.loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
                    @Override
                    public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean isClientPortalUrlAvailable) {

                        if (isClientPortalUrlAvailable) {
                            startMainActivity(true);
                        } else if (networkStatus == NetworkStatus.SUCCESS) {
                            // Show dialog if loading client portal url failed (the app may be in the background by now).
                            showNetworkDialog(DialogService.getAlertDialog(getString(R.string.volley_unknown_error_title), errorMessage, DIALOG_ID_NETWORK_ERROR));

                        } else {
                            showNetworkDialog(getNetworkStatusDialog(networkStatus));
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pending runnables are removed so neither touches fragments or starts activities
        // once this activity is destroyed.
        mHandler.removeCallbacks(postDataLoginView);
        mHandler.removeCallbacks(postDataStartupView);

    }

    @Override
    public void onResume() {
        super.onResume();
        mSetting = mSettingController.getSetting();
        mIsActivityVisible = true;

        // Paired with the unregister in onPause, so onUserLogin is registered only while the
        // activity is in the foreground.
        mUserController.registerUserLoginListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityVisible = false;
        mUserController.unRegisterUserLoginListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Only the forgot-password fragment is put on the back stack, so back first closes it and
        // then leaves the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void showLoginFragment() {
        // A login fragment already restored under its tag is shown again; otherwise a new one is
        // created with the stored username and the player and app versions.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Create fragment
        if (fragment == null) {

            mLoginFragment = LoginFragment.newInstance(mUsername, Utils.getPlayerVersion(), Utils.getAppVersion(this));

            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            transaction.add(R.id.fragment_container, mLoginFragment, FRAGMENT_TAG_LOGIN);
        } else {
            mLoginFragment = (LoginFragment) fragment;

            transaction.show(mLoginFragment);

        }

        // This can be called from the delayed runnable after onSaveInstanceState; allowing state
        // loss avoids an exception there, at the cost of the transaction possibly not being
        // restored.
        transaction.commitAllowingStateLoss();
    }

    private void showCompatibilityErrorMessageFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Animations apply only to the operations added after them
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

        // Create dialog
        if (fragment == null) {
            // The error goes into fragment_dialog_container via replace, so it sits over whatever
            // fragment_container holds, such as the splash.
            mErrorFragment = ErrorFragment.newInstance(getString(R.string.generic_error), getString(R.string.error_message_api_level), getString(R.string.generic_close), "", true, false, -1, false, "");

            transaction.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;

            transaction.show(mErrorFragment);

        }

        transaction.commitAllowingStateLoss();
    }

    private void startMainActivity(boolean validateLogin) {
        // When not visible, for example because the routing answer came after onPause, nothing
        // happens: no navigation, no dialog and no statistic.
        if (mIsActivityVisible) {
            if (Utils.isOnline(this)) {
                // Finishing before starting the next screen removes the login screen from the
                // task, so back cannot return to it.
                finish();

                // HYBRID_FULL_TEST wins first. Otherwise the hybrid tablet screen opens for a
                // tablet with AUTOMATIC, a tablet with AUTOMATIC_APILEVEL21 on API 21 or newer, or
                // HYBRID on any device. Everything else gets the native channel list.
                boolean samsung_tab2 = (isTablet() && mSetting.getRenderingMethod() == RenderingMethod.AUTOMATIC);
                boolean samsung_galaxy4_apilevel21 = (isTablet() && mSetting.getRenderingMethod() == RenderingMethod.AUTOMATIC_APILEVEL21 && Build.VERSION.SDK_INT >= 21);
                boolean hybridTab = mSetting.getRenderingMethod() == RenderingMethod.HYBRID;
                boolean hybridFull = mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_TEST;

                if (hybridFull) {
                    //Testing
                    Intent intentHybridTest = new Intent(this, MainHybridMultiscreenTestActivity.class);
                    startActivity(intentHybridTest);
                    overridePendingTransition(0, 0);
                }
                // Load hybrid, tablets
                else if (samsung_tab2 || samsung_galaxy4_apilevel21 || hybridTab) {
                    Intent intentHybrid = new Intent(this, MainHybridTabletActivity.class);
                    startActivity(intentHybrid);
                    overridePendingTransition(0, 0);
                }
                else {
                    Intent intentNative = new Intent(this, ChannelListActivity.class);
                    // The native screen is told whether to validate login: true on the
                    // automatic-login paths, false after a manual login that onUserLogin has just
                    // confirmed.
                    intentNative.putExtra("KEY_VALIDATE_LOGIN", validateLogin);
                    startActivity(intentNative);
                    overridePendingTransition(0, 0);
                }

                // A login event is recorded after whichever screen was started; a new player
                // fragment is handed to StatisticsController.getInstance.
                FoMediaPlayer player = new FoMediaPlayerFragment();
                StatisticsController statisticsController = StatisticsController.getInstance(this, player, "ANDROID");
                StatisticEvent statisticEvent = statisticsController.getLoginEvent();
                statisticsController.recordEvent(statisticEvent);
            }
            else
            {
                // When offline, this dialog uses DIALOG_ID_NETWORK_ERROR, so closing it finishes
                // the activity.
                DialogService.getAlertDialog(getString(R.string.volley_network_error_title), getString(R.string.login_network_missing), DIALOG_ID_NETWORK_ERROR).show(getFragmentManager(), TAG_NETWORK_DIALOG);
            }
        }
    }

    private boolean isTablet()
    {
        // Read from a boolean resource, so the value follows the resource qualifiers that match
        // the device.
        return this.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onLogin(final String username, final String password, final boolean automaticLogin) {

        // Check for debug setting credentials
        if (username.equalsIgnoreCase("admin") && password.equalsIgnoreCase("DEBUG_PASSWORD_PLACEHOLDER")) {
            // A fixed admin username and password, compared without case, open the debug settings
            // screen without any network request.
            onOpenDebugSetting();
        } else {
            // The routing data is loaded before each manual login; credentials are sent only once
            // a client portal URL is known to be available.
            mSettingController.loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
                @Override
                public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean isClientPortalUrlAvailable) {
                    // Check if app can access system
                    if (isClientPortalUrlAvailable) {
                        FoMediaPlayer player = new FoMediaPlayerFragment();
                        // Stored so that a login fragment created later by showLoginFragment is
                        // filled with this name.
                        mUsername = username;
                        mUserController.login(username, password, automaticLogin, player);
                    } else {
                        if (networkStatus == NetworkStatus.SUCCESS) {
                            // Show dialog if loading client portal url failed (the app may be in the background by now).
                            showNetworkDialog(DialogService.getAlertDialog(getString(R.string.volley_unknown_error_title), errorMessage, DIALOG_ID_NETWORK_ERROR));

                        } else {
                            showNetworkDialog(getNetworkStatusDialog(networkStatus));
                        }
                        // On either failure path, and again in onUserLogin, the form gets
                        // setView(false) before the user retries.
                        if (mLoginFragment != null) {
                            mLoginFragment.setView(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUserLogin(NetworkStatus networkStatus, User user) {
        // Called by UserController with the result of login. A success opens the main screen
        // without asking it to validate the login again.
        if (networkStatus == NetworkStatus.SUCCESS) {
            startMainActivity(false);
        } else {
            if (mLoginFragment != null) {
                mLoginFragment.setView(false);
            }

            // The failure dialog is shown only while the activity is in the foreground, since
            // show() needs a usable FragmentManager state.
            if(mIsActivityVisible) {
                    getNetworkStatusDialog(networkStatus).show(getFragmentManager(), TAG_NETWORK_DIALOG);
            }
        }
    }

    @Override
    public void onOpenDebugSetting() {
        // Reached only from onLogin's debug-credential branch, while the login form is on screen.
        mLoginFragment.setView(false);
        Intent intent = new Intent(this, DebugSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onForgotPassword() {
        // The forgot-password fragment is added with a back stack entry, so either back or
        // onPasswordResendClose removes it and reveals the login form again.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        // Create fragment
        if (fragment == null) {

            mForgotPasswordFragment = ForgotPasswordFragment.newInstance();

            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            transaction.add(R.id.fragment_container, mForgotPasswordFragment, FRAGMENT_TAG_FORGOT_PASSWORD);
        } else {
            mForgotPasswordFragment = (ForgotPasswordFragment) fragment;

            transaction.show(mForgotPasswordFragment);

        }

        transaction.commitAllowingStateLoss();
    }

    // Open help site
    @Override
    public void onHelp() {

        Intent i = new Intent(Intent.ACTION_VIEW);
        // The help address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW for it.
        i.setData(Uri.parse(getString(R.string.help_link)));
        startActivity(i);
    }

    // Interface LoginFragmentService

    @Override
    public User getLoginFragmentUser() {
        // LoginFragment pulls the user and settings through these two methods, which read the
        // controllers each time rather than the cached mSetting.
        return mUserController.getActiveUser();
    }

    @Override
    public Setting getLoginFragmentSettings() {
        return mSettingController.getSetting();
    }

    // Error handling

    /** Shows the dialog also when the answer comes after the app went to the background (its state saved). */
    private void showNetworkDialog(AlertDialogFragment dialog) {
        // Adding through a transaction that allows state loss lets a late network answer still
        // attach its dialog after the activity saved its state.
        getFragmentManager().beginTransaction().add(dialog, TAG_NETWORK_DIALOG).commitAllowingStateLoss();
    }

    private AlertDialogFragment getNetworkStatusDialog(NetworkStatus networkStatus){

        // Returns null for SUCCESS and for any status not listed. BAD_REQUEST_ERROR reuses the
        // server-error texts, and CONFLICT has its own too-many-devices message.
        AlertDialogFragment fragment = null;
        // Show error dialog
        switch (networkStatus) {
            case AUTH_FAILURE_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_auth_failure_title), getString(R.string.volley_auth_failure_text));
                break;

            case NETWORK_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_network_error_title), getString(R.string.volley_network_error_text));
                break;

            case PARSE_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_parse_error_title), getString(R.string.volley_parse_error_text));
                break;

            case SERVER_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_server_error_title), getString(R.string.volley_server_error_text));
                break;

            case TIMEOUT_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_timeout_error_title), getString(R.string.volley_timeout_error_text));
                break;

            case UNKOWN_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_unknown_error_title), getString(R.string.volley_unknown_error_text));
                break;

            case BAD_REQUEST_ERROR:
                fragment = DialogService.getAlertDialog(getString(R.string.volley_server_error_title), getString(R.string.volley_server_error_text));
                break;

            case CONFLICT:
                fragment = DialogService.getAlertDialog(getString(R.string.ooh_too_many_registred_devices_title), getString(R.string.ooh_too_many_registred_devices_text));
                break;

            case SUCCESS:

                break;

            default:
                break;
        }

        return fragment;
    }

    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checked, int dialogID) {
        // Only dialogs created with DIALOG_ID_NETWORK_ERROR end the activity; other dialogs simply
        // close.
        if (dialogID == DIALOG_ID_NETWORK_ERROR) {
            finish();
        }
    }

    @Override
    public void onPasswordResendClose() {
        // Pops the forgot-password entry, the only one this activity puts on the back stack.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }
}
