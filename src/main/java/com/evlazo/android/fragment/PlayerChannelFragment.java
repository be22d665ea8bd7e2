/*
 * Shows what one channel is airing inside the player: its logo, the current program's title, start
 * and end time and description, or a parental lock panel in place of the program details. The
 * channel arrives through the fragment arguments. onCreateView builds the views and fills them
 * once. onResume starts a refresh every five seconds and registers with the EPG controller for
 * program loads and lock changes; onPause undoes both. Touches on the scroll view are forwarded to
 * the host activity, which onAttach requires to implement the callback interface, and short,
 * nearly still taps are turned into clicks.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.service.Utils;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activities that contain this fragment must implement the
 * {@link OnPlayerChannelFragmentInterface} interface
 * to handle interaction events.
 */
public class PlayerChannelFragment extends BaseFragment implements EpgController.OnEpgLoaderListener, EpgController.OnEpgParentalLockChangeListener {

    public static final String BUNDLE_KEY_CHANNEL = "CHANNEL";
    /**
     * Delay in milliseconds between the program info refreshes scheduled from onResume.
     */
    private static final long UPDATE_PROGRAM_INTERVAL = 5000;
    private static final String TAG = PlayerChannelFragment.class.getSimpleName();
    /**
     * A touch counts as a click only if the finger is lifted less than this many milliseconds
     * after going down.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * Measured in dp, because distance converts the pixel gap with the screen density before
     * comparing.
     */
    private static final int MAX_CLICK_DISTANCE = 15;
    private SimpleDateFormat mSimpleDateFormatProgram;
    private Channel mChannel;
    private Program mProgram;
    private ScrollView mScrollView;
    private TextView mTitle;
    private TextView mStartEndTime;
    private TextView mDescription;
    private ImageLoader mImageLoader;
    private NetworkImageView mChannelLogo;
    private EpgController mEpgController;
    private Button mParentalLockButton;
    private View mParentalLockContainer;
    private OnPlayerChannelFragmentInterface mListener;
    private SettingController mSettingController;
    private Handler mUpdateProgramHandler;
    private Runnable mUpdateProgramRunnable;
    private List<FoMediaPlayerSubtitle> mSubtitles;
    /**
     * Time and position of the last ACTION_DOWN, compared against ACTION_UP to decide whether the
     * gesture was a tap.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;

    public PlayerChannelFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlayerChannelFragment.
     */
    public static PlayerChannelFragment newInstance(Channel channel) {
        // onCreateView casts this entry back to Channel and dereferences it straight away, so a
        // non-null channel must be given.
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_CHANNEL, channel);
        PlayerChannelFragment playerViewPagerFragment = new PlayerChannelFragment();
        playerViewPagerFragment.setArguments(args);
        return playerViewPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_viewpager, container, false);

        Bundle bundle = getArguments();

        // The formatter's zone is UTC, so it prints the hour and minute fields of the Date
        // returned by Utils.getDateWithTimezoneOffset without shifting them again.
        mSimpleDateFormatProgram = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatProgram.setTimeZone(TimeZone.getTimeZone("UTC"));

        mChannel = (Channel) bundle.getSerializable(BUNDLE_KEY_CHANNEL);

        mSettingController = SettingController.getInstance(getActivity());

        mImageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();
        mChannelLogo = (NetworkImageView) rootView.findViewById(R.id.player_icon);
        mChannelLogo.setImageUrl(mChannel.getIconImageUrl(), mImageLoader);
        mChannelLogo.setDefaultImageResId(R.drawable.shape_player_logo_placeholder);
        mChannelLogo.setErrorImageResId(R.drawable.shape_background_placeholder);

        mParentalLockContainer = rootView.findViewById(R.id.playerParentallockcontainer);
        mScrollView = (ScrollView) rootView.findViewById(R.id.player_scrollview);
        // Every event is first passed to the host, whether or not it becomes a click.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mListener != null) {
                    mListener.onPlayerChannelFragmentTouch(v, event);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressStartTime = System.currentTimeMillis();
                        pressedX = event.getX();
                        pressedY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long pressDuration = System.currentTimeMillis() - pressStartTime;
                        // For example, a finger lifted 200 ms after going down and 10 dp away
                        // calls performClick, which fires the click listener below; at 400 ms or
                        // at 20 dp it does not.
                        if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                            v.performClick();
                        }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
        mScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPlayerChannelFragmentOnClick(v);
            }
        });

        mStartEndTime = (TextView) rootView.findViewById(R.id.player_startendtime);
        mTitle = (TextView) rootView.findViewById(R.id.player_title);
        mDescription = (TextView) rootView.findViewById(R.id.player_description);


        // The controller must be set before loadAndSetProgramInfo, which reads the program and
        // channel from it.
        mEpgController = EpgController.getInstance(getActivity());

        loadAndSetProgramInfo();

        mParentalLockButton = (Button) rootView.findViewById(R.id.parentalLockButton);
        mParentalLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPlayerChannelFragmentParentalUnlockRequest();
                }
            }
        });

        overrideFonts(getActivity(), rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Euclidean gap converted to dp; for example dx 30 px and dy 40 px give 50 px, which at
     * density 2.0 is 25 dp and exceeds MAX_CLICK_DISTANCE.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    private float pxToDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without the callback interface fails at once with
        // IllegalArgumentException.
        if (!(activity instanceof OnPlayerChannelFragmentInterface)) {
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
        mListener = (OnPlayerChannelFragmentInterface) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mChannel and the controllers are only set in onCreateView, so this check skips the lock
        // test when the hint arrives before the views exist; this path only shows the lock panel
        // and never hides it.
        if (mChannel != null) {
            if (mEpgController.isParentalLocked(mChannel) && mSettingController.getSetting().isParentalLocksEnabled()) {
                showParentalLockContainer(true, mChannel);
            }
        }
    }

    /**
     * Showing the panel clears the title and time, hides the description and asks the host to hide
     * buffering; hiding it only restores visibility and leaves the text for the caller to fill.
     * The channel argument is not read.
     */
    public void showParentalLockContainer(boolean show, Channel channel) {

        if (show) {
            mTitle.setText("");
            mStartEndTime.setText("");

            mParentalLockContainer.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.GONE);

            // Hide buffering on channels that are parental locked
            if (mListener != null) {
                mListener.onPlayerChannelFramgentHideBuffering();
            }

        } else {
            mParentalLockContainer.setVisibility(View.GONE);
            mDescription.setVisibility(View.VISIBLE);
        }
    }

    public void loadAndSetProgramInfo() {
        // The current program is looked up with the old channel object, and mChannel is then
        // replaced by the controller's copy with the same id, so the lock checks below use the
        // controller's latest channel data.
        mProgram = mEpgController.getCurrentProgram(mChannel);

        mChannel = mEpgController.getChannel(mChannel.getId());

        // With a program, the lock panel needs both the global setting and the channel lock;
        // without one, only the channel's isUiParentalLocked flag is checked.
        if (mProgram != null) {
            if (mSettingController.getSetting().isParentalLocksEnabled() && mEpgController.isParentalLocked(mChannel)) {
                showParentalLockContainer(true, mChannel);
            } else {
                showParentalLockContainer(false, mChannel);
                mTitle.setText(mProgram.getTitle());
                mDescription.setText(mProgram.getLongText());

                // Times are shown only when both ends are known; otherwise the field is cleared so
                // a time from an earlier refresh does not remain.
                if (mProgram.getStartTime() != null && mProgram.getEndTime() != null) {
                    String start = mSimpleDateFormatProgram.format(Utils.getDateWithTimezoneOffset(mProgram.getStartTime()));
                    String end = mSimpleDateFormatProgram.format(Utils.getDateWithTimezoneOffset(mProgram.getEndTime()));
                    mStartEndTime.setText(getString(R.string.player_channel_fragment_startendtime, start, end));
                } else {
                    mStartEndTime.setText("");
                }
            }
        } else {
            if (mChannel.isUiParentalLocked()) {
                showParentalLockContainer(true, mChannel);
            } else {
                showParentalLockContainer(false, mChannel);
                mTitle.setText("");
                mDescription.setText(getString(R.string.player_channel_fragment_no_data));
                mStartEndTime.setText("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is reused across resumes, and any pending runnable is removed before a new
        // one is made, so only one refresh loop runs at a time.
        if (mUpdateProgramHandler == null) {
            mUpdateProgramHandler = new Handler();
        }
        mUpdateProgramHandler.removeCallbacks(mUpdateProgramRunnable);
        // The runnable posts itself again after each refresh, giving one refresh every five
        // seconds until onPause removes it.
        mUpdateProgramRunnable = new Runnable() {
            @Override
            public void run() {
                loadAndSetProgramInfo();
                mUpdateProgramHandler.postDelayed(mUpdateProgramRunnable, UPDATE_PROGRAM_INTERVAL);
            }
        };
        mUpdateProgramHandler.postDelayed(mUpdateProgramRunnable, UPDATE_PROGRAM_INTERVAL);

        mEpgController.registerEpgLoaderListener(this);
        // The lock listener is registered for this channel only; both registrations are removed
        // again in onPause.
        mEpgController.registerOnEpgParentalLockChangeListener(mChannel, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mUpdateProgramHandler.removeCallbacks(mUpdateProgramRunnable);

        mEpgController.unRegisterEpgLoaderListener(this);
        mEpgController.unRegisterOnEpgParentalLockChangeListener(this);
    }

    @Override
    public void onEpgChannelsLoaded(NetworkStatus networkStatus) {
    }

    @Override
    public void onEpgChannelProgramsLoaded(NetworkStatus networkStatus, Channel channel) {
        // Only events for this fragment's channel are handled, matched by getChannelId; success
        // reloads everything, while any other status shows the no-data text and clears the title
        // but leaves the start and end time.
        if (networkStatus == NetworkStatus.SUCCESS && channel != null && channel.getChannelId() == mChannel.getChannelId()) {

            Log.e(TAG, "Networkstatus: " + networkStatus + ", channel: " + channel.getName());

            loadAndSetProgramInfo();

        } else if (channel != null && channel.getChannelId() == mChannel.getChannelId()) {
            mDescription.setText(getString(R.string.player_channel_fragment_no_data));
            mTitle.setText("");
        }
    }

    @Override
    public void onEpgParentalLockChanged(Channel channel) {

        // Here the channel is matched by getId, whereas program load events are matched by
        // getChannelId.
        if (mChannel.getId() == channel.getId()) {
            // Check if new status is parental locked
            if (mEpgController.isParentalLocked(channel) && mSettingController.getSetting().isParentalLocksEnabled()) {
                showParentalLockContainer(true, channel);
            } else {
                showParentalLockContainer(false, channel);
            }
        }
    }


    /**
     * Callbacks the host activity implements so it can receive touches, clicks, unlock requests
     * and requests to hide buffering.
     */
    public interface OnPlayerChannelFragmentInterface {
        void onPlayerChannelFragmentTouch(View v, MotionEvent e);

        void onPlayerChannelFragmentOnClick(View v);

        void onPlayerChannelFragmentParentalUnlockRequest();

        void onPlayerChannelFramgentHideBuffering();

        void onPlayerChannelFragmentSubtitle();
    }
}
