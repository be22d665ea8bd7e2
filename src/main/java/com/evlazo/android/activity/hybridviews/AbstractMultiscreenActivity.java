/*
 * Hosts a media player fragment under a web portal fragment and carries calls between them. The
 * portal calls the onWidgetPortal* listener methods to place, start and query playback, read
 * device values and manage downloads. The player answers through the FoMediaPlayerCallback
 * methods, which pass state codes back to the portal with onStateChanged and report playback to
 * analytics. onCreate adds the player and a splash. The portal fragment is created only once the
 * player reports onPlayerInitialized, and the splash is removed when the portal says it has
 * loaded. The lifecycle methods register and unregister the controller listeners, start and stop
 * the portal service, and mark a portal showing an error for reload on the next resume.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.ApplicationServiceAccess;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.fokusonlibrary.service.DownloadService;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.DebugConsoleFragment;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.fragment.SplashFragment;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.OnSplashFragmentCallback;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.android.service.PlayerService;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.List;

/**
 * Base activity hosting the media player and the web portal over the whole screen.
 * The portal is the complete user interface (it handles the login itself), so no active
 * user is needed and there is no navigation drawer.
 */
public abstract class AbstractMultiscreenActivity extends AppCompatActivity implements
        UserController.OnUserActionListener,
        ApplicationController.OnApplicationServiceStatusListener,
        ApplicationController.OnApplicationNetworkListener,
        AlertDialogFragment.OnAlertDialogListener,
        FoMediaPlayerCallback,
        OnWidgetPortalFragmentListener,
        ErrorFragment.ErrorFragmentListener,
        OnSplashFragmentCallback {

    // Tag for the logging
    private static final String TAG = AbstractMultiscreenActivity.class.getSimpleName();
    // Fragment tag for identification
    private static final String FRAGMENT_TAG_MEDIAPLAYER = "FRAGMENT_TAG_MEDIAPLAYER";
    /**
     * The tag value differs from the constant name; findFragmentByTag looks fragments up by this
     * string, so changing it means an existing portal fragment is no longer found and reused.
     */
    private static final String FRAGMENT_TAG_WIDGETPORTAL = "FRAGMENT_TAG_WEBVIEW";
    private static final String FRAGMENT_TAG_ERROR = "FRAGMENT_TAG_ERROR";
    private static final String FRAGMENT_TAG_SPLASH = "FRAGMENT_TAG_SPLASH";
    // Dialog id's
    private static final int TAG_DIALOG_FAIR_WARNING = 110;
    /**
     * Every alert dialog in this activity is shown under this one tag, both the service access
     * warnings and the player error alerts.
     */
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_FRAGMENT_DIALOG_ERROR";

    /**
     * The controllers are obtained in onCreate through getInstance(this), and the other methods
     * use them without null checks, so nothing may call them before onCreate.
     */
    private WidgetPortalController mWidgetPortalController;
    private ApplicationController mApplicationController;
    /**
     * Assigned only in loadWidgetPortalFragment, so it stays null until the player first reports
     * onPlayerInitialized; most portal-facing calls check it for null first.
     */
    private WidgetPortalMultiscreenFragment mWidgetPortalFragment;
    private DebugConsoleFragment mDebugMediaInfoPlayerFragment;
    private FoMediaPlayerFragment mFoMediaPlayerFragment;
    private SettingController mSettingController;
    private UserController mUserController;
    private DownloadService mDownloadService;
    private ErrorFragment mErrorFragment;
    /**
     * The play task still waiting on mPlaybackHandler; it is kept so that a newer play request can
     * remove it before it runs.
     */
    private Runnable mPlaybackRunnable;
    private Handler mPlaybackHandler;
    /**
     * Delay in ms before a play request reaches the player. It is 0 for the first request and
     * after a stream opened or failed, and PLAYBACK_DELAY after any request.
     */
    private int mPlaybackDelay = 0;
    /**
     * Set by onWidgetPortalFragmentFullScreen and cleared by onWidgetPortalFragmentSetVideo;
     * onConfigurationChanged resizes the loading view only while it is true.
     */
    private boolean mFullScreen = false;
    private ToastService mToastService;
    /**
     * Read once in onCreate from the stored setting; it controls whether loadDebugConsoleFragment
     * adds the console and whether addConsoleText writes anything.
     */
    private boolean mShowDebugMediaInfoPlayerFragment = false;
    /**
     * Makes onResume validate the login only on the first resume of this activity instance.
     */
    private boolean mActivityFirstRun = true;
    /**
     * The same object as mFoMediaPlayerFragment, used through the player interface by the portal
     * and service callbacks.
     */
    private FoMediaPlayer mFoMediaPlayer;

    // Loading view over the video
    private View mBufferBackground;
    /**
     * Overlay drawn over the video. setLoadingViewPosition places it, and setLoadingView sets its
     * text, its visibility and whether the backdrop view shows.
     */
    private View mBufferContainer;
    private TextView mBufferTextView;

    /**
     * Used from the second play request on; see mPlaybackDelay for how requests inside this window
     * are merged.
     */
    private static final int PLAYBACK_DELAY = 450; // ms

    private Analytics mAnalytics;
    /**
     * Codes passed to the portal's onStateChanged together with the current duration and position.
     */
    private static final int MEDIAPLAYER_STATE_ON_STREAM_STARTED = 1;
    private static final int MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR = 11;
    private static final int MEDIAPLAYER_STATE_ON_EDGE_OF_STREAM_REACHED = 20;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastService = new ToastService();
        mPlaybackHandler = new Handler();

        // Analytics
        mAnalytics = new AnalyticsImpl();
        // Analytics starts before anything else in onCreate, so the player created in
        // loadMediaPlayerFragment can be attached to it with onPlayerCreate.
        mAnalytics.onActivityCreate(this, getString(R.string.analytics_api_key), "");
        mApplicationController = ApplicationController.getInstance(this);
        // Set default flags
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWidgetPortalController = WidgetPortalController.getInstance(this);
        mUserController = UserController.getInstance(this);
        mDownloadService = new DownloadService(this);

        // Get setting controller
        mSettingController = SettingController.getInstance(this);
        // Set up visibility for media info
        mShowDebugMediaInfoPlayerFragment = mSettingController.getSetting().isShowMediaPlayerStreamingInfo();

        // Full screen on API 21 and above (no user is needed, the portal handles the login)
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The layout must be set before the findViewById calls below and before any fragment
        // transaction uses its container ids.
        setContentView(R.layout.activity_main_hybrid_multiscreen);

        // Init buffer
        mBufferContainer = findViewById(R.id.player_buffer_container);
        mBufferTextView = (TextView) findViewById(R.id.player_buffer_buffer_textview);
        mBufferBackground = findViewById(R.id.playber_buffer_background);

        // Only the player is added here; the portal follows from onPlayerInitialized, so the order
        // is player, then splash, then portal.
        loadMediaPlayerFragment();

        // The splash covers the screen until the portal reports that it has loaded
        showSplashFragment();
        // Shows the overlay with empty text and the backdrop hidden. It stays until buffering ends
        // or the portal stops playback.
        setLoadingView(true, "", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player analytics are torn down here, matching the onPlayerCreate call made in
        // loadMediaPlayerFragment.
        mAnalytics.onActivityDestroy(this);
        mAnalytics.onPlayerDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnalytics.onActivityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so user, service and network callbacks arrive
        // only while the activity is in the foreground.
        mUserController.registerUserActionListener(this);
        // validateLogin runs once per activity instance; the flag is cleared right after, so later
        // resumes skip it.
        if(mActivityFirstRun) {
            // Does nothing when there is no active user
            mUserController.validateLogin(mFoMediaPlayerFragment);
        }
        mActivityFirstRun = false;

        mApplicationController.registerOnApplicationServiceStatusListener(this);
        mApplicationController.registerOnApplicationNetworkListener(this);

        // Reload the portal if it has been away for too long (checked before the service ticks again)
        if(mWidgetPortalFragment != null && mWidgetPortalController.isWidgetPortalInvalidated()) {
            Log.e(TAG, "Widget portal invalidated, reload");
            // reloadWidgetPortal also hides the error fragment and shows the splash, so the stale
            // portal is covered until the reload reports onPortalLoaded.
            reloadWidgetPortal();
        }
        // The service starts only after the invalidation check, so the check sees the state left
        // by the previous pause.
        mWidgetPortalController.startWidgetPortalService();

        mAnalytics.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the fomediaplayer (could be streaming)
        if(mFoMediaPlayerFragment != null && mFoMediaPlayerFragment.isPlaying()) {
            // Only a stream that is playing is stopped and reported to analytics as paused; a
            // paused or idle player is left alone.
            mFoMediaPlayerFragment.stop();
            mAnalytics.onPlaybackPaused();
        }

        // isVisible is false for an error fragment that hideErrorFragment has hidden, so only an
        // error screen still shown at pause time marks the portal invalid.
        mWidgetPortalController.stopWidgetPortalService();
        // A portal that failed to load is reloaded when the activity comes back
        if (mErrorFragment != null && mErrorFragment.isVisible()) {
            mWidgetPortalController.invalidateWidgetPortal();
        }

        // These unregister calls mirror the registrations in onResume and must stay paired with
        // them.
        mUserController.unRegisterUserActionListener();
        mApplicationController.unRegisterOnApplicationServiceStatusListener();
        mApplicationController.unRegisterOnApplicationNetworkListener();

        mAnalytics.onActivityPause(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the full-screen case is recomputed from the new display size; a video rectangle set
        // by the portal stays until the portal sends another.
        if(mFullScreen) {
            setLoadingViewPositionToFullScreen();
        }
    }

    /**
     * Creates the player fragment under FRAGMENT_TAG_MEDIAPLAYER, or shows the one the
     * FragmentManager already holds. In both cases it attaches analytics and registers this
     * activity as the player callback before committing, so no callback from the new fragment is
     * missed.
     */
    private FoMediaPlayer loadMediaPlayerFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MEDIAPLAYER);
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Start the main fragment
        if(fragment==null) {
            mFoMediaPlayerFragment = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties());
            ft.replace(R.id.fragment_mediaplayer_container, mFoMediaPlayerFragment, FRAGMENT_TAG_MEDIAPLAYER);
        }
        else {
            mFoMediaPlayerFragment = (FoMediaPlayerFragment) fragment;
            ft.show(mFoMediaPlayerFragment);
        }
        // Both fields point at the same fragment from here on.
        mFoMediaPlayer = mFoMediaPlayerFragment;
        mAnalytics.onPlayerCreate(this, mFoMediaPlayer);
        mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);
        ft.commit();
        return mFoMediaPlayerFragment;
    }

    /**
     * Creates the portal fragment for the online portal URL, or shows the existing one. The debug
     * console is added in its own transaction before this one commits.
     */
    private void loadWidgetPortalFragment() {

        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_WIDGETPORTAL);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        // Start the widget portal fragment
        if(fragment == null) {
            // The full portal; it reports onPortalLoaded, which marks it bootstrapped
            String url = mWidgetPortalController.getPortalWidgetUrl();
            mWidgetPortalFragment = WidgetPortalMultiscreenFragment.newInstance(url, true);
            ft.replace(R.id.fragment_webview_container, mWidgetPortalFragment, FRAGMENT_TAG_WIDGETPORTAL);
        } else {
            // Fragment already loaded, just show it (a stale portal is reloaded in onResume)
            mWidgetPortalFragment = (WidgetPortalMultiscreenFragment) fragment;
            ft.show(mWidgetPortalFragment);
        }
        // load the debugging console
        loadDebugConsoleFragment();
        // The console transaction was already begun and committed inside loadDebugConsoleFragment,
        // before this portal transaction commits.
        ft.commit();
    }

    /**
     * Reload the widget portal behind the splash, used by 'retry' and for a stale portal
     */
    private void reloadWidgetPortal() {
        // The steps run in order: hide the error, cover the portal with the splash, then reload.
        // The splash is removed again by onWidgetPortalFragmentOnPortalLoaded or onSplashClosing.
        hideErrorFragment();
        showSplashFragment();
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.reload();
        } else {
            // A null fragment means the portal was never loaded, so it is created now instead of
            // reloaded.
            loadWidgetPortalFragment();
        }
    }

    /**
     * Acts only when the setting is on. It switches the player to debug output, shows the console
     * container and replaces its content with a new DebugConsoleFragment, so each call brings a
     * fresh, empty console.
     */
    private void loadDebugConsoleFragment() {
        if (mShowDebugMediaInfoPlayerFragment) {
            mFoMediaPlayerFragment.debug(true);
            View holder = findViewById(R.id.fragment_debug_console_fragment_container);
            holder.setVisibility(View.VISIBLE);
            mDebugMediaInfoPlayerFragment = DebugConsoleFragment.newInstance();
            FragmentManager fragmentManager = this.getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_debug_console_fragment_container, mDebugMediaInfoPlayerFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Add text to the debug console for mediaplayer
     * @param text to add to the console
     */
    private void addConsoleText(String text) {
        if (mShowDebugMediaInfoPlayerFragment) {
            // Text is dropped while the console is null or not visible; nothing is queued for
            // later.
            if (mDebugMediaInfoPlayerFragment != null && mDebugMediaInfoPlayerFragment.isVisible()) {
                mDebugMediaInfoPlayerFragment.addDebug(text);
            }
        }
    }

    /**
     * Show the splash (never closes by itself, closed when the portal has loaded)
     */
    private void showSplashFragment() {
        // Reuses the splash found by tag or adds a new one; the -1 is passed to newInstance as it
        // stands.
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SPLASH);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        if(fragment == null) {
            ft.replace(R.id.fragment_splash_container, SplashFragment.newInstance(-1), FRAGMENT_TAG_SPLASH);
        } else {
            ft.show(fragment);
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
        // state has been saved, since this can run from onResume and from portal callbacks.
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the splash with a fade rather than hiding it, so the next showSplashFragment creates
     * a new one. Without a splash it does nothing, so repeated load or close signals have no
     * further effect.
     */
    private void hideSplashFragment() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SPLASH);
        if(fragment != null) {
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Show error fragment
     */
    private void showErrorFragment(String title, String errorMessage, String okButtonText, String cancelButtonText, boolean showOkButton, boolean showCancelButton, int errorId) {
        // A new fragment gets every argument. A reused one only gets the new title and text, so
        // the button texts, button flags and error id from its first creation stay.
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        if(fragment == null) {
            mErrorFragment = ErrorFragment.newInstance(title, errorMessage, okButtonText, cancelButtonText, showOkButton, showCancelButton, errorId, false, "");
            ft.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
            mErrorFragment.setErrorTitle(title);
            mErrorFragment.setErrorText(errorMessage);
            ft.show(mErrorFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Afterwards the error fragment is always present but hidden. If none exists yet, an empty one
     * is added and hidden in the same transaction, so mErrorFragment is never null after this
     * call.
     */
    private void hideErrorFragment() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // An enter animation of 0 means none; only the fade-out plays.
        ft.setCustomAnimations(0, R.animator.fade_out);
        if(fragment == null) {
            mErrorFragment = ErrorFragment.newInstance("", "", "", "", false, false, -1, false, "");
            ft.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
            // The texts are cleared, so a hidden fragment holds no old message until
            // showErrorFragment sets new ones.
            mErrorFragment.setErrorText("");
            mErrorFragment.setErrorTitle("");
        }
        ft.hide(mErrorFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Loading view over the video. The text is set even when hiding,
     * a transparent background hides only the backdrop.
     */
    private void setLoadingView(boolean visible, String text, boolean transparentBackground) {
        // Set text
        mBufferTextView.setText(text);

        // Set visibility
        if (visible) {
            mBufferContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden container also takes no layout space.
            mBufferContainer.setVisibility(View.GONE);
        }

        if (transparentBackground) {
            mBufferBackground.setVisibility(View.GONE);
        } else {
            mBufferBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the loading view at an absolute offset (its parent is a RelativeLayout)
     */
    private void setLoadingViewPosition(int startX, int startY, int width, int height) {
        // New params replace the old ones, including any rules they held. For example (100, 50,
        // 640, 360) gives a 640x360 box whose top-left corner is 100 px from the left and 50 px
        // from the top of the parent.
        RelativeLayout.LayoutParams bufferLayoutParams =
                new RelativeLayout.LayoutParams(width, height);
        bufferLayoutParams.setMargins(startX, startY, 0, 0);

        mBufferContainer.setLayoutParams(bufferLayoutParams);
    }

    private void setLoadingViewPositionToFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are read at call time, so after a rotation the values swap; for example a
        // 1920x1080 landscape display becomes 1080 wide and 1920 high.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;
        setLoadingViewPosition(0, 0, displayWidth, displayHeight);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed");
        // Let the portal handle the back press.
        if(mWidgetPortalFragment != null) {
            // The portal decides what back does and can close the activity through
            // onWidgetPortalFragmentFinishActivity. Until the portal is loaded, back simply
            // finishes.
            mWidgetPortalFragment.backPressed();
        } else {
            finish();
        }
    }

    private void loadUrl(String url) {
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.loadUrl(url);
        }
    }

    /**
     *  Interface method for the UserController, this
     * method is executed if the user must login into the app.
     *
     * @param userAction, describes the action required from the user
     */
    @Override
    public void onUserActionRequired(UserAction userAction) {
        // Both handled actions do the same thing: finish, log out, and start StartupActivity as
        // the only activity of a new task. Any other action is ignored.
        switch (userAction) {
            case LOGIN_REQUIRED:
                finish();
                mUserController.logout();
                Intent intent = new Intent(this, StartupActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
                // which is set here as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);

                break;
            case TOO_MANY_REGISTRED_DEVICES:
                finish();
                mUserController.logout();
                Intent intentTooManyRegistredDevices = new Intent(this, StartupActivity.class);
                intentTooManyRegistredDevices.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intentTooManyRegistredDevices);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the application service access is changed, shows the matching warning
     *
     * @param applicationServiceAccess the application service access
     */
    @Override
    public void onApplicationServiceAccessChanged(ApplicationServiceAccess applicationServiceAccess) {
        AlertDialogFragment alertDialog;
        // Both warnings use TAG_FRAGMENT_DIALOG_ERROR; only OKKO_WARNING also stops a playing
        // stream, and other access values show nothing.
        switch (applicationServiceAccess) {

            case OKKO_WARNING:
                alertDialog = DialogService.getAlertDialog(getString(R.string.okko_service_alert_dialog_title), getString(R.string.okko_service_alert_dialog_text));
                alertDialog.show(this.getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);

                // Stops playback if playing (for realtime changes)
                if (mFoMediaPlayer != null && mFoMediaPlayer.isPlaying()) {
                    mFoMediaPlayer.stop();
                }
                break;
            case MOBILE_NETWORK_WARNING:
                // The dialog carries TAG_DIALOG_FAIR_WARNING as its id, so onAlertDialogClosed can
                // recognise its checkbox result.
                alertDialog = DialogService.getAlertDialogWithCheckbox(getString(R.string.ooh_fair_warning_network_title), getString(R.string.ooh_fair_warning_network_text), getString(R.string.generic_do_not_show_again), TAG_DIALOG_FAIR_WARNING);
                alertDialog.show(this.getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the network goes on- or offline or changes type, the portal is told
     */
    @Override
    public void onApplicationServiceNetworkChange(boolean online, ConnectionType connectionType) {
        // Network changes that arrive before the portal exists are dropped and not replayed later.
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.onNetworkChangedEvent(online, connectionType);
        }
    }

    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checked, int id) {
        // Handle 'Do not show again'
        if (id == TAG_DIALOG_FAIR_WARNING && checked) {
            // The cancelled flag is not checked, so a ticked box counts even for a cancelled
            // dialog. Without an active user, as when the portal handles the login, the choice is
            // not stored.
            User user = mUserController.getActiveUser();
            if (user != null) {
                user.setShowFairWarning(false);
                mUserController.updateUser(user);
            }
        }
    }

    /**
     * The splash only closes by itself with a delay; close it the same way as on portal loaded
     */
    @Override
    public void onSplashClosing() {
        hideSplashFragment();
    }

    /**
     * Called from WidgetPortalFragment when the activity should be closed
     */
    @Override
    public void onWidgetPortalFragmentFinishActivity() {
        finish();
    }

    /* Listener methods for WidgetPortal */

    @Override
    public void onWidgetPortalFragmentShowMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onWidgetPortalFragmentHideMenu() {
        // LOW_PROFILE dims the system bars rather than hiding them; onWidgetPortalFragmentShowMenu
        // and SetVideo undo it with SYSTEM_UI_FLAG_VISIBLE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWidgetPortalFragmentFullScreen() {
        // The overlay is sized to the display, and mFullScreen is set so that later rotations
        // resize it again.
        setLoadingViewPositionToFullScreen();
        mFoMediaPlayer.fullscreen();
        mFullScreen = true;
    }

    @Override
    public void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height) {
        // Setting a rectangle also leaves low-profile mode. The player and the overlay get the
        // same rectangle, so the overlay sits exactly over the video.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // The portal covers the whole screen, so its coordinates are screen coordinates (no offset)
        mFoMediaPlayer.setVideo(x, y, width, height);
        setLoadingViewPosition(x, y, width, height);
        mFullScreen = false;
    }

    @Override
    public void onWidgetPortalFragmentStop() {
        mFoMediaPlayer.stop();
        // The overlay is hidden at once, whatever buffering state the player was in.
        setLoadingView(false, "", true);
        // Tell analytics engine that the stream has stopped
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
    }

    @Override
    public void onWidgetPortalFragmentPlay(final String url) {
        // When isOkkoAccessGranted is false, playback is refused with a toast and the delay is
        // left unchanged.
        if (mApplicationController.isOkkoAccessGranted()) {
            Log.e(TAG, "onWidgetPortalFragmentPlay: " + url + ", delay: " + mPlaybackDelay);
            // Removing the runnable still waiting means only the last URL requested inside the
            // delay window reaches the player.
            mPlaybackHandler.removeCallbacks(mPlaybackRunnable);
            mPlaybackRunnable = new Runnable() {
                @Override
                public void run() {
                    mFoMediaPlayer.play(url);
                }
            };
            mPlaybackHandler.postDelayed(mPlaybackRunnable, mPlaybackDelay);
            // Example: the first play is posted with delay 0 and the delay becomes 450. A second
            // play before the stream opens waits 450 ms, and a third within those 450 ms replaces
            // it. onStreamOpened or onPlayerError sets the delay back to 0.
            mPlaybackDelay = PLAYBACK_DELAY; // Reset to manual setting of delay between playback
            addConsoleText("Play stream: " + url);
        } else {
            mToastService.showToast(this, getString(R.string.okko_service_alert_dialog_text), Toast.LENGTH_SHORT);
            Log.e(TAG, "Playback disabled by OKKO service");
        }
    }

    @Override
    public void onWidgetPortalFragmentPause() {
        mFoMediaPlayer.pause();
    }

    @Override
    public String onWidgetPortalFragmentGetTypeDetail() {
        return mFoMediaPlayer.getFoPlayerVersion();
    }

    @Override
    public String onWidgetPortalFragmentGetMacAddress() {
        return mSettingController.getSetting().getMacAddress();
    }

    @Override
    public String onWidgetPortalFragmentGetSerial() {
        Setting setting = mSettingController.getSetting();
        // Chooses by the stored FokusOn version. At 31500 or above it returns the device serial
        // from Util; below that it returns the player's DRM identifier, the same value
        // onWidgetPortalFragmentGetOTTNetworkID returns.
        return setting.getFokusOnVersion() >= 31500L ? Util.getSerial(this) : mFoMediaPlayer.getDrmUniqueIdentifier(this);
    }

    /**
     * The portal may run without a native login, then there is no password to give
     */
    @Override
    public String onWidgetPortalFragmentGetWebloginPassword() {
        User user = mUserController.getActiveUser();
        return user != null ? user.getPassword() : "";
    }

    @Override
    public String onWidgetPortalFragmentGetOTTNetworkID() {
        return mFoMediaPlayer.getDrmUniqueIdentifier(this);
    }

    @Override
    public long onWidgetPortalFragmentGetDuration() {
        return mFoMediaPlayer.getDuration();
    }

    @Override
    public long onWidgetPortalFragmentGetPosition() {
        return mFoMediaPlayer.getPosition();
    }

    @Override
    public void onWidgetPortalFragmentSetPosition(long msec) {
        mFoMediaPlayer.setPosition(msec);
    }

    @Override
    public void onWidgetPortalFragmentResume(long msec) {
        // The player resumes before the seek; msec 0 still seeks, to the start.
        mFoMediaPlayer.resume();
        // Don't set position for -1 because it means it's a live stream
        if (msec > -1) {
            mFoMediaPlayer.setPosition(msec);
        }
    }

    /**
     * Called (on the JavaScript thread) when the portal has loaded, close the splash
     */
    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
        Log.e(TAG, "onWidgetPortalFragmentOnPortalLoaded");
        // Fragment transactions must run on the main thread, so hiding the splash is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSplashFragment();
            }
        });
    }

    @Override
    public boolean onWidgetPortalFragmentIsPlaying() {
        return mFoMediaPlayer.isPlaying();
    }

    // No navigation drawer in the full portal
    @Override
    public void onWidgetPortalFragmentShowNavigationMenu() {
        Log.e(TAG, "onWidgetPortalFragmentShowNavigationMenu: no navigation menu");
    }

    @Override
    public void onWidgetPortalFragmentHideNavigationMenu() {
        Log.e(TAG, "onWidgetPortalFragmentHideNavigationMenu: no navigation menu");
    }

    /**
     * Method is called when there's an error in the WebView.
     *
     * Reload the WidgetPortal when the Reload button is pressed,
     *
     * @param webviewClientErrorCode
     *          values can be found here
     *      {@link "https://developer.android.com/reference/android/webkit/WebViewClient.html#ERROR_AUTHENTICATION"}
     *
     * @param failingUrl
     *          The URL that failed, not used
     */
    @Override
    public void onWidgetPortalFragmentError(int webviewClientErrorCode, String failingUrl) {
        Log.e(TAG, "onWidgetPortalFragmentError: " + webviewClientErrorCode);
        // Show error fragment
        switch (webviewClientErrorCode) {
            case WebViewClient.ERROR_TIMEOUT: // The connection to the server timed out.
            case WebViewClient.ERROR_CONNECT: // Failed to connect to the server.
                showErrorFragment(getString(R.string.generic_error), getString(R.string.widgetportal_error_timeout), getString(R.string.generic_retry_button), "", true, false, -1);
                break;
            case WebViewClient.ERROR_IO: // Failed to read or write to the server.
            case WebViewClient.ERROR_HOST_LOOKUP: // The server or proxy hostname lookup failed.
                showErrorFragment(getString(R.string.generic_error), getString(R.string.widgetportal_error_io), getString(R.string.generic_retry_button), "", true, false, -1);
                break;
            default:
                showErrorFragment(getString(R.string.generic_error), getString(R.string.widgetportal_error_loading_environment), getString(R.string.generic_retry_button), "", true, false, -1);
                break;
        }
    }

    @Override
    public void onWidgetPortalFragmentSendMediaInfo(String mediaInfo) {
        Log.e(TAG, "MediaInfo: " + mediaInfo);
        mAnalytics.onSendMediaInfo(this,mediaInfo);
    }

    @Override
    public void onWidgetPortalFragmentSetValue(String key, String value) {
        Log.e(TAG, "onWidgetPortalFragmentSetValue: " + key + ", " + value);
        // Values stored through the controller are read back by onWidgetPortalFragmentGetValue.
        mWidgetPortalController.setKeyValue(key, value);
    }

    /**
     * Get value from WidgetPortalController if there is any, otherwise the default value is returned
     */
    @Override
    public String onWidgetPortalFragmentGetValue(String key, String defaultValue) {
        Log.e(TAG, "onWidgetPortalFragmentGetValue: " + key + ", " + defaultValue);
        return mWidgetPortalController.getKeyValue(key, defaultValue);
    }

    @Override
    public void onWidgetPortalFragmentSetOrientation(String orientation, boolean lock) {
        // When unlocked, the sensor decides, whatever orientation says. When locked, any value
        // other than landscape or portrait, in any letter case, gives fixed portrait without the
        // sensor.
        if (!lock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (orientation.equalsIgnoreCase("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onWidgetPortalFragmentLoadExternalUri(String url, String title, String mimeType) {
        try {
            // Opens the URL in an app that handles ACTION_VIEW; title and mimeType are not used. A
            // failure to start one, such as no matching app, is only logged.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, "Could not open url", e);
        }
    }

    @Override
    public boolean onWidgetPortalFragmentSetClosedCaption(String id) {
        // The four subtitle and audio language calls only log; the two returning a boolean always
        // return false to the portal.
        Log.e(TAG, "onWidgetPortalFragmentSetClosedCaption not implemented (" + id + ")");
        return false;
    }

    @Override
    public boolean onWidgetPortalFragmentSetSubtitleLanguage(String lang1, String lang2) {
        Log.e(TAG, "onWidgetPortalFragmentSetSubtitleLanguage not implemented (" + lang1 + " " + lang2 + ")");
        return false;
    }

    @Override
    public void onWidgetPortalFragmentSubtitleEnabled(boolean enable) {
        Log.e(TAG, "onWidgetPortalFragmentSubtitleEnabled not implemented (" + enable + ")");
    }

    @Override
    public void onWidgetPortalFragmentSetAudioLanguage(final String lang1, final String lang2) {
        Log.e(TAG, "onWidgetPortalFragmentSetAudioLanguage not implemented (" + lang1 + ", " + lang2 + ")");
    }

    @Override
    public boolean onWidgetPortalFragmentOnTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public String onWidgetPortalFragmentGetName() {
        // The name the portal reads comes from the controller's device name.
        return mWidgetPortalController.getDeviceName();
    }

    @Override
    public boolean onWidgetPortalIsOnline() {
        return mApplicationController.isOnline();
    }

    @Override
    public ConnectionType onWidgetPortalGetConnectionType() {
        return mApplicationController.getConnectionType();
    }

    /*
     * Downloads (called on the JavaScript thread), kept in step with the DownloadManager by DownloadService
     */

    @Override
    public List<Download> onWidgetPortalListDownloads() {
        return mDownloadService.getDownloads();
    }

    @Override
    public Download onWidgetPortalStartDownload(Download download) {
        // The portal receives the Download returned by DownloadService, not the object it passed
        // in.
        return mDownloadService.startDownload(download);
    }

    @Override
    public void onWidgetPortalDeleteDownload(Download download) {
        mDownloadService.deleteDownload(download);
    }

    @Override
    public Download onWidgetPortalUpdateDownload(Download download) {
        // The portal's JSON has no image download id; keep the stored one, or the next sync fails on it
        Download stored = mDownloadService.getDownloadByUuid(download.getUuid());
        // Example: the portal sends uuid X without an image id, and the stored record for X
        // supplies it before the update. A uuid with no stored record is updated as sent.
        if (stored != null) {
            download.setImageId(stored.getImageId());
        }
        mDownloadService.updateDownload(download);
        // The same object, now carrying the stored image id, goes back to the portal.
        return download;
    }

    /*
     * Switch between the bundled offline portal and the online portal
     */

    @Override
    public void onWidgetPortalLoadOfflinePortal() {
        Log.e(TAG, "Load offline portal");
        // loadUrl does nothing before the portal fragment exists; both portal switches load into
        // the current fragment without the splash.
        loadUrl(mWidgetPortalController.getOfflinePortalWidgetUrl());
    }

    @Override
    public void onWidgetPortalLoadOnlinePortal() {
        Log.e(TAG, "Load online portal");
        loadUrl(mWidgetPortalController.getPortalWidgetUrl());
    }

    @Override
    public void onWidgetPortalFragmentOpenDebugSettings() {
        Intent intent = new Intent(this, DebugSettingActivity.class);
        // The settings screen opens without asking for a password.
        intent.putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, false);
        startActivity(intent);
    }

    // Mediaplayer startup callback, is called when the player is ready (again on every resume)
    @Override
    public void onPlayerInitialized() {
        Log.d(TAG, "onPlayerInitialized");
        // No user needed, the portal handles the login. Load the portal only once.
        if (mWidgetPortalFragment == null) {
            loadWidgetPortalFragment();
        }
        // Set the required player settings
        mFoMediaPlayer.setTvFormat(FoMediaPlayerTVFormat.LETTERBOX);
        // These settings are applied on every call, not only the first, so each initialized player
        // uses letterbox with subtitles off.
        mFoMediaPlayer.enableSubtitles(false);
    }

    @Override
    public void onStreamOpened() {
        // Reset playbackdelay when the stream has started
        mPlaybackDelay = 0;
        // The portal gets the started state with the current duration and position; the delay was
        // reset first, so the next play runs at once.
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_STREAM_STARTED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
        }
        // Tell analytics engine that the stream has started
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStarted();
        }
    }

    @Override
    public void onPlayerBuffering(int bufferInPercent) {
        // Set buffering text and progressbar visible
        String bufferText = getString(R.string.player_buffering_text);
        // The percentage is only logged. The overlay shows a fixed text with the backdrop hidden
        // until onPlayerBufferingEnded.
        setLoadingView(true, bufferText, true);
        Log.e(TAG, "onPlayerBuffering: " + bufferInPercent);
    }

    @Override
    public void onPlayerBufferingEnded() {
        // Hide loading view
        setLoadingView(false, "", true);
    }

    @Override
    public void onPlayerError(FoMediaPlayerError foMediaPlayerError, String internalDescription) {
        Log.e(TAG, "onPlayerError");
        // Reset playbackdelay when the stream has failed
        mPlaybackDelay = 0;

        // Translate the player error into a readable description
        PlayerService playerService = new PlayerService();
        // IO and timeout errors get a modal alert with different titles; every other error only
        // gets a short toast. The delay was reset above, so a retry plays at once.
        String description = playerService.getPlayerErrorDescription(this, foMediaPlayerError, internalDescription);
        if (foMediaPlayerError == FoMediaPlayerError.IO_EXCEPTION) {
            AlertDialogFragment alertDialogIoException = DialogService.getAlertDialog(getString(R.string.generic_error), description);
            alertDialogIoException.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
        } else if (foMediaPlayerError == FoMediaPlayerError.TIMEOUT_EXCEPTION) {
            AlertDialogFragment alertDialogIoException = DialogService.getAlertDialog(getString(R.string.mediaplayer_error_title), description);
            alertDialogIoException.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
        } else {
            mToastService.showToast(this, description, Toast.LENGTH_SHORT);
        }
        if (mWidgetPortalFragment != null) {
            try {
                mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
            } catch(Exception e) {
                Log.e(TAG, "onPlayerError failed with an exception when trying to get duration or position", e);
                // If reading duration or position throws, the portal still gets the error state,
                // with 0 and 0.
                mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR, 0, 0);
            }
        }
        // Tell analytics engine that the stream has stopped with an error
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
        addConsoleText("onPlayerError: " + foMediaPlayerError + ", " + internalDescription);
    }

    @Override
    public void onCompletion() {
        if(mWidgetPortalFragment != null) {
            // Tells the portal the stream reached its end, with the final duration and position.
            mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_EDGE_OF_STREAM_REACHED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
        }
        // Tell analytics engine that the stream has stopped
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
    }

    @Override
    public void onDebug(String info) {
        addConsoleText(info);
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> foMediaPlayerSubtitles, int selectedIndex) {
        // The list is only logged; selectedIndex is not used, and subtitles stay off as set in
        // onPlayerInitialized.
        for (FoMediaPlayerSubtitle item : foMediaPlayerSubtitles) {
            Log.e(TAG, "Item: " + item);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // These three player callbacks only log. Analytics is driven from onPause, onStreamOpened,
        // onPlayerError, onCompletion and the portal's stop call.
        Log.e(TAG, "onPlaybackStarted");
    }

    @Override
    public void onPlaybackPaused() {
        Log.e(TAG, "onPlaybackPaused");
    }

    @Override
    public void onPlaybackStopped() {
        Log.e(TAG, "onPlaybackStopped");
    }

    /**
     * Method is executed when 'reload' is clicked in web view error screen
     */
    @Override
    public void onErrorFragmentListenerOk(int id) {
        Log.e(TAG, "Reload widget portal");
        // The id is ignored; every OK press reloads the portal behind the splash.
        reloadWidgetPortal();
    }

    @Override
    public void onErrorFragmentListenerCancel(int id) {
        // Cancel closes the activity whatever the id.
        finish();
    }

    @Override
    public void onErrorFragmentListenerOptional(int id) {
    }
}
