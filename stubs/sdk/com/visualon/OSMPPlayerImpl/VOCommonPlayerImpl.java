/*
 * Stand-in for the outside player SDK (com.visualon.OSMPPlayerImpl), written for this project.
 * It does only what the media-player module's callers need: it decodes and shows no video, but
 * runs the player's state, clock, subtitle list and event sequence so the calling code's own
 * paths work.
 */
package com.visualon.OSMPPlayerImpl;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in player.
 * <ul>
 * <li>Events are posted to the main thread, never delivered inside the call that caused them.
 * The stream given to open is the player's stream until close. Its open takes
 * {@value #OPEN_TIME_MS} ms of the clock and ends with the licence check: then
 * VO_OSMP_SRC_CB_OPEN_FINISHED (p1 = ERR_NONE), or VO_OSMP_CB_LICENSE_FAIL when no licence file
 * {@value #LICENSE_FILE_NAME} lies in the directory given to setLicenseFilePath. The first start()
 * after an open posts VO_OSMP_CB_VIDEO_RENDER_START once. A recorded stream posts
 * VO_OSMP_CB_PLAY_COMPLETE when its clock reaches the end.</li>
 * <li>The stream is described by its url: an ".m3u8" url that contains "live" or has no
 * "duration=&lt;seconds&gt;" query parameter is live (duration 0, cannot be paused or sought);
 * any other url is recorded, with that duration or {@value #DEFAULT_DURATION_MS} ms. Subtitle
 * names come from the query parameter "subtitles=en,de".</li>
 * <li>Position follows SystemClock.uptimeMillis while playing.</li>
 * </ul>
 * Every method runs on the caller's thread and expects the main thread; stop and close may be
 * called from inside an event callback.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {

    /** Name of the licence file looked for in the directory given to setLicenseFilePath. */
    static final String LICENSE_FILE_NAME = "voVidDec.dat";

    /** Clock time from open to the open's result event. */
    static final long OPEN_TIME_MS = 500L;

    /** Duration of a recorded stream whose url has no duration parameter. */
    static final long DEFAULT_DURATION_MS = 60000L;

    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_SUBTITLES = "subtitles";

    private boolean mInitialized = false;
    private Context mContext;
    private VOCommonPlayerListener mListener;
    private String mLicenseDir;
    /** Created on the first open, so a player that never opens a stream holds nothing. */
    private Handler mHandler;

    // Values that are only stored: the stand-in renders nothing and decrypts nothing.
    private String mCapabilityFile;
    private View mView;
    private int mViewWidth;
    private int mViewHeight;
    private VO_OSMP_ASPECT_RATIO mAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private VO_OSMP_ZOOM_MODE mZoomMode = VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX;
    private Rect mZoomRect;
    private String mDrmAdapterFile;
    private boolean mDrmAdapterFlag;
    private String mDrmLibrary;
    private String mDrmApiName;
    private VOOSMPVerificationInfo mDrmVerificationInfo;
    private boolean mLiveStreamingDvrPosition;
    private boolean mSubtitleEnabled;

    // The stream opened last; mUrl is null when none is.
    private String mUrl;
    private boolean mLive = false;
    private long mDurationMs = 0;
    private List<String> mSubtitleNames = Collections.emptyList();
    private int mSelectedSubtitle = -1;
    private int mPendingSubtitle = -1;
    /** True once RENDER_START was delivered for the current stream. */
    private boolean mRenderStarted = false;
    private boolean mSuspended = false;

    // Clock: while PLAYING the position is mPositionMs plus the time since mClockStartMs.
    private VO_OSMP_STATUS mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
    private long mPositionMs = 0;
    private long mClockStartMs = 0;

    private final Runnable mOpenRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUrl == null) {
                return;
            }
            if (!isLicenseFilePresent()) {
                // A refused licence leaves no stream open.
                close();
                dispatch(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE.getValue(), 0);
                return;
            }
            dispatch(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0);
        }
    };

    private final Runnable mRenderStartRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderStarted = true;
            dispatch(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0);
        }
    };

    private final Runnable mCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mStatus != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
                return;
            }
            // Playback halts at the end; start() from there begins again at 0.
            mPositionMs = mDurationMs;
            mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
            dispatch(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0);
        }
    };

    public VOCommonPlayerImpl() {
    }

    /* Life cycle */

    /**
     * Keeps the context of the init param (its application context) and holds no thread or
     * other resource until a stream is opened.
     */
    @Override
    public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        if (param == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMETER;
        }
        Context context = param.getContext();
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        mContext = context;
        mInitialized = true;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
        mCapabilityFile = path;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setLicenseFilePath(String dir) {
        mLicenseDir = dir;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Holds playback where it is until resume(View). The flag is not used by the stand-in. */
    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean flag) {
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            holdClock();
            mSuspended = true;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Takes the view back and continues a playback held by suspend. */
    @Override
    public VO_OSMP_RETURN_CODE resume(View view) {
        mView = view;
        if (mSuspended) {
            mSuspended = false;
            return start();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Closes the stream, drops the listener and the context; the player is then unusable. */
    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        mListener = null;
        mHandler = null;
        mView = null;
        mContext = null;
        mInitialized = false;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /* View */

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        mView = view;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio) {
        mAspectRatio = ratio;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect) {
        mZoomMode = mode;
        mZoomRect = rect;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /* DRM */

    @Override
    public VO_OSMP_RETURN_CODE setDRMAdapter(String libFileName, boolean flag) {
        mDrmAdapterFile = libFileName;
        mDrmAdapterFlag = flag;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) {
        mDrmLibrary = libName;
        mDrmApiName = apiName;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
        mDrmVerificationInfo = info;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * @return the device's ANDROID_ID as it is, read through the init context; null without a
     * context or when the system has none
     */
    @Override
    public String getDRMUniqueIdentifier() {
        if (mContext == null) {
            return null;
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /* Playback */

    /**
     * Forgets any earlier stream, reads the new one's description from the url and posts the
     * open events. Always asynchronous, whatever the flag.
     */
    @Override
    public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (!mInitialized) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (url == null || url.trim().length() == 0) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMETER;
        }
        close();

        mUrl = url;
        long durationSeconds = readDurationSeconds(url);
        String lower = url.toLowerCase(Locale.US);
        mLive = lower.contains(".m3u8") && (lower.contains("live") || durationSeconds <= 0);
        if (mLive) {
            mDurationMs = 0;
        } else {
            mDurationMs = durationSeconds > 0 ? durationSeconds * 1000L : DEFAULT_DURATION_MS;
        }
        mSubtitleNames = readSubtitleNames(url);

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(mOpenRunnable, OPEN_TIME_MS);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Plays the opened stream from the current position (from 0 when a recorded stream stands at
     * its end). Fails while no stream is open.
     */
    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (mUrl == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mSuspended = false;
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        if (!mLive && mPositionMs >= mDurationMs) {
            mPositionMs = 0;
        }
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        mClockStartMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!mRenderStarted) {
            mHandler.removeCallbacks(mRenderStartRunnable);
            mHandler.post(mRenderStartRunnable);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (!canBePaused()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            holdClock();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Stops playback and cancels every pending event, including an open still in progress (the
     * stream then never finishes opening). The position goes back to 0.
     */
    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        mPositionMs = 0;
        mSuspended = false;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Stops and forgets the stream. Harmless when nothing is open. */
    @Override
    public VO_OSMP_RETURN_CODE close() {
        stop();
        mUrl = null;
        mLive = false;
        mDurationMs = 0;
        mSubtitleNames = Collections.emptyList();
        mSelectedSubtitle = -1;
        mPendingSubtitle = -1;
        mRenderStarted = false;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** True for an opened recorded stream, false for a live one. */
    @Override
    public boolean canBePaused() {
        return mUrl != null && !mLive;
    }

    /** Seeks an opened recorded stream; the position is clamped to 0..duration. */
    @Override
    public VO_OSMP_RETURN_CODE setPosition(long ms) {
        if (mUrl == null || mLive) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mPositionMs = Math.max(0, Math.min(ms, mDurationMs));
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mClockStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long getPosition() {
        return mUrl != null ? currentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mUrl != null ? mDurationMs : 0;
    }

    @Override
    public VO_OSMP_STATUS getPlayerStatus() {
        return mStatus;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) {
        mLiveStreamingDvrPosition = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /* Subtitles */

    @Override
    public int getSubtitleCount() {
        return mUrl != null ? mSubtitleNames.size() : 0;
    }

    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetIndex getPlayingAsset() {
        return new AssetIndex(mSelectedSubtitle);
    }

    /** @return the track's index and name, or a property without values for an unknown index */
    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getSubtitleProperty(int index) {
        if (!isSubtitleAvailable(index)) {
            return new AssetProperty(new Object[0]);
        }
        return new AssetProperty(new Object[] { Integer.valueOf(index), mSubtitleNames.get(index) });
    }

    @Override
    public boolean isSubtitleAvailable(int index) {
        return index >= 0 && index < getSubtitleCount();
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        if (index != -1 && !isSubtitleAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMETER;
        }
        mPendingSubtitle = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        mSelectedSubtitle = mPendingSubtitle;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        mSubtitleEnabled = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** The stand-in draws no subtitles, so it has no display parameters to reset. */
    @Override
    public VO_OSMP_RETURN_CODE resetSubtitleParameter() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /* Helpers */

    private void dispatch(VO_OSMP_CB_EVENT_ID id, int param1, int param2) {
        VOCommonPlayerListener listener = mListener;
        if (listener != null) {
            listener.onVOEvent(id, param1, param2, null);
        }
    }

    private boolean isLicenseFilePresent() {
        return mLicenseDir != null && new File(mLicenseDir, LICENSE_FILE_NAME).isFile();
    }

    private long currentPosition() {
        if (mStatus != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return mPositionMs;
        }
        long position = mPositionMs + (SystemClock.uptimeMillis() - mClockStartMs);
        return mLive ? position : Math.min(position, mDurationMs);
    }

    /** Freezes the clock at the current position and cancels the pending completion. */
    private void holdClock() {
        mPositionMs = currentPosition();
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        mHandler.removeCallbacks(mCompleteRunnable);
    }

    /** (Re)posts PLAY_COMPLETE for the end of a playing recorded stream. */
    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompleteRunnable);
        if (!mLive && mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mHandler.postDelayed(mCompleteRunnable, mDurationMs - currentPosition());
        }
    }

    private static String queryParameter(String url, String name) {
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    /** @return the url's duration parameter in seconds, or 0 when it has none or no number */
    private static long readDurationSeconds(String url) {
        String value = queryParameter(url, PARAM_DURATION);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> readSubtitleNames(String url) {
        String value = queryParameter(url, PARAM_SUBTITLES);
        List<String> names = new ArrayList<String>();
        if (value != null) {
            for (String name : value.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    private static class AssetIndex implements VOCommonPlayerAssetSelection.VOOSMPAssetIndex {

        private final int mSubtitleIndex;

        AssetIndex(int subtitleIndex) {
            mSubtitleIndex = subtitleIndex;
        }

        @Override
        public int getSubtitleIndex() {
            return mSubtitleIndex;
        }
    }

    private static class AssetProperty implements VOCommonPlayerAssetSelection.VOOSMPAssetProperty {

        private final Object[] mValues;

        AssetProperty(Object[] values) {
            mValues = values;
        }

        @Override
        public int getPropertyCount() {
            return mValues.length;
        }

        @Override
        public Object getValue(int index) {
            return mValues[index];
        }
    }
}
