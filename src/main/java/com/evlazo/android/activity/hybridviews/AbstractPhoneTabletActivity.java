/*
 * Base screen for phones and tablets that hosts a native media player fragment, a web-based widget
 * portal fragment, an error fragment, an optional debug console and a navigation drawer, and
 * passes calls between the portal and the player. onCreate collects the controllers and the active
 * user and closes the screen if there is none. A subclass builds the drawer with
 * onCreateNavigation and adds the player with loadMediaPlayerFragment; the player's
 * onPlayerInitialized callback then loads the portal. After that, portal callbacks drive playback,
 * video placement and full-screen mode, and player callbacks report state back to the portal
 * through onStateChanged with numeric codes. User and service listeners are registered in onResume
 * and removed in onPause, and mFoMediaPlayer, mPlaybackDelay and mFullScreen are shared across
 * these paths.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.dialogfragment.ConfirmDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.ApplicationServiceAccess;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.DebugConsoleFragment;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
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
 * Base activity hosting the media player, the widget portal and the navigation drawer
 */
public abstract class AbstractPhoneTabletActivity extends AppCompatActivity implements
        UserController.OnUserActionListener,
        ApplicationController.OnApplicationServiceStatusListener,
        AlertDialogFragment.OnAlertDialogListener,
        FoMediaPlayerCallback,
        OnWidgetPortalFragmentListener,
        ErrorFragment.ErrorFragmentListener,
        ConfirmDialogFragment.OnConfirmDialogListener,
        UserController.OnUserProductsUpdatedListener {

    // Tag for the logging
    private static final String TAG = AbstractPhoneTabletActivity.class.getSimpleName();
    // Fragment tag for identification
    private static final String FRAGMENT_TAG_MEDIAPLAYER = "FRAGMENT_TAG_MEDIAPLAYER";
    /**
     * Fragment tags are how already-added fragments are found again after the activity is
     * recreated; if a tag value changes, a fragment added under the old value is not found and a
     * second one is created.
     */
    private static final String FRAGMENT_TAG_WIDGETPORTAL = "FRAGMENT_TAG_WEBVIEW";
    private static final String FRAGMENT_TAG_ERROR = "FRAGMENT_TAG_ERROR";
    // Dialog id's
    private static final int TAG_DIALOG_FAIR_WARNING = 110;
    /**
     * One fragment tag is shared by every alert dialog this activity shows, whether it comes from
     * service access changes or from player errors.
     */
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_FRAGMENT_DIALOG_ERROR";
    // User accessing the app
    private User mUser;
    /**
     * The controllers are process-wide instances fetched with getInstance(this) in onCreate; they
     * are public so subclasses can use them directly.
     */
    public WidgetPortalController mWidgetPortalController;
    public ApplicationController mApplicationController;
    public WidgetPortalMultiscreenFragment mWidgetPortalFragment;
    private DebugConsoleFragment mDebugMediaInfoPlayerFragment;
    private FoMediaPlayerFragment mFoMediaPlayerFragment;
    public SettingController mSettingController;
    public UserController mUserController;
    private ErrorFragment mErrorFragment;
    /**
     * Posts the delayed navigation launches from the drawer item listener.
     */
    private Handler mHandler;
    /**
     * Holds the play request that is still pending, so a newer request can cancel it before it
     * runs.
     */
    private Runnable mPlaybackRunnable;
    /**
     * Separate handler for delayed playback, so removeCallbacks on it never touches the drawer's
     * navigation launches.
     */
    private Handler mPlaybackHandler;
    /**
     * Delay in ms before the next play request runs. It starts at 0, so the first request plays at
     * once. After a request it is PLAYBACK_DELAY, and it goes back to 0 when a stream opens or
     * fails.
     */
    private int mPlaybackDelay = 0;
    /**
     * True while the portal has asked for full-screen video; onConfigurationChanged uses it to
     * resize the loading view after a rotation.
     */
    private boolean mFullScreen = false;
    public ToastService mToastService;
    /**
     * Read once in onCreate from the setting for media player streaming info; it gates both
     * creating the debug console and writing text to it.
     */
    private boolean mShowDebugMediaInfoPlayerFragment = false;
    private Typeface mFontRegular;
    /**
     * Makes onResume run login validation only on the first resume after creation.
     */
    private boolean mActivityFirstRun = true;
    /**
     * Same object as mFoMediaPlayerFragment, seen through the player interface; the portal and
     * player callbacks use it without a null check, so it must be set before the portal is loaded.
     */
    private FoMediaPlayer mFoMediaPlayer;

    // NavigationView
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    /**
     * Assigned only when a custom logo URL is present; it is the Volley image loader the
     * NetworkImageView needs to fetch the logo.
     */
    private ImageLoader mImageLoader;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Debounce window between play requests. Example: two play calls 200 ms apart while a stream
     * is open; the second cancels the first before it runs, so only the second URL is played.
     */
    private static final int PLAYBACK_DELAY = 450; // ms


    private Analytics mAnalytics;
    /**
     * State codes passed to the portal's onStateChanged together with duration and position: 1
     * when a stream opens, 11 on a player error, 20 when playback reaches the end.
     */
    private static final int MEDIAPLAYER_STATE_ON_STREAM_STARTED = 1;
    private static final int MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR = 11;
    private static final int MEDIAPLAYER_STATE_ON_EDGE_OF_STREAM_REACHED = 20;

    /**
     * Sets up services and controllers before any view work. The mUser check closes the screen
     * when nobody is logged in. finish() only schedules the close, so onCreate still runs to its
     * end.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastService = new ToastService();
        mPlaybackHandler = new Handler();

        mUserController = UserController.getInstance(this);

        // Analytics
        mAnalytics = new AnalyticsImpl();
        // Analytics is created first because every later lifecycle callback reports to it without
        // a null check.
        mAnalytics.onActivityCreate(this, getString(R.string.analytics_api_key), "");
        mApplicationController = ApplicationController.getInstance(this);
        // Set default flags
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get user
        mWidgetPortalController = WidgetPortalController.getInstance(this);
        mUserController = UserController.getInstance(this);
        // The active user is read once here; onPlayerInitialized reads it again before loading the
        // portal.
        mUser = mUserController.getActiveUser();

        // Get setting controller
        mSettingController = SettingController.getInstance(this);
        // Set up visibility for media info
        mShowDebugMediaInfoPlayerFragment = mSettingController.getSetting().isShowMediaPlayerStreamingInfo();

        // Handler used for delayed navigation launches
        mHandler = new Handler();

        // Do we have a user (exit if not)
        if(mUser == null) {
            // Without a user, the screen closes and full-screen flags are not applied.
            finish();
        } else {
            // Full screen on API 21 and above
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above the window hides the status bar for the whole time this
                // activity is shown.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

    }

    /**
     * Ends the analytics session for both the activity and the player, paired with
     * onActivityCreate and the onPlayerCreate in loadMediaPlayerFragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnalytics.onActivityDestroy(this);
        mAnalytics.onPlayerDestroy();
    }

    /**
     * Analytics start and stop mirror the activity's visible lifetime.
     */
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

    // NavigationView
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Let the drawer toggle handle the home button
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The drawer toggle consumes the home button tap, which opens or closes the drawer,
            // before any other menu handling runs.
            return true;
        }

        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // NavigationView
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Listeners are registered on every resume and removed in onPause, so the controllers only
     * call back while this screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        mUserController.registerUserActionListener(this);
        mUserController.registerUserProductsUpdatedListener(this);
        if(mActivityFirstRun) {
            // Login validation runs only on the first resume; later resumes skip it because
            // mActivityFirstRun is already false.
            mUserController.validateLogin(mFoMediaPlayerFragment);
        }
        mActivityFirstRun = false;

        mApplicationController.registerOnApplicationServiceStatusListener(this);

        // The product listener is registered above before subscriptions are loaded, so any product
        // update from this load can reach onUserProductsListUpdated and refresh the drawer.
        mUserController.loadProductSubscriptions();

        mAnalytics.onActivityResume(this);

        // Needs mNavigationView and mDrawerToggle, which only onCreateNavigation assigns, so the
        // subclass must have called it by the time the screen resumes.
        syncNavigationMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the fomediaplayer (could be streaming)
        if(mFoMediaPlayerFragment != null && mFoMediaPlayerFragment.isPlaying()) {
            mFoMediaPlayerFragment.stop();
            mAnalytics.onPlaybackPaused();
        }

        mUserController.unRegisterUserActionListener();
        mUserController.unRegisterUserProductsUpdatedListener();
        mApplicationController.unRegisterOnApplicationServiceStatusListener();

        mAnalytics.onActivityPause(this);
    }

    // NavigationView
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The toggle's indicator state is synced after onRestoreInstanceState; this needs
        // mDrawerToggle to exist, so onCreateNavigation must run during onCreate.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    // NavigationView
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The drawer toggle is told about the new configuration. In full-screen mode the loading
        // view is resized to the new display size, because width and height swap on rotation.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
        if(mFullScreen) {
            setLoadingViewPositionToFullScreen();
        }
        Log.e(TAG, "onConfigurationChanged Video view size: " + mFoMediaPlayer.getVideoViewSize().top + " ");
    }


    /**
     * Adds the player fragment, or reuses the one the fragment manager kept across recreation
     * (found by tag), and registers this activity for its callbacks. It returns the fragment so
     * the caller can use it right away; the transaction is only scheduled by commit(), so the
     * fragment's views are not attached yet when this returns.
     */
    public FoMediaPlayer loadMediaPlayerFragment() {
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
        // The fragment doubles as the player interface, so one object serves fragment operations
        // and playback calls.
        mFoMediaPlayer = mFoMediaPlayerFragment;
        mAnalytics.onPlayerCreate(this, mFoMediaPlayer);
        // Registering the callback is what later delivers onPlayerInitialized, which in turn loads
        // the portal.
        mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);
        ft.commit();
        return mFoMediaPlayerFragment;
    }

    /**
     * Called from onPlayerInitialized and from the error fragment's retry button. A missing portal
     * is created with a URL chosen by device type and rendering method. An existing one is shown
     * and reloaded, which is how retry recovers a failed page.
     */
    private void loadWidgetPortalFragment() {

        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_WIDGETPORTAL);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        // Start the widget portal fragment
        if(fragment == null) {
            // Decide which portal to load depending on isTablet (for now) and the playtype
            String url;
            // Tablets, or any device whose rendering method is HYBRID, get the full portal URL. A
            // phone with any other rendering method gets the minimal portal.
            if(this.getResources().getBoolean(R.bool.isTablet) || mSettingController.getSetting().getRenderingMethod() == RenderingMethod.HYBRID) {
                url = mWidgetPortalController.getPortalWidgetUrl();
            } else {
                // Load the minimal environment
                Log.e(TAG, "Load minimal portal");
                url = mWidgetPortalController.getMinimalPortalWidgetUrl();
            }
            // The portal fragment is kept in a public field so subclasses and the back handler can
            // reach it.
            mWidgetPortalFragment = WidgetPortalMultiscreenFragment.newInstance(url, false);
            ft.replace(R.id.fragment_webview_container, mWidgetPortalFragment, FRAGMENT_TAG_WIDGETPORTAL);
        } else {
            // Fragment already loaded, just show it
            mWidgetPortalFragment = (WidgetPortalMultiscreenFragment) fragment;
            ft.show(mWidgetPortalFragment);
            mWidgetPortalFragment.reload();
        }
        // load the debugging console
        loadDebugConsoleFragment();
        ft.commit();
    }

    /**
     * Only acts when the streaming-info setting is on. It switches the player into debug mode,
     * shows the console container and replaces any previous console with a new empty one, so
     * earlier text is lost on each portal reload. mFoMediaPlayerFragment must already be set.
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
        // Text is dropped silently when the console is disabled, not yet created, or not visible.
        if (mShowDebugMediaInfoPlayerFragment) {
            if (mDebugMediaInfoPlayerFragment != null && mDebugMediaInfoPlayerFragment.isVisible()) {
                mDebugMediaInfoPlayerFragment.addDebug(text);
            }
        }
    }

    /**
     * Show error fragment
     */
    private void showErrorFragment(String title, String errorMessage, String okButtonText, String cancelButtonText, boolean showOkButton, boolean showCancelButton, int errorId) {
        // The first call creates the error fragment with all given texts and flags. Later calls
        // reuse it and only replace the message, so its title and buttons keep their first values.
        // State-loss commits allow it to be shown from WebView error callbacks that can arrive
        // after state is saved.
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // Animations apply only to the operations added after them
        ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        if(fragment == null) {
            mErrorFragment = ErrorFragment.newInstance(title, errorMessage, okButtonText, cancelButtonText, showOkButton, showCancelButton, errorId, false, "");
            ft.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
            mErrorFragment.setErrorText(errorMessage);
            ft.show(mErrorFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides the error fragment with a fade-out and no enter animation. If none exists yet, an
     * empty one is created so that hide has a target, and the fragment exists for the next
     * showErrorFragment call.
     */
    private void hideErrorFragment() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // Animations apply only to the operations added after them
        ft.setCustomAnimations(0, R.animator.fade_out);
        if(fragment == null) {
            mErrorFragment = ErrorFragment.newInstance("", "", "", "", false, false, -1, false, "");
            ft.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
            mErrorFragment.setErrorText("");
            mErrorFragment.setErrorTitle("");
        }
        // Hiding keeps the fragment attached, so the next showErrorFragment finds it by tag and
        // only swaps the message.
        ft.hide(mErrorFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Implemented by subclasses to show or hide the buffering or loading overlay with the given
     * text; transparentBackground false is used when the portal reloads, so nothing behind the
     * overlay shows through.
     */
    public abstract void setLoadingView(boolean visible, String text, boolean transparentBackground);

    /**
     * Implemented by subclasses to place the loading overlay in pixels, matching the video
     * rectangle or the whole display.
     */
    public abstract void setLoadingViewPosition(int x, int y, int width, int height);

    /**
     * Walks the view tree depth first and sets the regular asset font on every TextView it meets.
     * The typeface is loaded again from assets on each recursive call. Any exception, such as a
     * missing font file, is logged and stops only the current branch.
     */
    public void overrideFonts(final Context context, final View v) {
        try {
            mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(mFontRegular);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not change font", e);
        }
    }

    /**
     * Back closes an open drawer first. Otherwise the portal decides what back means, and the
     * activity closes itself only when no portal fragment has been loaded yet.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed");
        // If the nav drawer is open, close it.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Else let the portal handle the back press.
            if(mWidgetPortalFragment != null) {
                mWidgetPortalFragment.backPressed();
            } else {
                finish();
            }
        }
    }

    /**
     * Does nothing until the portal fragment exists, that is, before the player has reported
     * onPlayerInitialized.
     */
    public void loadUrl(String url) {
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.loadUrl(url);
        }
    }

    /**
     *  Navigation view
     */
    public void syncNavigationMenu() {
        // Marks the subclass's own drawer item as checked and resyncs the toggle icon; it relies
        // on onCreateNavigation having run.
        mNavigationView.setCheckedItem(getSelfNavDrawerItem());
        mDrawerToggle.syncState();
    }

    /**
     * Convert things like margin/padding pixels to density dependent pixels
     */
    private int convertWithScale(int pixel) {
        // Scales a dp value by the display density and truncates to int. Example: 70 at density
        // 1.5 gives 105 pixels; at density 2.0 it gives 140.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixel * scale);
    }


    /**
     * Must be called by a subclass after its layout is set, because it looks up the drawer and
     * navigation views. It wires the toggle, the item click handler, product-based visibility of
     * menu items, the debug and help items, and the custom header logo.
     */
    public void onCreateNavigation() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.action_drawer_open, R.string.action_drawer_close);
        // The toggle listens to drawer slide events so its indicator follows the drawer's open
        // state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        // Don't use this if the navigation doesn't exist
        if (mNavigationView != null) {
            // Runs once after the first layout pass, when the menu views exist, to check the
            // current item and apply the font. The listener removes itself first, using the older
            // method name below API 16 where the newer one does not exist.
            mNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mNavigationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            mNavigationView.setCheckedItem(getSelfNavDrawerItem());
                            overrideFonts(AbstractPhoneTabletActivity.this, mNavigationView);
                        }
                    });
            // Ok, on navigation drawer item click
            mNavigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(final MenuItem item) {
                            final int itemId = item.getItemId();
                            // Close navigation drawer
                            mDrawerLayout.closeDrawers();
                            // Post delay to not to lag the system.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    launchNavigationActivity(itemId);
                                }
                            }, NAVDRAWER_LAUNCH_DELAY);
                            // Returning false leaves the checked item unchanged; the check mark is
                            // set from getSelfNavDrawerItem instead.
                            return false;
                        }
                    });

            Menu navigationMenu = mNavigationView.getMenu();
            // Hide nPVR recordings when NETWORK_RECORDING isn't available for the user
            if (!mUserController.isProductAvailable(ProductType.NETWORK_RECORDING)) {
                MenuItem menuItemNpvr = navigationMenu.findItem(R.id.navigation_npvr_recordings);
                if (menuItemNpvr != null) {
                    menuItemNpvr.setVisible(false);
                }
                MenuItem menuItemNpvrScheduled = navigationMenu.findItem(R.id.navigation_npvr_recordings_scheduled);
                if (menuItemNpvrScheduled != null) {
                    menuItemNpvrScheduled.setVisible(false);
                }
            }
            // Hide VoD when XOD_SHOP isn't available for the user
            if (!mUserController.isProductAvailable(ProductType.XOD_SHOP)) {
                MenuItem menuItemVod = navigationMenu.findItem(R.id.navigation_vod);
                if (menuItemVod != null) {
                    menuItemVod.setVisible(false);
                }
            }
            // Show debug settings if 1 is returned.
            if (getString(R.string.debug_settings_view).equals("1")) {
                MenuItem menuItemDebugSettings = navigationMenu.findItem(R.id.navigation_debug_settings);
                if (menuItemDebugSettings != null) {
                    menuItemDebugSettings.setVisible(true);
                }
            }
            // Hide help menu item
            if (getString(R.string.help_link).equals("")) {
                MenuItem menuItemHelp = navigationMenu.findItem(R.id.navigation_help);
                if (menuItemHelp != null) {
                    menuItemHelp.setVisible(false);
                }
            }

            // Fetch the user to show a custom logo
            User user = mUserController.getActiveUser();

            NetworkImageView customLogo = (NetworkImageView) mNavigationView.findViewById(R.id.logoNetworkView);
            // Display the custom logo if one is set
            String logoUrl = user.getCustomLogoUrl();
            // A logo URL that is null, empty or the literal text "null" in any letter case counts
            // as no custom logo, and the default logo stays.
            if(customLogo != null && logoUrl != null && !logoUrl.equals("") && !logoUrl.equalsIgnoreCase("null")) {
                mImageLoader = VolleyQueueSingleton.getInstance(this).getImageLoader();
                customLogo.setVisibility(View.VISIBLE);
                customLogo.setImageUrl(user.getCustomLogoUrl(), mImageLoader);
                // The default image resource is shown by the NetworkImageView while the custom
                // logo loads or if it fails.
                customLogo.setDefaultImageResId(R.drawable.logo_navigation_header);
                // Hide the default logo
                ((ImageView) mNavigationView.findViewById(R.id.logo)).setVisibility(View.GONE);
            }

            // Sync toggle state
            mDrawerToggle.syncState();
        }
    }

    /**
     * Unlike onCreateNavigation, this sets product items visible or hidden both ways. Example:
     * after the network recording product is granted, both recording items become visible again
     * without recreating the screen.
     */
    private void updateNavigationView() {
        Menu navigationMenu = mNavigationView.getMenu();
        boolean showNpvr = mUserController.isProductAvailable(ProductType.NETWORK_RECORDING);
        MenuItem menuItemNpvr = navigationMenu.findItem(R.id.navigation_npvr_recordings);
        if (menuItemNpvr != null) {
            menuItemNpvr.setVisible(showNpvr);
        }
        MenuItem menuItemNpvrScheduled = navigationMenu.findItem(R.id.navigation_npvr_recordings_scheduled);
        if (menuItemNpvrScheduled != null) {
            menuItemNpvrScheduled.setVisible(showNpvr);
        }
        boolean showVod = mUserController.isProductAvailable(ProductType.XOD_SHOP);
        MenuItem menuItemVod = navigationMenu.findItem(R.id.navigation_vod);
        if (menuItemVod != null) {
            menuItemVod.setVisible(showVod);
        }

        mDrawerToggle.syncState();
        this.overrideFonts(this, mNavigationView);
    }

    /**
     * Returns the menu item id of the subclass's own screen, used to check that item in the
     * drawer.
     */
    protected abstract int getSelfNavDrawerItem();

    /**
     * Receives the clicked drawer item id 250 ms after the drawer starts closing and must start
     * the matching screen.
     */
    protected abstract void launchNavigationActivity(int itemId);

    /**
     * Covers the whole display, in pixels taken from the default display metrics, with the loading
     * overlay.
     */
    private void setLoadingViewPositionToFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;
        setLoadingViewPosition(0, 0, displayWidth, displayHeight);
    }

    /**
     *  Interface method for the UserController, this
     * method is executed if the user must login into the app.
     *
     * @param userAction, describes the action required from the user
     */
    @Override
    public void onUserActionRequired(UserAction userAction) {
        // Both handled actions close this screen, log out and restart at the startup screen. The
        // clear-task flags remove the existing back stack, so back cannot return to a logged-out
        // screen. Any other action is ignored.
        switch (userAction) {
            case LOGIN_REQUIRED:
                finish();
                mUserController.logout();
                Intent intent = new Intent(this, StartupActivity.class);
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
        // Shows a warning that matches the new access state. The blocking case also stops any
        // stream that is playing, because access can change while the screen is open.
        AlertDialogFragment alertDialog;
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
                // The checkbox dialog carries TAG_DIALOG_FAIR_WARNING as its id;
                // onAlertDialogClosed uses that id to persist the "do not show again" choice.
                alertDialog = DialogService.getAlertDialogWithCheckbox(getString(R.string.ooh_fair_warning_network_title), getString(R.string.ooh_fair_warning_network_text), getString(R.string.generic_do_not_show_again), TAG_DIALOG_FAIR_WARNING);
                alertDialog.show(this.getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * Only the mobile-network warning's checkbox is acted on: the user is updated with the warning
     * turned off. Other dialog ids, or an unchecked box, change nothing.
     */
    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checked, int id) {
        // Handle 'Do not show again'
        if (id == TAG_DIALOG_FAIR_WARNING && checked) {
            User user = mUserController.getActiveUser();
            if (user != null) {
                user.setShowFairWarning(false);
                mUserController.updateUser(user);
            }
        }
    }

    /**
     * Called from WidgetPortalFragment when the activity should be closed
     */
    @Override
    public void onWidgetPortalFragmentFinishActivity() {
        // Lets the portal close the activity directly.
        finish();
    }

    /* Listener methods for WidgetPortal */

    @Override
    public void onWidgetPortalFragmentShowMenu() {
        // The portal's menu calls toggle the system bars between fully visible and dimmed
        // low-profile mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onWidgetPortalFragmentHideMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * The loading overlay is resized before the player goes full screen, and the flag is set so
     * later rotations keep the overlay covering the display.
     */
    @Override
    public void onWidgetPortalFragmentFullScreen() {
        setLoadingViewPositionToFullScreen();
        mFoMediaPlayer.fullscreen();
        mFullScreen = true;
    }

    /**
     * Places the video in the rectangle the portal asks for, shifted down by 70 dp, and moves the
     * loading overlay to match. Example: y=100 at density 2.0 becomes 240. This also ends
     * full-screen mode.
     */
    @Override
    public void onWidgetPortalFragmentSetVideo(int x, int y, int width, int height) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Offset the video vertically by 70 density dependent pixels
        int margin = convertWithScale(70);
        y += margin;
        mFoMediaPlayer.setVideo(x, y, width, height);
        setLoadingViewPosition(x, y, width, height);
        mFullScreen = false;
    }

    /**
     * Stops playback, hides any loading overlay and reports the stop to analytics.
     */
    @Override
    public void onWidgetPortalFragmentStop() {
        mFoMediaPlayer.stop();
        setLoadingView(false, "", true);
        // Tell analytics engine that the stream has stopped
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
    }

    /**
     * Plays through the debounce handler only when the application controller grants service
     * access; otherwise a toast explains why. A pending request is cancelled and the new one is
     * posted with the current delay. After the first request the delay becomes 450 ms until the
     * stream opens or fails.
     */
    @Override
    public void onWidgetPortalFragmentPlay(final String url) {
        if (mApplicationController.isOkkoAccessGranted()) {
            Log.e(TAG, "onWidgetPortalFragmentPlay: " + url + ", delay: " + mPlaybackDelay);
            mPlaybackHandler.removeCallbacks(mPlaybackRunnable);
            mPlaybackRunnable = new Runnable() {
                @Override
                public void run() {
                    mFoMediaPlayer.play(url);
                }
            };
            mPlaybackHandler.postDelayed(mPlaybackRunnable, mPlaybackDelay);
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

    /**
     * The portal's type detail is the player's version string.
     */
    @Override
    public String onWidgetPortalFragmentGetTypeDetail() {
        return mFoMediaPlayer.getFoPlayerVersion();
    }

    @Override
    public String onWidgetPortalFragmentGetMacAddress() {
        return mSettingController.getSetting().getMacAddress();
    }

    /**
     * The serial depends on the stored version number: at 31500 or above it comes from
     * Util.getSerial, below that from the player's DRM unique identifier. Example: 31499 returns
     * the DRM identifier.
     */
    @Override
    public String onWidgetPortalFragmentGetSerial() {
        Setting setting = mSettingController.getSetting();
        return setting.getFokusOnVersion() >= 31500L ? Util.getSerial(this) : mFoMediaPlayer.getDrmUniqueIdentifier(this);
    }

    /**
     * Hands the active user's stored password to the portal.
     */
    @Override
    public String onWidgetPortalFragmentGetWebloginPassword() {
        return mUserController.getActiveUser().getPassword();
    }

    /**
     * Returns the same DRM identifier used as the serial on older versions.
     */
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
    /**
     * Playback resumes first, then seeks. A position of -1 marks a live stream and skips the seek;
     * any value 0 or above is applied.
     */
    @Override
    public void onWidgetPortalFragmentResume(long msec) {
        mFoMediaPlayer.resume();
        // Don't set position for -1 because it means it's a live stream
        if (msec > -1) {
            mFoMediaPlayer.setPosition(msec);
        }
    }

    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
    }

    /**
     * The remaining getters forward straight to the player or controllers; none of them is cached
     * here.
     */
    @Override
    public boolean onWidgetPortalFragmentIsPlaying() {
        return mFoMediaPlayer.isPlaying();
    }

    /**
     * DrawerLayout throws IllegalArgumentException when no drawer has START gravity; that case is
     * only logged, so layouts without a left drawer keep working.
     */
    @Override
    public void onWidgetPortalFragmentShowNavigationMenu() {
        Log.e(TAG, "onWidgetPortalFragmentShowNavigationMenu");
        try {
            mDrawerLayout.openDrawer(GravityCompat.START);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "No drawer found with GravityCompat.START", ex);
        }
    }

    /**
     * Closes every open drawer, not just the start one.
     */
    @Override
    public void onWidgetPortalFragmentHideNavigationMenu() {
        mDrawerLayout.closeDrawers();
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
        // Maps WebView error codes to a message: timeout or connect failures, I/O or host lookup
        // failures, and everything else each get their own text. Each variant shows only a retry
        // button with id -1, which leads to onErrorFragmentListenerOk.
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

    /**
     * Media info from the portal is passed to analytics.
     */
    @Override
    public void onWidgetPortalFragmentSendMediaInfo(String mediaInfo) {
        Log.e(TAG, "MediaInfo: " + mediaInfo);
        mAnalytics.onSendMediaInfo(this,mediaInfo);
    }

    /**
     * Portal key-value storage is kept by WidgetPortalController; getValue returns defaultValue
     * when no value is stored.
     */
    @Override
    public void onWidgetPortalFragmentSetValue(String key, String value) {
        Log.e(TAG, "onWidgetPortalFragmentSetValue: " + key + ", " + value);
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

    /**
     * Unlocked means free sensor rotation. Locked with "landscape" or "portrait" (any letter case)
     * allows both sensor directions of that orientation. Any other locked value fixes plain
     * portrait. Example: ("LANDSCAPE", true) gives SENSOR_LANDSCAPE.
     */
    @Override
    public void onWidgetPortalFragmentSetOrientation(String orientation, boolean lock) {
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

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. Failures, such as no matching app, are
     * only logged.
     */
    @Override
    public void onWidgetPortalFragmentLoadExternalUri(String url, String title, String mimeType) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, "Could not open url", e);
        }
    }

    @Override
    public boolean onWidgetPortalFragmentSetClosedCaption(String id) {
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

    /**
     * Device name, online state and connection type are read live from the controllers on each
     * call.
     */
    @Override
    public String onWidgetPortalFragmentGetName() {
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
   Downloads not implemented
   */

    @Override
    public List<Download> onWidgetPortalListDownloads() {
        return null;
    }

    @Override
    public Download onWidgetPortalStartDownload(Download download) {
        return null;
    }

    @Override
    public void onWidgetPortalDeleteDownload(Download download) {

    }

    @Override
    public Download onWidgetPortalUpdateDownload(Download download) {
        return null;
    }

    @Override
    public void onWidgetPortalLoadOfflinePortal() {

    }
    @Override
    public void onWidgetPortalLoadOnlinePortal() {

    }


    /**
     * Opens debug settings with the password request turned off.
     */
    @Override
    public void onWidgetPortalFragmentOpenDebugSettings() {
        Intent intent = new Intent(this, DebugSettingActivity.class);
        intent.putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, false);
        startActivity(intent);
    }


    // Mediaplayer startup callback, is called when the player is ready
    @Override
    public void onPlayerInitialized() {
        // The portal is loaded only after the player is ready, because portal callbacks use
        // mFoMediaPlayer without null checks. The user is read again because the session may have
        // ended since onCreate; without one, the screen closes and the startup screen opens.
        Log.d(TAG, "onPlayerInitialized");
        // Do we have a user (exit if not)?
        mUser = mUserController.getActiveUser();
        if (mUser != null) {
            loadWidgetPortalFragment();
            // Set the required player settings
            mFoMediaPlayer.setTvFormat(FoMediaPlayerTVFormat.LETTERBOX);
            mFoMediaPlayer.enableSubtitles(false);
        } else {
            finish();
            Intent intent = new Intent(this, StartupActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Resets the debounce so the next play request runs at once, then tells the portal (state 1)
     * and analytics that the stream is running.
     */
    @Override
    public void onStreamOpened() {
        // Reset playbackdelay when the stream has started
        mPlaybackDelay = 0;
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_STREAM_STARTED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
        }
        // Tell analytics engine that the stream has started
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStarted();
        }
    }

    /**
     * Any buffering report shows the overlay with a transparent background; the percentage is only
     * logged.
     */
    @Override
    public void onPlayerBuffering(int bufferInPercent) {
        // Set buffering text and progressbar visible
        String bufferText = getString(R.string.player_buffering_text);
        setLoadingView(true, bufferText, true);
        Log.e(TAG, "onPlayerBuffering: " + bufferInPercent);
    }

    /**
     * Paired with onPlayerBuffering to hide the overlay again.
     */
    @Override
    public void onPlayerBufferingEnded() {
        // Hide loading view
        setLoadingView(false, "", true);
    }

    /**
     * I/O and timeout errors open an alert dialog, each with its own title; all other errors show
     * a short toast. The portal then gets state 11, analytics records a stop, and the debounce is
     * reset so a retry plays at once.
     */
    @Override
    public void onPlayerError(FoMediaPlayerError foMediaPlayerError, String internalDescription) {
        Log.e(TAG, "onPlayerError");
        // Reset playbackdelay when the stream has failed
        mPlaybackDelay = 0;

        // Translate the player error into a readable description
        PlayerService playerService = new PlayerService();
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
            // Duration or position may throw after a failure; in that case the portal still
            // receives state 11 with 0 for both values.
            try {
                mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
            } catch(Exception e) {
                Log.e(TAG, "onPlayerError failed with an exception when trying to get duration or position", e);
                mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_MEDIA_PLAYER_ERROR, 0, 0);
            }
        }
        // Tell analytics engine that the stream has stopped with an error
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
        addConsoleText("onPlayerError: " + foMediaPlayerError + ", " + internalDescription);
    }


    /**
     * End of stream sends state 20 with the final duration and position, then reports a stop to
     * analytics.
     */
    @Override
    public void onCompletion() {
        if(mWidgetPortalFragment != null) {
            mWidgetPortalFragment.onStateChanged(MEDIAPLAYER_STATE_ON_EDGE_OF_STREAM_REACHED, mFoMediaPlayer.getDuration(), mFoMediaPlayer.getPosition());
        }
        // Tell analytics engine that the stream has stopped
        if (mAnalytics != null) {
            mAnalytics.onPlaybackStopped();
        }
    }

    /**
     * Player debug text goes to the console only when the console is enabled and visible.
     */
    @Override
    public void onDebug(String info) {
        addConsoleText(info);
    }


    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> foMediaPlayerSubtitles, int selectedIndex) {
        for (FoMediaPlayerSubtitle item : foMediaPlayerSubtitles) {
            Log.e(TAG, "Item: " + item);
        }
    }

    @Override
    public void onPlaybackStarted() {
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
        // Retry hides the error, shows an opaque loading overlay and reloads the portal. Because
        // the portal fragment already exists by then, loadWidgetPortalFragment reloads it instead
        // of creating a new one.
        Log.e(TAG, "Reload widget portal");
        hideErrorFragment();
        setLoadingView(true, "", false);
        loadWidgetPortalFragment();
    }

    /**
     * Cancelling the error screen closes the activity.
     */
    @Override
    public void onErrorFragmentListenerCancel(int id) {
        finish();
    }

    @Override
    public void onErrorFragmentListenerOptional(int id) {
    }

    /**
     * onConfirmClosed() will either has 'positive' (yes) or not (no)
     * that the dialog was closed with,
     *
     * @param positive for yes, negative for no
     * @param tag for identifying the dialog that was closed
     */
    @Override
    public void onConfirmClosed(boolean positive, String tag) {
        Log.e(TAG, "Positive: " + positive + "Tag: " + tag);
    }


    // Update when the product list is updated
    @Override
    public void onUserProductsListUpdated(final List<Product> products) {
        // Available nPVR recodings
        if (mUserController.isProductAvailable(ProductType.NETWORK_RECORDING)) {
            // When network recording is available, recordings are loaded using the version string
            // of a newly built player fragment made from the same properties, separate from the
            // hosted player. The drawer is then updated so product items match the new list.
            NpvrController npvrController = NpvrController.getInstance(this);
            npvrController.loadRecordings(FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion());
        }
        updateNavigationView();
    }

}
