package com.evlazo.android.activity.nativeviews;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.evlazo.android.R;
import com.evlazo.android.adapter.ChannelSectionPagerAdapter;
import com.evlazo.android.dialogfragment.PasswordDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.fragment.ChannelProgramListFragment;
import com.evlazo.android.view.ViewPageTransformerDepth;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.Arrays;

/**
 * <h1>ChannelProgramListActivity</h1>
 * <p/>
 * Holds the channel program list view and
 * handles ChannelSections.
 */
public class ChannelProgramListActivity extends BaseNativeActivityNav implements ChannelProgramListFragment.OnChannelProgramListFragmentInterface, EpgController.OnEpgLoaderListener, ApplicationController.OnApplicationServiceCacheListener {

    private final static String TAG = ChannelProgramListActivity.class.getSimpleName();

    // Dialog Fragment Tagging
    public static final String TAG_FRAGMENT_DIALOG_PASSWORD = "TAG_FRAGMENT_DIALOG_PASSWORD";

    // Fragment Arguments
    public static final String BUNDLE_KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";

    // API's & Controllers
    private EpgController mEpgController;
    private SettingController mSettingController;

    // Views
    private ViewPager mViewPager;

    // Data
    private Channel mChannel;
    private ChannelSectionPagerAdapter mChannelSectionAdapter;
    private ChannelTransformer mChannelTransformer;

    // Helfers
    private Handler mHandler;
    private Runnable mRunnable;

    // Position of channel list
    private int mChannelPosition = 0;

    /**
     * Expects the Channel under BUNDLE_KEY_CHANNEL in the intent. initViews looks up its position,
     * and onEpgChannelsLoaded calls getId() on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channelprogram_list);

        // Get intent data
        Intent intent = getIntent();

        // Init Handler
        mHandler = new Handler();

        // Controllers
        mEpgController = EpgController.getInstance(this);
        mSettingController = SettingController.getInstance(this);
        // Assigns the inherited statistics controller for this activity, passing a newly created
        // player fragment.
        mStatisticsController = StatisticsController.getInstance(this, new FoMediaPlayerFragment(), "ANDROID");

        // Views
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Receive argument
        mChannel = (Channel)intent.getSerializableExtra(BUNDLE_KEY_CHANNEL);

        // Navigation and toolbar
        super.onCreateNavigationAndToolbar(false);

        // Channel Transformer
        mChannelTransformer = new ChannelTransformer(this, mSettingController.getSetting());

        // Init view content, and set ChannelProgramListFragment from current ChannelSection
        initViews();
    }

    /**
     * Init views content, and set ChannelProgramListFragment from current ChannelSection
     * Used rather from onCreate callback.
     */
    private void initViews() {

        //Set transformerpage
        if (Build.VERSION.SDK_INT >= 18) {
            // The depth page transformer is only applied on API level 18 and above. Older devices
            // keep the pager's default transition.
            mViewPager.setPageTransformer(true, new ViewPageTransformerDepth());
        }

        //Create section adapter
        mChannelSectionAdapter =
                new ChannelSectionPagerAdapter(getFragmentManager(), ChannelProgramListActivity.this);

        // Find current position of SwipeLayout and update with latest provide Channel
        mChannelPosition = mEpgController.getPositionByChannel(mChannel);

        //Request programs for the selected channel
        mEpgController.loadChannelPrograms(mEpgController.getFavoriteChannelByPosition(mChannelPosition), false,24, -1);

        // Update program list from selected channel
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the position is recorded here. The program load waits for the scroll to
                // settle (see onPageScrollStateChanged).
                mChannelPosition = position;
                //Reset Parentallock timer
                mEpgController.validateParentalLockSession(null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //If program list view has been user scrolled, changed selected channel program list view
                mHandler.removeCallbacks(mRunnable);

                //When ViewPager is not scrolling == scroll is idle
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Every scroll state change cancels any pending load, and a new one is posted
                    // only when the pager is idle. As a result, programs load once, 400 ms after
                    // the last swipe settles. Swiping quickly across five channels requests only
                    // the one the pager stops on.
                    mRunnable = new Runnable() {
                        // Updates mChannel so that onEpgChannelsLoaded checks the channel
                        // currently shown, not the one the activity was opened with.
                        @Override
                        public void run() {

                            // Retrieve current displaying channel (by current position swipe)
                            mChannel = mEpgController.getFavoriteChannelByPosition(mChannelPosition);

                            //Request programs for the selected channel
                            mEpgController.loadChannelPrograms(mEpgController.getFavoriteChannelByPosition(mChannelPosition), true, 24, -1);
                        }
                    };

                    // Delay fragment change
                    mHandler.postDelayed(mRunnable, 400);
                }

            }
        });

        //Set section adapter for SwipeLayout
        mViewPager.setAdapter(mChannelSectionAdapter);

        //Select current channel
        mViewPager.setCurrentItem(mChannelPosition);

        // Override all fonts in its descendant views
        overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Listeners registered here are removed in onPause, so callbacks only reach this activity
     * while it is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Use callback for Epg Control
        mEpgController.registerEpgLoaderListener(this);

        // Delete Programs that are passed endtime
        mEpgController.removeProgramsPassedEndtime(true);

        // Register for Application cache callback
        mApplicationController.registerOnApplicationServiceCacheListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for epg callbacks
        mEpgController.unRegisterEpgLoaderListener(this);

        // Unregister from Application Cache callback
        mApplicationController.unRegisterOnApplicationServiceCacheListener();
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
     *  Interface Callback
     */
    @Override
    public void onProgramSelected(Channel channel, Program program) {
        Intent intent = new Intent(this, ProgramActivity.class);
        intent.putExtra(BUNDLE_KEY_CHANNEL, channel);
        intent.putExtra(ProgramActivity.BUNDLE_KEY_PROGRAM, program);
        startActivity(intent);
    }

    @Override
    public void onChannelProgramPlay(Channel chan) {

        // The channel is reloaded by id, and this fresh copy is what gets unlocked and played.
        final Channel channel = mEpgController.getChannel(chan.getId());

        //If channels are parental locked
        if (mEpgController.isParentalLocked(chan) && mSettingController.getSetting().isParentalLocksEnabled()) {

            //Start lock dialog
            PasswordDialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(getString(R.string.parentallock_password_title), getString(R.string.parentallock_password_text));
            // Playback only starts after the password is validated. The lock session is validated
            // for the channel before playing it.
            passwordDialogFragment.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_PASSWORD);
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

    /**
     * Programs are loaded for the channel that owns the given program, not for the page currently
     * selected.
     */
    @Override
    public void onChannelProgramPaginationRequest(Program program) {
        // Find current channel to list programs for
        Channel channel = mEpgController.getChannelByChannelId(program.getChannelId());

        // Load programs for current channel
        mEpgController.loadChannelPrograms(channel, true, 24, -1);
    }

    @Override
    public CursorLoader getChannelProgramCursorLoader(Channel channel) {
        // Return programs from selected channel
        return mEpgController.getChannelProgramListCursorLoader(channel);
    }

    @Override
    public void onChannelProgramRefresh(Channel channel) {
        //Request to reload channel programs
        mEpgController.loadChannelPrograms(channel, false, 24, -1);
    }

    /**
     * OnEpgLoaderListener
     */
    @Override
    public void onEpgChannelsLoaded(NetworkStatus networkStatus) {
        // Let check if new data has been provided
        if(networkStatus == NetworkStatus.SUCCESS) {
            //Selected channel should still exist in API
            if(mEpgController.getFavoriteChannel(mChannel.getId()) == null) {
                // Set channel by current position
                mChannel = mEpgController.getFavoriteChannelByPosition(0);

                // Finish and let return to previous activity.
                if(mChannel == null) {
                    // With no favorite channels left there is nothing to show, so the activity
                    // closes. The return skips the cursor work below.
                    finish();
                    return;
                }
            }

            // Retrieve channel list Cursor
            Cursor cursor = mEpgController.getFavoriteChannelListCursor();

            // Create storage containers for CursorToChannel transformation
            Channel channels[] = new Channel[cursor.getCount()];

            // Transform channel cursor
            int counter = 0;
            // The array is sized from getCount() and filled in cursor order, so its order matches
            // the favorite channel order.
            while (cursor.moveToNext()) {
                channels[counter] = mChannelTransformer.cursorToChannel(cursor, Util.convertWithScale(this, 400), Util.convertWithScale(this, 80));
                counter++;
            }

            // close cursor
            cursor.close();

            //If sections has changed reinit views
            if(!Arrays.equals(mChannelSectionAdapter.getChannelsArray(), channels)) {
                // Arrays.equals compares element by element with Channel.equals. The pager is only
                // rebuilt when the favorite list has changed. A rebuild also requests programs for
                // the current position again.
                initViews();
            }
        }
    }

    @Override
    public void onEpgChannelProgramsLoaded(NetworkStatus networkStatus, Channel channel) {
        // Hide refresher
        ChannelProgramListFragment channelProgramListFragment = mChannelSectionAdapter.getFragment(channel);
        // The adapter returns null when no page fragment exists for this channel, for example when
        // its page has not been created.
        if(channelProgramListFragment != null) {
            channelProgramListFragment.hideRefresher();
        }
    }


    /**
     * ApplicationController.OnApplicationServiceCacheListener
     */
    @Override
    public void onApplicationServiceProgramCacheInvalidated() {
        // An invalidated program cache closes this screen, which returns the user to the previous
        // activity.
        Log.d(TAG, "On Application service program cache invalidated");

        // Finish and let return to previous activity.
        finish();
    }

}
