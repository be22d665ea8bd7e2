/*
 * Provides the shared base for the native screens: it wires a toolbar and navigation drawer,
 * starts the screen picked in the drawer after a short delay, and shows or hides drawer entries
 * according to the user's products and string resources. Subclasses call
 * onCreateNavigationAndToolbar once their layout is set, and override getSelfNavDrawerItem,
 * getToolbarTitle and showFinishAppFlow to pick the checked entry, the title and the back-press
 * behaviour. Controller listeners, heartbeat, update and statistics services run between onResume
 * and onPause, and analytics follow every lifecycle step. Product updates re-run the menu
 * visibility rules, and service or user-action callbacks show dialogs or return to the startup
 * screen.
 */
package com.evlazo.android.activity.nativeviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evlazo.android.R;
import com.evlazo.android.activity.hybridviews.MainHybridPhoneActivity;
import com.evlazo.android.activity.hybridviews.MainHybridTabletActivity;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.ApplicationServiceAccess;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.Analytics;
import com.evlazo.android.service.AnalyticsImpl;
import com.evlazo.android.service.DialogService;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.List;

/**
 * The user and application-service listeners are registered in onResume and removed in onPause, so
 * their callbacks reach only the activity in the foreground.
 */
public class BaseNativeActivityNav extends AppCompatActivity implements UserController.OnUserProductsUpdatedListener, ApplicationController.OnApplicationServiceStatusListener, UserController.OnUserActionListener, AlertDialogFragment.OnAlertDialogListener {

    private static final String TAG = BaseNativeActivityNav.class.getSimpleName();
    /**
     * Both service dialogs are shown under this one fragment tag.
     */
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_OKKO_SERVICE";
    /**
     * Delay in milliseconds, so the drawer's close animation can play before the next activity
     * starts.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    /**
     * Window in milliseconds for a second back press. For example, a press at 0 ms shows the
     * toast, and a press at 3000 ms finishes; a press at 4500 ms would show the toast again and
     * restart the window.
     */
    private static final long DELAY_BACKBUTTON = 4000;
    /**
     * Id given to the checkbox dialog and compared in onAlertDialogClosed to tell the fair-warning
     * dialog apart.
     */
    private static int TAG_DIALOG_FAIR_WARNING = 110;


    /**
     * Reloaded from assets on every overrideFonts call, including each recursive one.
     */
    private Typeface mFontRegular;

    private Toolbar mToolbar;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private ToastService mToastService;
    /**
     * Time of the last back press that showed the exit toast. At 0 the first press always falls
     * outside the window, because the current time is far larger than 4000.
     */
    private long mBackButtonTimestamp = 0;

    protected ApplicationController mApplicationController;
    private SettingController mSettingController;
    private UserController mUserController;
    public StatisticsController mStatisticsController;
    private Analytics mAnalytics;

    /**
     * Created in onCreate, so the delayed drawer navigation runs on the thread that created the
     * activity.
     */
    private Handler mHandler;
    /**
     * Assigned only when a custom header logo is shown.
     */
    private ImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only controllers and services are set up here; views are wired later in
        // onCreateNavigationAndToolbar, once the subclass has set its layout.
        super.onCreate(savedInstanceState);

        mToastService = new ToastService();
        mHandler = new Handler();

        mUserController = UserController.getInstance(this);
        mApplicationController = ApplicationController.getInstance(this);
        mSettingController = SettingController.getInstance(this);

        // The statistics controller gets a new player fragment and the platform string "ANDROID".
        mStatisticsController = StatisticsController.getInstance(this, new FoMediaPlayerFragment(), "ANDROID");

        mAnalytics = new AnalyticsImpl();
        // Analytics receive the API key from resources and an empty second argument.
        mAnalytics.onActivityCreate(this, getString(R.string.analytics_api_key), "");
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


    /**
     * Called from onResume and updateNavigationView. It needs setSupportActionBar to have run,
     * since it uses the support action bar directly.
     */
    public void syncNavigationAndToolbar() {

        if (mNavigationView != null) {
            mNavigationView.setCheckedItem(getSelfNavDrawerItem());
        }

        getSupportActionBar().setTitle(getToolbarTitle());
    }

    /**
     * Must run after the layout containing toolbar and drawer_layout is set, and before
     * onPostCreate, because mDrawerToggle is assigned only here and onPostCreate and
     * onConfigurationChanged use it. showMenuIcon chooses the drawer icon over the up arrow.
     */
    public void onCreateNavigationAndToolbar(boolean showMenuIcon) {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is built without the toolbar, so it drives the action bar's home button; the
        // two strings describe the open and closed states.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.action_drawer_open,
                R.string.action_drawer_close);

        // Lets the toggle icon follow the drawer as it slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mNavigationView = (NavigationView) findViewById(R.id.navigation);

        if (mNavigationView != null) {
            // One-shot layout listener: it removes itself on the first layout pass, then checks
            // this screen's entry and applies the font to the menu views, which exist only after
            // layout.
            mNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older releases use the
                    // older method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mNavigationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    mNavigationView.setCheckedItem(getSelfNavDrawerItem());
                    overrideFonts(BaseNativeActivityNav.this, mNavigationView);
                }
            });

            mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(final MenuItem item) {

                    // Captured as a final local because the runnable reads it after the delay.
                    final int itemId = item.getItemId();
                    mDrawerLayout.closeDrawers(); // Close Drawer

                    // Launch the selected screen after the drawer close animation
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Entries without a case here do nothing after the drawer closes.
                            switch (itemId) {
                                case R.id.navigation_tvguide: {

                                    // The TV guide entry chooses between the hybrid tablet screen
                                    // and the native channel list.
                                    Setting setting = mSettingController.getSetting();

                                    boolean showTabletApp = false;
                                    boolean showTabletApp21 = false;
                                    boolean showHybridView = false;

                                    // Examples: tablet with AUTOMATIC goes hybrid; phone with
                                    // AUTOMATIC goes to the channel list; tablet with
                                    // AUTOMATIC_APILEVEL21 on API 19 goes to the channel list;
                                    // HYBRID goes hybrid on any device.
                                    if (getResources().getBoolean(R.bool.isTablet) && setting.getRenderingMethod() == RenderingMethod.AUTOMATIC) {
                                        showTabletApp = true;
                                    }

                                    if (getResources().getBoolean(R.bool.isTablet) && setting.getRenderingMethod() == RenderingMethod.AUTOMATIC_APILEVEL21 && Build.VERSION.SDK_INT >= 21) {
                                        showTabletApp21 = true;
                                    }

                                    if (setting.getRenderingMethod() == RenderingMethod.HYBRID) {
                                        showHybridView = true;
                                    }

                                    if (showTabletApp || showTabletApp21 || showHybridView) {

                                        Intent intent = new Intent(BaseNativeActivityNav.this, MainHybridTabletActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    } else {
                                        Intent intent = new Intent(BaseNativeActivityNav.this, ChannelListActivity.class);
                                        // NEW_TASK plus CLEAR_TASK empties the back stack, so the
                                        // channel list becomes the task's root. finish also ends
                                        // this screen, and login validation is switched off
                                        // through the extra.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("KEY_VALIDATE_LOGIN", false);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }

                                    break;
                                }

                                // Recordings, scheduled recordings and VOD are pushed on top
                                // without finishing, so back returns here.
                                case R.id.navigation_npvr_recordings: {

                                    Intent intent = new Intent(BaseNativeActivityNav.this, RecordingListActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    break;
                                }

                                case R.id.navigation_npvr_recordings_scheduled: {

                                    Intent intent = new Intent(BaseNativeActivityNav.this, RecordingScheduledListActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    break;
                                }

                                case R.id.navigation_vod:{

                                    Intent intent = new Intent(BaseNativeActivityNav.this, MainHybridPhoneActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    break;

                                }

                                // Help, settings and debug settings open without the fade
                                // transition.
                                case R.id.navigation_help: {

                                    Intent intent = new Intent(BaseNativeActivityNav.this, SupportActivity.class);
                                    startActivity(intent);

                                    break;
                                }

                                case R.id.navigation_settings: {

                                    Intent intent = new Intent(BaseNativeActivityNav.this, UserSettingActivity.class);
                                    startActivity(intent);

                                    break;
                                }

                                case R.id.navigation_debug_settings: {

                                    Intent intent = new Intent(BaseNativeActivityNav.this, DebugSettingActivity.class);
                                    startActivity(intent);

                                    break;
                                }

                            }
                        }
                    }, NAVDRAWER_LAUNCH_DELAY);

                    // Returning false leaves the tapped item unselected; the checked entry comes
                    // only from getSelfNavDrawerItem through setCheckedItem.
                    return false;
                }
            });

            // The home button is enabled so the toggle can show either the drawer icon or the up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // With the indicator off, the home button shows the up arrow and onOptionsItemSelected
            // finishes the activity.
            if (showMenuIcon) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            } else {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }


            // Handle product and debug views
            Menu navigationMenu = mNavigationView.getMenu();
            mSettingController.getSetting();

            // At setup, missing products only hide entries; updateNavigationView later sets
            // visibility both ways.
            if(!mUserController.isProductAvailable(ProductType.NETWORK_RECORDING))
            {
                MenuItem menuItemNpvr = navigationMenu.findItem(R.id.navigation_npvr_recordings);
                if(menuItemNpvr != null)
                {
                    menuItemNpvr.setVisible(false);
                }

                MenuItem menuItemNpvrScheduled = navigationMenu.findItem(R.id.navigation_npvr_recordings_scheduled);
                if(menuItemNpvrScheduled != null)
                {
                    menuItemNpvrScheduled.setVisible(false);
                }
            }

            if(!mUserController.isProductAvailable(ProductType.XOD_SHOP))
            {
                MenuItem menuItemVod = navigationMenu.findItem(R.id.navigation_vod);
                if(menuItemVod != null)
                {
                    menuItemVod.setVisible(false);
                }
            }

            // The debug entry is shown only when the resource is exactly "1"; otherwise its
            // visibility stays as the menu declares it.
            if(getString(R.string.debug_settings_view).equals("1"))
            {
                MenuItem menuItemDebugSettings = navigationMenu.findItem(R.id.navigation_debug_settings);
                if(menuItemDebugSettings != null)
                {
                    menuItemDebugSettings.setVisible(true);
                }

            }

            // Help is hidden when the help_link resource is empty.
            if(getString(R.string.help_link).equals(""))
            {
                MenuItem menuItemHelp = navigationMenu.findItem(R.id.navigation_help);
                if(menuItemHelp != null)
                {
                    menuItemHelp.setVisible(false);
                }
            }

            // Custom Logo
            User user = mUserController.getActiveUser();
            NetworkImageView customLogo = (NetworkImageView) mNavigationView.findViewById(R.id.logoNetworkView);
            String logoUrl = user.getCustomLogoUrl();

            if(customLogo != null)
            {
                // A logo URL counts only if it is non-null, non-empty and not the text "null" in
                // any case. For example, "NULL" keeps the default logo.
                if(logoUrl != null && !logoUrl.equals("") && !logoUrl.equalsIgnoreCase("null"))
                {
                    mImageLoader = VolleyQueueSingleton.getInstance(this).getImageLoader();

                    customLogo.setVisibility(View.VISIBLE);
                    customLogo.setImageUrl(user.getCustomLogoUrl(), mImageLoader);
                    // This resource is shown in place of the custom logo until the network image
                    // arrives.
                    customLogo.setDefaultImageResId(R.drawable.logo_navigation_header);

                    ImageView defaultLogo = (ImageView) mNavigationView.findViewById(R.id.logo);
                    defaultLogo.setVisibility(View.GONE);
                }
            }

            // Called after the indicator is configured, so the icon matches the current drawer
            // state.
            mDrawerToggle.syncState();

        } else {

            // Layouts without a navigation view still get the toggle, but with its indicator off,
            // so home acts as up.
            Log.e(TAG, "NO Navigation view found");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Unlike setup, this sets each product entry's visibility to the current availability, so
     * entries can reappear. mNavigationView must be non-null; the caller checks it.
     */
    private void updateNavigationView()
    {
        // Handle product views
        Menu navigationMenu = mNavigationView.getMenu();

        boolean showNpvr = mUserController.isProductAvailable(ProductType.NETWORK_RECORDING);

        MenuItem menuItemNpvr = navigationMenu.findItem(R.id.navigation_npvr_recordings);
        if(menuItemNpvr != null)
        {
            menuItemNpvr.setVisible(showNpvr);
        }

        MenuItem menuItemNpvrScheduled = navigationMenu.findItem(R.id.navigation_npvr_recordings_scheduled);
        if(menuItemNpvrScheduled != null)
        {
            menuItemNpvrScheduled.setVisible(showNpvr);
        }

        boolean showVod = mUserController.isProductAvailable(ProductType.XOD_SHOP);

        MenuItem menuItemVod = navigationMenu.findItem(R.id.navigation_vod);
        if(menuItemVod != null)
        {
            menuItemVod.setVisible(showVod);
        }

        // After the visibility changes, the toggle, checked entry, title and menu fonts are all
        // brought up to date again.
        mDrawerToggle.syncState();

        syncNavigationAndToolbar();

        overrideFonts(this, mNavigationView);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Listeners, heartbeat, update and statistics services started here are stopped again in
        // onPause.
        mUserController.registerUserProductsUpdatedListener(this);
        mUserController.registerUserActionListener(this);

        // A player fragment is created only to read the player version sent with the heartbeat.
        String versionName = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties()).getFoPlayerVersion();
        mApplicationController.startHeartBeat(versionName);
        mApplicationController.startUpdateService();
        mApplicationController.registerOnApplicationServiceStatusListener(this);

        mStatisticsController.startStatisticsService();

        // Track resume activity
        mAnalytics.onActivityResume(this);

        // Reapplied on every resume, along with fonts over the whole content view.
        syncNavigationAndToolbar();

        overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here stops callbacks while another activity is in front.
        mUserController.unRegisterUserProductsUpdatedListener();
        mApplicationController.stopHeartBeat();
        mApplicationController.stopUpdateService();
        mApplicationController.unRegisterOnApplicationServiceStatusListener();
        mUserController.unRegisterUserActionListener();

        mStatisticsController.stopStatisticsService();

        mAnalytics.onActivityPause(this);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and state restore, so the icon reflects a restored drawer state;
        // mDrawerToggle must already be assigned.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle updates its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated; returning true still shows the options menu.
        return true;
    }


    /**
     * The toggle gets the item first. If it does not consume it, home finishes the activity and
     * other ids go to the superclass. handled stays true when the toggle or home handled it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        int id = item.getItemId();

        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            if (id == android.R.id.home) {
                finish();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAnalytics.onActivityDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and nothing else happens for that press.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {

            // Double-press exit applies only to subclasses returning true; the others use the
            // default back behaviour.
            if (showFinishAppFlow()) {

                // More than 4000 ms since the last toast means this is a first press.
                if (System.currentTimeMillis() - mBackButtonTimestamp > DELAY_BACKBUTTON) {

                    mToastService.showToast(BaseNativeActivityNav.this, getString(R.string.toast_close), Toast.LENGTH_SHORT);
                    mBackButtonTimestamp = System.currentTimeMillis();
                } else {

                    // The toast is cancelled so it does not linger after the activity finishes.
                    mToastService.cancelToast();
                    finish();
                }

            } else {
                super.onBackPressed();
            }


        }
    }

    /**
     * Walks the view tree depth-first: a ViewGroup recurses into each child, and a TextView that
     * is not a group gets the regular font. Any exception, such as a missing asset, is logged and
     * ends only that call, leaving its subtree unchanged.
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
            } else {

                if (v instanceof TextView) {

                    ((TextView) v).setTypeface(mFontRegular);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not change font", e);
        }
    }

    /**
     * Default checked drawer entry; subclasses override it for their own screen.
     */
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_tvguide;
    }

    /**
     * Default empty toolbar title.
     */
    protected String getToolbarTitle() {
        return "";
    }

    /**
     * Default is false, so back presses are not intercepted by the double-press exit.
     */
    protected boolean showFinishAppFlow() {
        return false;
    }


    /**
     * The channel travels as a Serializable extra under the player activity's key.
     */
    public void playChannel(Channel channel)
    {
        Intent intent = new Intent(this, PlayerChannelActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(PlayerChannelActivity.BUNDLE_KEY_CHANNEL, channel);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onUserProductsListUpdated(List<Product> products) {

        // With network recording available, recordings are loaded, passing the player version
        // taken from a new fragment.
        if(mUserController.isProductAvailable(ProductType.NETWORK_RECORDING))
        {
            NpvrController npvrController = NpvrController.getInstance(this);

            FoMediaPlayerFragment mediaPlayerFragment = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties());
            String versionName = mediaPlayerFragment.getFoPlayerVersion();

            npvrController.loadRecordings(versionName);
        }

        // Layouts without a navigation view have no menu to update
        if (mNavigationView != null) {
            updateNavigationView();
        }
    }

    @Override
    public void onApplicationServiceAccessChanged(ApplicationServiceAccess applicationServiceAccess) {
        // Other access values are ignored. Both dialogs share TAG_FRAGMENT_DIALOG_ERROR.
        switch (applicationServiceAccess) {
            case OKKO_WARNING: {
                AlertDialogFragment alertDialogOkko = DialogService.getAlertDialog(
                        getString(R.string.okko_service_alert_dialog_title),
                        getString(R.string.okko_service_alert_dialog_text));
                alertDialogOkko.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                break;
            }

            case MOBILE_NETWORK_WARNING: {

                // Its checkbox result comes back through onAlertDialogClosed with
                // TAG_DIALOG_FAIR_WARNING as the id.
                AlertDialogFragment alertDialogNetworkWarning = DialogService.getAlertDialogWithCheckbox(
                        getString(R.string.ooh_fair_warning_network_title),
                        getString(R.string.ooh_fair_warning_network_text),
                        getString(R.string.generic_do_not_show_again),
                        TAG_DIALOG_FAIR_WARNING);
                alertDialogNetworkWarning.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                break;
            }
        }
    }

    @Override
    public void onUserActionRequired(UserAction userAction) {
        switch (userAction) {
            // Both actions finish this screen and restart StartupActivity, with flags that clear
            // the existing task.
            case LOGIN_REQUIRED: {
                finish();

                Intent intent = new Intent(BaseNativeActivityNav.this, StartupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                break;
            }

            case TOO_MANY_REGISTRED_DEVICES: {
                finish();

                Intent intent = new Intent(BaseNativeActivityNav.this, StartupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                break;
            }
        }
    }

    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checked, int id) {
        // Only a ticked checkbox on the fair-warning dialog is acted on; a missing active user is
        // skipped, and the change is saved through updateUser.
        if (id == TAG_DIALOG_FAIR_WARNING && checked) {
            User user = mUserController.getActiveUser();
            if (user != null) {
                user.setShowFairWarning(false);
                mUserController.updateUser(user);
            }
        }
    }

}
