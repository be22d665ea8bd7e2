/*
 * Shows the TV guide channel list in a ChannelListFragment and plays channels, putting
 * parental-locked ones behind a password dialog. onCreate sets up the controllers. Only when an
 * active user exists does it create the media player fragment, optionally validate the login and
 * add the list fragment. The player fragment's version is passed to every channel and recording
 * load. onResume registers for EPG callbacks, reloads channels and limits how often product
 * subscriptions are synced; with no user it opens StartupActivity and finishes. EPG load callbacks
 * clear both progress indicators, and selecting a list item opens ChannelProgramListActivity.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fragment.ChannelListFragment;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

/**
 * <h1>ChannelListActivity</h1>
 * <p/>
 * Holds the list of all channels from ChannelListFragment
 * and plays channels using FoMediaPlayerFragment.
 */
public class ChannelListActivity extends BaseNativeActivityNav implements ChannelListFragment.OnChannelListFragmentListener, EpgController.OnEpgLoaderListener {

    private final static String TAG = ChannelListActivity.class.getSimpleName();
    /**
     * Fragment tag for the parental-lock password dialog shown by onChannelListPlay.
     */
    private final static String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";

    // Fragments
    private ChannelListFragment mChannelListFragment;

    // API's & Controller
    private EpgController mEpgController;
    private UserController mUserController;
    private NpvrController mNpvrController;
    private SettingController mSettingController;

    // Timestamps
    private long mLastProductionSubscriptionSyncTimestamp = 0;

    // FoMediaPlayer
    private FoMediaPlayerFragment mFoMediaPlayerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        // Controllers
        mEpgController = EpgController.getInstance(this);
        mUserController = UserController.getInstance(this);
        mNpvrController = NpvrController.getInstance(this);
        mSettingController = SettingController.getInstance(this);

        // Everything below depends on this user, so with no active user the player fragment stays
        // null and no list fragment is added; onResume then redirects to StartupActivity.
        User user = mUserController.getActiveUser();

        // Create MediaPlayer Fragment and validate
        if(user != null) {
            mFoMediaPlayerFragment = FoMediaPlayerFragment.newInstance(mApplicationController.getFoMediaPlayerProperties());
            // The extra defaults to true, so a caller must pass false explicitly to skip login
            // validation.
            final boolean validateLogin = getIntent().getBooleanExtra("KEY_VALIDATE_LOGIN", true);
            if (validateLogin) {
                mUserController.validateLogin(mFoMediaPlayerFragment);
            }

            // Navigation and toolbar
            super.onCreateNavigationAndToolbar(true);

            // Create Channel List Fragment
            mChannelListFragment = ChannelListFragment.newInstance();
            Bundle bundle = new Bundle();
            // The list fragment receives an empty argument bundle.
            mChannelListFragment.setArguments(bundle);

            // Add Channel List Fragment to View
            FragmentManager fragmentManager = getFragmentManager();
            // replace rather than add, so any fragment already in content_frame is swapped out
            // instead of stacked.
            fragmentManager.beginTransaction().replace(R.id.content_frame, mChannelListFragment).commit();

            // Recordings are only loaded when the user's products include network recording.
            if (mUserController.isProductAvailable(ProductType.NETWORK_RECORDING)) {
                mNpvrController.loadRecordings(mFoMediaPlayerFragment.getFoPlayerVersion());
            }
        }
    }

    @Override
    protected boolean showFinishAppFlow() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard also keeps mFoMediaPlayerFragment from being used when it was never created.
        if(mUserController.getActiveUser() != null) {

            // Use callback for Epg Control
            mEpgController.registerEpgLoaderListener(this);

            //Reset Parentallock timer
            mEpgController.validateParentalLockSession(null);

            //Set progress bar loader
            setProgressBarIndeterminateVisibility(true);

            // Load channels
            mEpgController.loadChannels(mFoMediaPlayerFragment.getFoPlayerVersion(), false);

            // Fetch all product codes available to the user. (If not already done recently)
            int LOAD_INTERVAL = 2*60*1000; // 2 minutes.
            // The timestamp starts at 0, so the first resume always syncs. Example: a sync at
            // 1,000,000 ms sets the next allowed time to 1,120,000; a resume at 1,060,000 skips
            // the sync, and one at 1,130,000 runs it and moves the timestamp forward.
            if(mLastProductionSubscriptionSyncTimestamp + LOAD_INTERVAL < System.currentTimeMillis()) {
                mLastProductionSubscriptionSyncTimestamp = System.currentTimeMillis();
                mUserController.loadProductSubscriptions();
            }
        } else {
            //If no user logged in, move to StartupActivity
            Intent intent = new Intent(this, StartupActivity.class);
            startActivity(intent);
            // finish removes this screen so that back navigation from the startup flow does not
            // return to a list with no user.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for epg callbacks
        mEpgController.unRegisterEpgLoaderListener(this);

        // UnRegister listener (player only exists when a user was logged in)
        if (mFoMediaPlayerFragment != null) {
            // The null check covers the no-user case where onCreate never created the player.
            mFoMediaPlayerFragment.unregisterFoMediaPlayerCallbackListener();
        }
    }

    @Override
    public void onDestroy() {
        // Queued statistics events are flushed before the activity goes away.
        super.onDestroy();

        // Flush statistics events
        mStatisticsController.flushEvents();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_tvguide;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.drawer_tvguide);
    }

    /**
     * ChannelListFragmentInterface
     */
    /** {@inheritDoc} **/
    @Override
    public void onChannelListItemSelected(Channel channel) {
        Intent intent = new Intent(this, ChannelProgramListActivity.class);
        // The whole Channel object goes in as an extra, and ChannelProgramListActivity reads it
        // back under the same key.
        intent.putExtra(ChannelProgramListActivity.BUNDLE_KEY_CHANNEL, channel);
        startActivity(intent);
    }

    /** {@inheritDoc} **/
    @Override
    public void onChannelListPlay(long channelRowId) {

        // The row id is resolved through the EPG controller, so the channel played is the stored
        // one and not a list snapshot.
        final Channel channel = mEpgController.getChannel(channelRowId);

        //If channel is parental locked
        if (mEpgController.isParentalLocked(channel) && mSettingController.getSetting().isParentalLocksEnabled()) {

            //Start lock dialog
            final PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(getString(R.string.parentallock_password_title), getString(R.string.parentallock_password_text));
            passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
            // The listener is registered after show. A rejected password does nothing, so the
            // channel is not played.
            passwordDialogFragment.registerListener(this, new PasswordDialogFragment.OnPasswordDialogFragmentListener() {
                @Override
                public void onPasswordValidation(boolean validate) {
                    if(validate) {
                        //validate parental lock session
                        mEpgController.validateParentalLockSession(channel);
                        //play
                        playChannel(channel);
                    }
                }
            });
        } else {
            playChannel(channel);
        }
    }

    @Override
    public void onRefreshChannelList() {
        // The true flag, unlike the false used in onResume, marks this as a user-requested
        // refresh. This line assumes the player fragment exists.
        mEpgController.loadChannels(mFoMediaPlayerFragment.getFoPlayerVersion(), true);
    }

    /**
     * OnEpgLoaderListener
     */
    /** {@inheritDoc} **/
    @Override
    public void onEpgChannelsLoaded(NetworkStatus networkStatus) {
        // The network status is ignored, so the indicators stop whether the load succeeded or
        // failed.
        setProgressBarIndeterminateVisibility(false);

        // Hide refresher
        if(mChannelListFragment != null) {
            // The list fragment is null when no user was present in onCreate.
            mChannelListFragment.hideRefresher();
        }
    }

    /** {@inheritDoc} **/
    @Override
    public void onEpgChannelProgramsLoaded(NetworkStatus networkStatus, Channel channel) {
        // Program loads for any channel also clear the same indicators.
        setProgressBarIndeterminateVisibility(false);

        // Hide refresher
        if (mChannelListFragment != null) {
            mChannelListFragment.hideRefresher();
        }
    }
}
