/*
 * Drives the tablet screen, where one activity hosts the web portal and switches it between the TV
 * guide and on-demand views by injecting key-event scripts rather than starting activities.
 * mCurrentNavigationId holds the shown view: getSelfNavDrawerItem reports it, setLayout reads it
 * for the content margin, and the menu callbacks check it before toggling the toolbar.
 * mPortalLoaded gates the on-demand switch; it is cleared on each resume and set when the portal
 * reports loading. A property flag can hide all native views, hiding the toolbar and locking the
 * drawer. Closing from the portal needs two back presses within four seconds.
 */
package com.evlazo.android.activity.hybridviews;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.SupportActivity;
import com.evlazo.android.activity.nativeviews.UserSettingActivity;
import com.evlazo.android.service.PropertyService;

/**
 * Tablet activity hosting the web portal view.
 * It also handles the navigation to the other views of the client.
 *
 * @see android.app.Activity
 * @see android.support.v7.widget.Toolbar
 *
 */
public class MainHybridTabletActivity extends AbstractPhoneTabletActivity {

    private static final String TAG = MainHybridTabletActivity.class.getSimpleName();
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final long DELAY_BACKBUTTON = 4000;

    public View mBufferBackground;
    public View mBufferContainer;
    public TextView mBufferTextView;

    public NavigationView mNavigationView;
    private PropertyService mPropertyService;

    private Toolbar mToolbar;
    private RelativeLayout mContentContainer;
    /**
     * Time of the last toast-showing back press; starting at zero means the first press always
     * falls outside the window.
     */
    private long mBackButtonTimestamp = 0;

    /**
     * Starts on the TV guide and is reset to it on every resume.
     */
    private int mCurrentNavigationId = R.id.navigation_tvguide;

    private boolean mPortalLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout work because setLayout, called later in onCreate, queries it.
        mPropertyService = new PropertyService(this);
        setContentView(R.layout.activity_main_hybrid_tablet);

        // Init buffer
        mBufferContainer = findViewById(R.id.player_buffer_container);
        mBufferTextView = (TextView) findViewById(R.id.player_buffer_buffer_textview);
        mBufferBackground = findViewById(R.id.playber_buffer_background);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Shows the up affordance without the home icon and with an empty title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("");
        mContentContainer = (RelativeLayout) findViewById(R.id.contentContainer);

        loadMediaPlayerFragment();

        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        onCreateNavigation();


        // Applied after navigation setup, using the initial TV guide id to choose the top margin.
        setLayout();
        setLoadingView(true, "", true);

    }

    @Override
    public void onResume() {
        // Cleared before super.onResume rather than after, so a load signal delivered during the
        // parent's resume is kept.
        mPortalLoaded = false;
        super.onResume();
        // Each resume returns the selection to the TV guide and syncs the menu, but does not rerun
        // setLayout.
        mCurrentNavigationId = R.id.navigation_tvguide;
        syncNavigationMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation is part of the margin rule in setLayout, so margins are recomputed.
        setLayout();
    }

    @Override
    public void setLoadingViewPosition(int startX, int startY, int width, int height) {
        Log.e(TAG, "setLoadingViewPosition: "+startX+", "+startY);
        // Same placement as the phone screen; e.g. (0, 56, 800, 400) puts an 800 by 400 box 56 px
        // from the top.
        RelativeLayout.LayoutParams bufferLayoutParams =
                new RelativeLayout.LayoutParams(width, height);
        bufferLayoutParams.setMargins(startX, startY, 0, 0);

        mBufferContainer.setLayoutParams(bufferLayoutParams);
    }

    /**
     * Text is set even when hiding; the background flag is inverted and applied regardless of
     * visibility.
     */
    @Override
    public void setLoadingView(boolean visible, String text,
            boolean transparentBackground) {
        // Set text
        mBufferTextView.setText(text);

        // Set visibility
        if (visible) {
            mBufferContainer.setVisibility(View.VISIBLE);
        } else {
            mBufferContainer.setVisibility(View.GONE);
        }

        if (transparentBackground) {
            mBufferBackground.setVisibility(View.GONE);
        } else {
            mBufferBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the portrait TV guide with native views allowed pushes content down by the toolbar
     * height; landscape, on-demand and the hide flag give zero margins. With the flag set, the
     * toolbar is hidden and the drawer locked closed on every run, and nothing here reverses that.
     */
    private void setLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                mCurrentNavigationId == R.id.navigation_tvguide && !mPropertyService.hybridHideAllNativeViews()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContentContainer.getLayoutParams();
            // getDimension returns float pixels and the cast truncates, e.g. 56.7 becomes 56.
            params.setMargins(0, (int)(getResources().getDimension(R.dimen.toolbar_height)), 0, 0);
            mContentContainer.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContentContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mContentContainer.setLayoutParams(params);
        }
        if (mPropertyService.hybridHideAllNativeViews()) {
            getSupportActionBar().hide();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Unlike the phone screen, this reports whichever view is shown, so reselecting it is
        // ignored.
        return mCurrentNavigationId;
    }

    @Override
    public void launchNavigationActivity(int navId) {
        if (navId != getSelfNavDrawerItem()) {
            switch (navId) {
                case R.id.navigation_vod:
                    // Until the portal has loaded, on-demand is refused with a toast, and the menu
                    // is synced while mCurrentNavigationId still holds the previous view.
                    if (mPortalLoaded) {
                        getSupportActionBar().hide();
                        Log.e(TAG, "Open navigation VOD");
                        // The id is updated before syncing, so the menu and the later setLayout
                        // both see on-demand.
                        mCurrentNavigationId = R.id.navigation_vod;
                        syncNavigationMenu();
                        loadUrl("javascript:fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.KEY_ON_DEMAND));");
                    } else {
                        mToastService.showToast(this, getString(R.string.widgetportal_portal_not_ready), Toast.LENGTH_SHORT);
                        syncNavigationMenu();
                    }
                    break;
                case R.id.navigation_tvguide:
                    // The TV guide switch does not wait for mPortalLoaded; the toolbar is shown
                    // here, and setLayout then hides it again if native views are hidden.
                    getSupportActionBar().show();
                    Log.e(TAG, "Open navigation tv guide");
                    mCurrentNavigationId = R.id.navigation_tvguide;
                    syncNavigationMenu();
                    loadUrl("javascript:fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.KEY_TV));");
                    break;
                case R.id.navigation_settings:
                    // Settings opens as a separate activity and leaves mCurrentNavigationId
                    // unchanged.
                    getSupportActionBar().show();
                    Intent intent = new Intent(this, UserSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.navigation_debug_settings:
                    intent = new Intent(this, DebugSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.navigation_help:
                    intent = new Intent(this, SupportActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
        // The layout is refreshed even when the current item is selected again
        setLayout();
    }

    @Override
    public void onWidgetPortalFragmentFinishActivity() {
        // A press more than 4000 ms after the last toast shows the toast and restarts the window;
        // otherwise the toast is cancelled and the activity finishes. E.g. presses at 10000 and
        // 12500 close; presses at 10000 and 15000 only show the toast again.
        if (System.currentTimeMillis() - mBackButtonTimestamp > DELAY_BACKBUTTON) {
            mToastService.showToast(this, getString(R.string.toast_close), Toast.LENGTH_SHORT);
            mBackButtonTimestamp = System.currentTimeMillis();
        } else {
            mToastService.cancelToast();
            finish();
        }
    }

    @Override
    public void onWidgetPortalFragmentShowMenu() {
        // The toolbar follows the portal menu only in the TV guide with native views allowed; the
        // parent handler runs in every case.
        if (mCurrentNavigationId == R.id.navigation_tvguide &&
                !mPropertyService.hybridHideAllNativeViews()) {
            getSupportActionBar().show();
        }
        super.onWidgetPortalFragmentShowMenu();
    }

    @Override
    public void onWidgetPortalFragmentHideMenu() {
        if (mCurrentNavigationId == R.id.navigation_tvguide &&
                !mPropertyService.hybridHideAllNativeViews()) {
            getSupportActionBar().hide();
        }
        super.onWidgetPortalFragmentHideMenu();
    }

    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
        Log.e(TAG, "onWidgetPortalFragmentOnPortalLoaded");
        // Only sets the flag; unlike the phone screen, no script is injected here.
        mPortalLoaded = true;
    }
}
