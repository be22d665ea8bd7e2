/*
 * Plays streams in an Android Fragment by driving a VisualOn VOCommonPlayer that draws into a
 * SurfaceView, and exposes it through the FoMediaPlayer interface. newInstance stores the
 * properties in the arguments, and onActivityCreated reads them back, copies asset files into the
 * app data directory and registers the fragment as the surface callback. surfaceCreated builds and
 * initialises the SDK player, applies capability, license and DRM settings, then reports
 * onPlayerInitialized. play(url) stops and closes any current stream and opens the new one
 * asynchronously; mVoCommonPlayerListener receives the open result and later events, starts
 * playback, and turns failures into callback errors followed by stop and close. surfaceDestroyed
 * and onDestroy destroy the player and null m_sdkPlayer, which turns most public methods into
 * no-ops until a new surface exists.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.R;
import com.evlazo.fokuson.mediaplayer.service.PlayerService;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Fragment implementing the FoMediaPlayer interface on top of the VisualOn player.
 */
public class FoMediaPlayerFragmentWithDestroy extends Fragment implements SurfaceHolder.Callback, FoMediaPlayer {

    /**
     * Log tag shared by every Log call in the class.
     */
    private final static String TAG = FoMediaPlayerFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the player properties and onActivityCreated reads
     * them back.
     */
    private static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";
    /**
     * Last video dimensions reported by the VIDEO_SIZE_CHANGED event; they are only logged, in
     * fullscreen().
     */
    private int m_nVideoWidth, m_nVideoHeight;
    private SurfaceHolder m_shMain = null;
    private SurfaceView m_svMain;
    /**
     * SDK player instance. It is null until surfaceCreated succeeds in creating it and again after
     * surfaceDestroyed or onDestroy, so public methods check it before use.
     */
    private VOCommonPlayer m_sdkPlayer = null;
    /**
     * surfaceCreated creates the player only while this holds non-blank text; play() opens the url
     * it is given, not this value.
     */
    private String m_strVideoPath = "";
    /**
     * Read from the arguments in onActivityCreated. surfaceCreated, setDRM,
     * setCanvasHideLayerVisibility and the decoder getters dereference it without a null check, so
     * the fragment has to be built through newInstance.
     */
    private FoMediaPlayerProperties mFoMediaPlayerProperties = null;
    /**
     * Overwritten in surfaceCreated with the profile from the properties; setStreamingProfile
     * leaves it unchanged.
     */
    private FoMediaPlayerStreamingProfile mFoMediaPlayerStreamingProfile = FoMediaPlayerStreamingProfile.AUTOMATIC;
    /**
     * Receiver of every player notification. Each use is null-checked, and onDestroy clears it so
     * teardown reports nothing.
     */
    private FoMediaPlayerCallback mFoMediaPlayerCallback;
    private View mRootView;
    /**
     * Overlay made visible while a stream is switched or stopped and hidden once rendering starts
     * or buffering ends.
     */
    private View mVisualOnErrorView;
    /**
     * Set true only after a successful SDK init in surfaceCreated. Nothing in this class sets it
     * back to false, so the guards that read it also check m_sdkPlayer.
     */
    private boolean mPlayerInitialized = false;
    /**
     * Position captured by the last successful pause().
     */
    private long mCurrentPosition = 0;
    private FrameLayout mContainerFrameLayoutView;
    private RelativeLayout mContainerRelativeView;
    /**
     * Gates every logDebugData message; set through debug().
     */
    private boolean mDebugEnabled = false;
    /**
     * Time at which play() issued the open, used to report how long opening took or how long a
     * download failure took.
     */
    private long mDebugPlayDurationTimestamp = 0;
    /**
     * Subtitle list from the last updateSubtitleData call that detected a change; it starts empty
     * and play(int) resets it.
     */
    private List<FoMediaPlayerSubtitle> mSubtitles = new ArrayList<>();
    /**
     * Index of the selected subtitle, or -1 when there are no subtitles.
     */
    private int mSubtitlesSelectedIndex = -1;
    /**
     * Returned as-is by getAudioTracks.
     */
    private List<String> mAudioTracks = new ArrayList<>();
    /**
     * Screen size captured in onActivityCreated, used by fullscreen() when a fresh size cannot be
     * read.
     */
    private int[] mDefaultScreenSize;
    /**
     * True after fullscreen() and false after setVideo(), so onConfigurationChanged knows whether
     * to re-apply fullscreen.
     */
    private boolean mIsFullScreen = false;
    /**
     * Current video rectangle: x and y are the padding offsets, and width and height are the
     * container size. Both getVideoViewSize and setTvFormat read these values.
     */
    private int mX = 0, mY = 0, mWidth = 100, mHeight = 100;
    /**
     * Last orientation seen in onConfigurationChanged.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private PlayerService mPlayerService;
    /**
     * Aspect ratio handed to the SDK right after init in surfaceCreated.
     */
    private VO_OSMP_ASPECT_RATIO m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;

    /**
     * Static, so it is shared by all instances: the time in milliseconds of the last play(url)
     * call that was accepted.
     */
    private static long sPlayBackMinimumDelta = 0;
    /**
     * Minimum gap in milliseconds between accepted play(url) calls. For example, if a call is
     * accepted at t=1000, a call at 1050 fails 1075 < 1050 and is dropped, while a call at 1080
     * passes.
     */
    private final static long DELTA_CHANNEL_SHIFT = 75;
    /**
     * Cleared when the native DRM client library fails to load; setDRM then skips all DRM setup.
     */
    private static boolean m_benableDRM = true;

    static {
        Log.d(TAG, "Before loadLibrary, libViewRightWebClient");
        // A missing or unloadable native library raises UnsatisfiedLinkError, which is an Error
        // and not an Exception, so it needs its own catch branch. Either failure disables DRM
        // instead of crashing class loading.
        try {
            System.loadLibrary("ViewRightWebClient");
        } catch (Exception e) {
            m_benableDRM = false;
            Log.e(TAG, "Error loading so viewright: ", e);
            e.printStackTrace();
        } catch (java.lang.UnsatisfiedLinkError e) {
            m_benableDRM = false;
            Log.e(TAG, "Error loading so viewright: ", e);
            e.printStackTrace();
        }
        Log.d(TAG, "After loadLibrary, libViewRightWebClient");
    }

    /**
     * Constructor - empty as required by Android.
     */
    public FoMediaPlayerFragmentWithDestroy() {
    }

    /**
     * Create a new player fragment, initialized with the given player properties.
     */
    public static FoMediaPlayerFragmentWithDestroy newInstance(FoMediaPlayerProperties foMediaPlayerProperties) {
        // The framework recreates fragments with the empty constructor, so the properties travel
        // in the arguments Bundle, which the framework restores along with the fragment.
        FoMediaPlayerFragmentWithDestroy mediaPlayerFragment = new FoMediaPlayerFragmentWithDestroy();

        Bundle args = new Bundle();
        // putSerializable requires FoMediaPlayerProperties to be Serializable.
        args.putSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES, foMediaPlayerProperties);
        mediaPlayerFragment.setArguments(args);

        return mediaPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as onCreateView requires; the views used
        // later for layout and the overlay are cached here.
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        mContainerFrameLayoutView = (FrameLayout) rootView.findViewById(R.id.visualOnFrameLayoutContainer);
        mContainerRelativeView = (RelativeLayout) rootView.findViewById(R.id.visualOnContainer);
        mVisualOnErrorView = rootView.findViewById(R.id.visualOnErrorView);
        mRootView = rootView;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Provides the screen size and the online check used in fullscreen(), surfaceCreated and
        // the download-failure branch.
        mPlayerService = new PlayerService();
        mDefaultScreenSize = mPlayerService.getScreenSize(getActivity());

        // getArguments() is null unless setArguments was called, as newInstance does; otherwise
        // this line throws.
        mFoMediaPlayerProperties = (FoMediaPlayerProperties) getArguments().getSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES);

        m_strVideoPath = "http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8";

        // Resets the window pixel format before the surface is set to RGBA_8888 below.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        m_svMain = (SurfaceView) mRootView.findViewById(R.id.svMain);
        Log.d(TAG, "m_svMain null: " + (m_svMain == null));
        // Cached holder of the surface the SDK player will render into.
        m_shMain = m_svMain.getHolder();

        // The surface callbacks drive the player lifecycle: the player is created in
        // surfaceCreated and destroyed in surfaceDestroyed.
        m_svMain.getHolder().addCallback(this);
        m_svMain.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Copies asset files into the app data directory, where surfaceCreated points the SDK for
        // cap.xml and the license path.
        copyfile(getActivity(), "voVidDec.dat", "voVidDec.dat");
        copyfile(getActivity(), "cap.xml", "cap.xml");

        Log.d(TAG, "drm enable: " + m_benableDRM);
        // The DRM state is reported only if debug is on and a callback is already registered at
        // this point.
        if (mDebugEnabled && (mFoMediaPlayerCallback != null)) {

            mFoMediaPlayerCallback.onDebug("DRM enabled: " + m_benableDRM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
        // Records the new orientation.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
        }
        // Re-runs fullscreen() so the container and SDK view size match the rotated screen.
        if (mIsFullScreen) {
            Log.e(TAG, "Call fullscreen");
            fullscreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared first so the stop and close below produce no callback
        // notifications.
        mFoMediaPlayerCallback = null;
        // The player may already be null here if surfaceDestroyed ran first; if not, it is torn
        // down the same way.
        if (m_sdkPlayer != null) {
            m_sdkPlayer.stop();
            m_sdkPlayer.close();
            m_sdkPlayer.destroy();
            m_sdkPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.e(TAG, "Surface Created");
        // Creates the player only once: a player that is still alive is reused, and a blank path
        // prevents creation.
        if (m_strVideoPath != null && m_strVideoPath.trim().length() > 0 && m_sdkPlayer == null) {
            m_sdkPlayer = new VOCommonPlayerImpl();
            m_svMain.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            // Native libraries are loaded from the data directory's lib folder; configuration
            // files come from its root, where copyfile placed cap.xml.
            String apkPath = getUserPath(getActivity()) + "/lib/";
            String cfgPath = getUserPath(getActivity()) + "/";
            VO_OSMP_PLAYER_ENGINE eEngineType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
            VOOSMPInitParam init = new VOOSMPInitParam();
            init.setContext(getActivity());
            init.setLibraryPath(apkPath);
            // The init result is checked only after the view, size, aspect ratio and listener have
            // been set.
            VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.init(eEngineType, init);
            m_sdkPlayer.setView(m_svMain);

            // Takes the streaming profile from the properties so getStreamingProfile reports it.
            mFoMediaPlayerStreamingProfile = mFoMediaPlayerProperties.getFoMediaPlayerStreamingProfile();

            // The SDK view initially covers the full screen size, whatever setVideo applied
            // before.
            int[] sizes = mPlayerService.getScreenSize(getActivity());
            m_sdkPlayer.setViewSize(sizes[0], sizes[1]);
            m_sdkPlayer.setVideoAspectRatio(m_nAspectRatio);
            // All asynchronous SDK events from here on go through mVoCommonPlayerListener.
            m_sdkPlayer.setOnEventListener(mVoCommonPlayerListener);

            // The capability, license and DRM setup run only after a successful init.
            if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                Log.v(TAG, "MediaPlayer is created.");

                String capFile = cfgPath + "cap.xml";
                m_sdkPlayer.setDeviceCapabilityByFile(capFile);
                // The license is looked for in the data directory root; setDRM follows.
                m_sdkPlayer.setLicenseFilePath(cfgPath);

                //verymatrix
                setDRM();

                // Set only on the success path. After a failed init m_sdkPlayer stays non-null but
                // this flag remains false.
                mPlayerInitialized = true;

                if (mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerInitialized();
                }

            } else if (mFoMediaPlayerCallback != null) {
                // Reports a failed init with the detail string "Init".
                mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "Init");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        Log.e(TAG, "Surface Changed");

        // Tells the SDK that the surface resize has completed.
        if (m_sdkPlayer != null) {
            m_sdkPlayer.setSurfaceChangeFinished();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.e(TAG, "Surface Destroyed");
        // Stop, close and destroy in that order; nulling the field lets the next surfaceCreated
        // build a fresh player and makes the public methods no-ops meanwhile.
        if (m_sdkPlayer != null) {
            m_sdkPlayer.stop();
            m_sdkPlayer.close();

            m_sdkPlayer.destroy();
            m_sdkPlayer = null;
            Log.e(TAG, "MediaPlayer is released.");
        }
    }

    /**
     * When the video decoder setting is 1 the overlay is never toggled; otherwise show maps to
     * VISIBLE and false maps to GONE.
     */
    private void setCanvasHideLayerVisibility(boolean show) {
        if ((mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder()) != 1) {
            if (show) {
                mVisualOnErrorView.setVisibility(View.VISIBLE);
            } else {
                mVisualOnErrorView.setVisibility(View.GONE);
            }
        }
    }

    private void checkDRM() {
        // Looks for the DRM adapter shared library in the app's lib folder and registers it with
        // the SDK only if the file exists.
        File libFile = new File(getUserPath(getActivity().getApplicationContext()) + "/lib/libvoDRM_Verimatrix_AES128_OSMP.so");
        if (libFile.exists()) {
            m_sdkPlayer.setDRMAdapter("libvoDRM_Verimatrix_AES128_OSMP.so", true);
        }
    }

    private void setDRM() {
        // With a live m_sdkPlayer, getDrmUniqueIdentifier reads the id from that player instead of
        // creating a temporary one.
        String uniqueIdentifier = null;

        if (m_benableDRM) {
            uniqueIdentifier = getDrmUniqueIdentifier(getActivity());

            // DRM is configured only when the CAS URL is non-empty and a device id was obtained;
            // otherwise the reason goes to the debug log and encryption stays off.
            if ((mFoMediaPlayerProperties.getDrmCasUrl() == null) ||
                    (mFoMediaPlayerProperties.getDrmCasUrl().length() <= 0) ||
                    (uniqueIdentifier == null)) {

                logDebugData("Missing DRM params in foMediaPlayerProperties. Encryption not enabled.");
                logDebugData("Error reason: DRM Url: " + mFoMediaPlayerProperties.getDrmCasUrl() + ", " + uniqueIdentifier);

                return;
            }

            // Start time for the "DRM init took" debug message.
            long drmDuration = System.currentTimeMillis();
            checkDRM();
            // The verification string joins the CAS URL and port with a colon: URL U and port P
            // give "U:P".
            String verificationString = mFoMediaPlayerProperties.getDrmCasUrl() + ":"
                    + mFoMediaPlayerProperties.getDrmCasPort();

            // Names the native DRM library and the entry point the SDK resolves in it.
            m_sdkPlayer.setDRMLibrary("voDRM", "voGetDRMAPI");
            logDebugData("DRM id: " + uniqueIdentifier);
            VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
            // Data flag 1 is passed together with the verification string.
            info.setDataFlag(1);
            info.setVerificationString(verificationString);
            m_sdkPlayer.setDRMVerificationInfo(info);


            logDebugData("DRM init took: " + (System.currentTimeMillis() - drmDuration) + " ms");
            logDebugData("DRM Url: " + mFoMediaPlayerProperties.getDrmCasUrl());
        }
    }

    /**
     * Returns the app's data directory from PackageManager; if the lookup fails, the conventional
     * /data/data/<package name> path is kept instead.
     */
    public static String getUserPath(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String path = context.getPackageName();
        String userPath = "/data/data/" + path;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(path, 0);
            userPath = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException ex) {
            // Keep the default data path
        }
        return userPath;
    }

    /**
     * Copies an asset into the data directory in 4096-byte chunks. FileOutputStream truncates an
     * existing file, so repeated calls overwrite the copy. A missing asset or a write failure is
     * only printed, and the destination file is then missing or partial.
     */
    private static void copyfile(Context context, String filename, String desName) {
        try {
            int length = 0;
            InputStream inputStream = context.getAssets().open(filename);

            byte[] buf = new byte[4096];
            File desFile = new File(getUserPath(context) + "/" + desName);
            desFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(desFile);
            while ((length = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, length);
            }
            fos.flush();
            fos.close();
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates SDK events into FoMediaPlayerCallback calls and player state changes. Both
     * handlers return VO_OSMP_ERR_NONE for every event.
     */
    private VOCommonPlayerListener mVoCommonPlayerListener = new VOCommonPlayerListener() {
        @Override
        public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID event, int nParam1, int nParam2, Object obj) {
            Log.v(TAG, "onVoSyncEvent: " + event);
            switch (event) {
                // For DRM init data the two integer arguments are only sent to the debug log.
                case VO_OSMP_SRC_CB_DRM_INIT_DATA:
                    logDebugData("Arg1: " + nParam1 + ", Arg2: " + nParam2);
                    break;
                default:
                    break;
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
            Log.v(TAG, "onVoEvent: " + nID);
            switch (nID) {
                // Adaptive-streaming warnings are only logged.
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING: " + nParam1 + ", " + nParam2);
                    break;
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                    // nParam1 selects the info sub-event and nParam2 carries its value: the new
                    // bitrate, or 0 for live and 1 for VOD content.
                    if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE.getValue()) {
                        logDebugData("Bitrate changed: " + nParam2);
                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue()) {
                        logDebugData("Chunk dropped");
                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PROGRAM_TYPE.getValue()) {
                        if (nParam2 == 0)
                            logDebugData("Content seems to be LIVE");
                        else if (nParam2 == 1)
                            logDebugData("Content seems to be VOD");
                    }

                    break;
                // Fatal errors such as this one follow one pattern: report an error whose detail
                // is "event.param1.param2", end buffering, then stop and close without destroying,
                // so a later play() can reopen on the same player.
                case VO_OSMP_SRC_CB_DRM_FAIL:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.ENCRYPTION_ERROR,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
                    Log.e(TAG, "Video size changed: " + nParam1 + ", " + nParam2);
                    logDebugData("Video size changed: " + nParam1 + ", " + nParam2);
                    // Stored for the fullscreen log.
                    m_nVideoWidth = nParam1;
                    m_nVideoHeight = nParam2;
                    break;
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.INTERNAL,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.IO_EXCEPTION,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_CB_LICENSE_FAIL:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.INTERNAL,
                                "VO_OSMP_CB_LICENSE_FAIL " + nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                // Completion of the asynchronous open issued in play(); nParam1 carries the open's
                // return code.
                case VO_OSMP_SRC_CB_OPEN_FINISHED:
                    Log.e(TAG, "Async Open Finished...");

                    if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                        Log.v(TAG, "MediaPlayer is opened (async open).");

                        // Playback starts only once the asynchronous open has succeeded.
                        VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.start();

                        if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                            Log.d(TAG, "MediaPlayer run");
                            logDebugData("Open stream took: " + (System.currentTimeMillis() - mDebugPlayDurationTimestamp) + " ms");
                        } else {
                            if (mFoMediaPlayerCallback != null) {
                                mFoMediaPlayerCallback.onPlayerError(
                                        FoMediaPlayerError.INTERNAL,
                                        nID.getValue() + "." + nParam1 + "." + nParam2 + "#1"
                                );
                            }
                            m_sdkPlayer.stop();
                            m_sdkPlayer.close();
                        }

                        // Subtitles are refreshed after a successful open even if start() failed.
                        updateSubtitleData(3);

                    } else {
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.INTERNAL,
                                    nID.getValue() + "." + nParam1 + "." + nParam2 + "#2");
                        }
                        m_sdkPlayer.stop();
                        m_sdkPlayer.close();
                    }
                    // Buffering is ended in every branch of the open result.
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    break;
                // The first rendered frame hides the overlay and signals onStreamOpened.
                case VO_OSMP_CB_VIDEO_RENDER_START: {
                    Log.e(TAG, "Rendering started - VO_OSMP_CB_VIDEO_RENDER_START: " + nParam1 + ", naparm2: " + nParam2);
                    setCanvasHideLayerVisibility(false);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onStreamOpened();
                    }
                }
                break;
                case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.INTERNAL,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                // Both buffering events forward nParam1 as the buffering value.
                case VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT: //Buffer % change
                    Log.e(TAG, "Buffering: " + nParam1);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerBuffering(nParam1);
                    }
                    break;
                case VO_OSMP_CB_VIDEO_START_BUFFER:
                    Log.e(TAG, "buffer VO_OSMP_CB_VIDEO_START_BUFFER: nparam1: " + nParam1 + ", naparm2: " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerBuffering(nParam1);
                    }
                    break;
                // End of buffering also hides the overlay, in case rendering had already started.
                case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                    Log.e(TAG, "buffer VO_OSMP_CB_VIDEO_STOP_BUFFER: nparam1: " + nParam1 + ", naparm2: " + nParam2);
                    setCanvasHideLayerVisibility(false);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    break;

                // When a callback is registered and the stream can be paused, playback pauses and
                // rewinds to 0 before onCompletion.
                case VO_OSMP_CB_PLAY_COMPLETE:
                    Log.e(TAG, "VO_OSMP_CB_PLAY_COMPLETE");
                    if (mFoMediaPlayerCallback != null) {
                        if (m_sdkPlayer.canBePaused()) {
                            m_sdkPlayer.pause();
                            m_sdkPlayer.setPosition(0);
                        }
                        mFoMediaPlayerCallback.onCompletion();
                    }
                    break;
                // DRM output and security failures are reported as ENCRYPTION_ERROR.
                case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.ENCRYPTION_ERROR,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.ENCRYPTION_ERROR,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.INTERNAL,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_CB_ERROR:
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(
                                FoMediaPlayerError.INTERNAL,
                                nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                    // nParam1 selects the error sub-type, and each sub-type maps to its own error
                    // kind and detail prefix. All branches end with the stop and close below.
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR: " + nParam1 + ", " + nParam2);

                    if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - DRMLICENSEERROR: " + nParam1 + ", " + nParam2);
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.ENCRYPTION_ERROR,
                                    "DRMLICENSEERROR." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - DOWNLOADFAIL: " + nParam1 + ", " + nParam2);
                        if (mFoMediaPlayerCallback != null) {
                            // A download failure while the device is online is reported as a
                            // timeout, and while offline as an I/O error.
                            if (mPlayerService.isOnline(getActivity())) {
                                mFoMediaPlayerCallback.onPlayerError(
                                        FoMediaPlayerError.TIMEOUT_EXCEPTION,
                                        "DOWNLOADFAIL-1." + nParam1 + "." + nParam2);
                            } else {
                                mFoMediaPlayerCallback.onPlayerError(
                                        FoMediaPlayerError.IO_EXCEPTION,

                                        "DOWNLOADFAIL-2." + nParam1 + "." + nParam2);
                            }
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }
                        logDebugData("VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL. Timout after: " + (System.currentTimeMillis() - mDebugPlayDurationTimestamp) + " ms");
                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - STREAMING_UNSUPPORTED: " + nParam1 + ", " + nParam2);
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.STREAMING_FORMAT_ERROR,
                                    "STREAMING_UNSUPPORTED." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - PLAYLIST_UNSUPPORTED: " + nParam1 + ", " + nParam2);
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.STREAMING_FORMAT_ERROR,
                                    "PLAYLIST_UNSUPPORTED." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - PARSEFAIL: " + nParam1 + ", " + nParam2);

                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.STREAMING_FORMAT_ERROR,
                                    "PARSEFAIL." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR.getValue()) {

                        Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - VOLIBLICENSEERROR: " + nParam1 + ", " + nParam2);
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.STREAMING_FORMAT_ERROR,
                                    "VOLIBLICENSEERROR." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    } else {

                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlayerError(
                                    FoMediaPlayerError.STREAMING_FORMAT_ERROR,
                                    nID.getValue() + "." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }

                    }

                    // Runs for every adaptive-streaming error sub-type, including the unknown
                    // ones.
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                // A program change can change the subtitle tracks, so the list is rebuilt.
                case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                    updateSubtitleData(1);
                    break;
                default:
                    break;
            }

            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

    };

    /**
     * Forwards text only when debug is enabled and a callback is registered.
     */
    private void logDebugData(final String text) {
        if (mDebugEnabled && mFoMediaPlayerCallback != null) {
            mFoMediaPlayerCallback.onDebug(text);
        }
    }

    /**
     * Rebuilds the subtitle list from the SDK, and notifies the callback only when it differs from
     * the cached one.
     */
    private void updateSubtitleData(int id) {
        List<FoMediaPlayerSubtitle> newSubtitleList;
        int nAssetCount = m_sdkPlayer.getSubtitleCount();
        int newSubtitlesSelectedIndex;
        boolean changes = false;

        if (nAssetCount == 0) {
            newSubtitleList = new ArrayList<>();
            newSubtitlesSelectedIndex = -1;
        } else {
            newSubtitleList = new ArrayList<>();

            VOCommonPlayerAssetSelection.VOOSMPAssetIndex asset = m_sdkPlayer.getPlayingAsset();
            // The selected index comes from the asset currently playing and marks the matching
            // entry as selected.
            newSubtitlesSelectedIndex = asset.getSubtitleIndex();

            for (int nIndex = 0, nDefaultIndex = 0; nIndex < nAssetCount; nIndex++) {
                VOCommonPlayerAssetSelection.VOOSMPAssetProperty propImpl = m_sdkPlayer.getSubtitleProperty(nIndex);
                String strDescription;
                int nPropertyCount = propImpl.getPropertyCount();
                // Assets without properties get a running number as their label. For example, with
                // three assets where only the second has properties, the labels are "0", the
                // second asset's description and "1".
                if (0 == nPropertyCount) {
                    strDescription = "" + Integer.toString(nDefaultIndex);
                    nDefaultIndex++;
                } else {
                    // Property 1 holds the subtitle description text
                    strDescription = (String) (propImpl.getValue(1));
                }

                FoMediaPlayerSubtitle foMediaPlayerSubtitle = new FoMediaPlayerSubtitle(nIndex, strDescription, nIndex == newSubtitlesSelectedIndex);
                newSubtitleList.add(foMediaPlayerSubtitle);
            }

        }

        // A change is detected when the sizes differ or when any new entry is not contained in the
        // cache; contains relies on FoMediaPlayerSubtitle's equals.
        if (mSubtitles == null) {
            changes = true;
        } else if (newSubtitleList.size() != mSubtitles.size()) {
            changes = true;
        } else {
            for (int i = 0; i < newSubtitleList.size(); i++) {
                FoMediaPlayerSubtitle subtitle = newSubtitleList.get(i);
                if (mSubtitles != null && !mSubtitles.contains(subtitle)) {
                    changes = true;
                }
            }
        }

        // The cache and the selected index are replaced only when a change was found.
        if (changes) {
            mSubtitles = newSubtitleList;
            mSubtitlesSelectedIndex = newSubtitlesSelectedIndex;
        }

        if (mFoMediaPlayerCallback != null && changes) {
            mFoMediaPlayerCallback.onSubtitlesUpdated(mSubtitles, mSubtitlesSelectedIndex);
        }
    }

    /**
     * Maps the video decoder setting to an SDK flag. 3 selects hardware auto-selection. 2 picks by
     * API level: software below 14, IOMX for 14 to 16 and MediaCodec above 16. 1 and any other
     * value select software.
     */
    private int getVideoDecoderType() {
        if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 3) {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();

        } else if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 2) {

            if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();

            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();

            } else if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.JELLY_BEAN) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue();

            } else {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
            }

        } else if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 1) {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();

        } else {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        }
    }

    /**
     * Same mapping as for video, except that setting 3 selects software audio decoding.
     */
    private int getAudioDecoderType() {
        if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 3) {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

        } else if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 2) {

            if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_IOMX.getValue();

            } else if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.JELLY_BEAN) {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();

            } else {

                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

            }

        } else if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 1) {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

        } else {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

        }
    }

    @Override
    public void play(String url) {
        // Requests arriving while the player does not exist, or inside the DELTA_CHANNEL_SHIFT
        // window, are dropped silently.
        Log.e(TAG, "Play: " + url + ", m_sdkPlayer != null: " + (m_sdkPlayer != null));
        // Ignore play requests arriving within DELTA_CHANNEL_SHIFT ms of the previous one
        if (m_sdkPlayer != null && (sPlayBackMinimumDelta + DELTA_CHANNEL_SHIFT) < (System.currentTimeMillis())) {

            // Accepted calls restart the throttle window.
            sPlayBackMinimumDelta = System.currentTimeMillis();
            // DVR positioning is turned off and the overlay shown before the previous stream is
            // stopped and closed.
            m_sdkPlayer.enableLiveStreamingDVRPosition(false);
            setCanvasHideLayerVisibility(true);
            m_sdkPlayer.stop();
            m_sdkPlayer.close();

            Log.e(TAG, "MediaPlayer stopped. Starting playback of the new stream...");
            // Start time for the open-duration and download-timeout debug messages.
            mDebugPlayDurationTimestamp = System.currentTimeMillis();

            VOOSMPOpenParam openParam = new VOOSMPOpenParam();
            //Set decoder type
            int videoDecoderType = getVideoDecoderType();
            int audioDecoderType = getAudioDecoderType();
            Log.e(TAG, "Decoder types: " + "Audio " + mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() + " (" + audioDecoderType + ")" + ", " +
                    "Video " + mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() + " (" + videoDecoderType + ")");
            // Bitwise OR joins the video and audio decoder flags into the single value
            // setDecoderType takes.
            int decoderType = videoDecoderType | audioDecoderType;

            openParam.setDecoderType(decoderType);

            VO_OSMP_SRC_FORMAT format = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
            // The open is asynchronous: a success here means the request was accepted, and the
            // real result arrives as VO_OSMP_SRC_CB_OPEN_FINISHED.
            VO_OSMP_SRC_FLAG eSourceFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
            VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.open(url, eSourceFlag, format, openParam);
            if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                Log.e(TAG, "MediaPlayer is Opened (Async Open).");
                if (mFoMediaPlayerCallback != null) {
                    // Buffering is reported as 0 while the asynchronous open is pending.
                    mFoMediaPlayerCallback.onPlayerBuffering(0);
                }
            } else {
                Log.e(TAG, "Mediaplayer failed.");
                if (mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "Play failure");
                }
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
            }
        }
    }

    @Override
    public void play(int resId) {
        // Only resets the subtitle cache; no playback happens for resource ids.
        mSubtitles = new ArrayList<>();
        mSubtitlesSelectedIndex = -1;
        Log.e(TAG, "Playback of local resources is not implemented for the VisualOn player");
    }

    @Override
    public boolean pause() {
        boolean pausedSuccessfully = false;

        // Pauses only an initialized player that reports it can be paused, and then records the
        // position; otherwise it returns false.
        if (mPlayerInitialized && m_sdkPlayer != null) {
            if (m_sdkPlayer.canBePaused()) {
                m_sdkPlayer.pause();
                mCurrentPosition = m_sdkPlayer.getPosition();
                pausedSuccessfully = true;
            }
        }
        return pausedSuccessfully;
    }

    @Override
    public void stop() {
        // Stops without closing, so the stream stays open, and shows the overlay.
        if (m_sdkPlayer != null) {
            m_sdkPlayer.stop();
            setCanvasHideLayerVisibility(true);
        }
    }

    @Override
    public void fullscreen() {
        // Fullscreen places the video at the origin with the current screen size.
        mX = 0;
        mY = 0;

        int sizes[] = null;
        sizes = mPlayerService.getScreenSize(getActivity());
        // A null size, as when the activity is gone, falls back to the size captured in
        // onActivityCreated.
        if (sizes == null){
            Log.e(TAG, "Could not fetch screen size - parent activity is null");
            sizes = mDefaultScreenSize;
        }
        mWidth = sizes[0];
        mHeight = sizes[1];
        Log.e(TAG, "fullscreen: " + mX + ", y:" + mY + ", width: " + mWidth + ", height: " + mWidth + ", m_nVideoWidth: " + m_nVideoWidth + ", m_nVideoHeight: " + m_nVideoHeight);
        // Removes the offset padding and lets the video container fill its parent.
        mContainerFrameLayoutView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainerRelativeView.setLayoutParams(flp);

        if (m_sdkPlayer != null) {
            m_sdkPlayer.setViewSize(mWidth, mHeight);
        }

        // Flag read by onConfigurationChanged to re-apply fullscreen after rotation.
        mIsFullScreen = true;
    }

    @Override
    public void setVideo(int x, int y, int width, int height) {
        // The position becomes the parent's left and top padding and the size becomes the
        // container's layout size. For example, setVideo(10, 20, 640, 360) pads 10 left and 20 top
        // and sizes the container and SDK view to 640x360.
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;

        mContainerFrameLayoutView.setPadding(x, y, 0, 0);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
        mContainerRelativeView.setLayoutParams(flp);

        if (m_sdkPlayer != null) {
            m_sdkPlayer.setViewSize(width, height);
        }

        mIsFullScreen = false;
    }

    @Override
    public Rect getVideoViewSize() {
        // The Rect carries x, y, width and height in its left, top, right and bottom fields.
        return new Rect(mX, mY, mWidth, mHeight);
    }

    @Override
    public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerCallback) {
        // Only one listener is held; a new registration replaces the previous one.
        mFoMediaPlayerCallback = foMediaPlayerCallback;
    }

    @Override
    public void unregisterFoMediaPlayerCallbackListener() {
        mFoMediaPlayerCallback = null;
    }

    @Override
    public String getFoPlayerVersion() {
        // Fixed identifier strings, not queried from the SDK.
        return "ANDROID_VO_1.0.0";
    }

    @Override
    public String getPlayerVersion() {
        return "VisualOn 3.18.0_B86812";
    }

    /**
     * On an emulator a fixed id is returned. Otherwise the id comes from the live player, or from
     * a temporary player initialised only to read it and destroyed after. If that init fails, the
     * result is "NOT_INITIALIZED_IN_CLIENT".
     */
    @Override
    public String getDrmUniqueIdentifier(Context context) {
        String uniqueIdentifier;

        Log.e(TAG, "Build model: " + Build.MODEL);
        // The device is treated as an emulator when the model name contains "sdk" or "Emulator".
        if (Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")) {
            Log.e(TAG, "Runs in emulator! - generating fake DRM id");
            uniqueIdentifier = "emulator_drm_identifier";

        } else if (m_sdkPlayer != null) {
            uniqueIdentifier = m_sdkPlayer.getDRMUniqueIdentifier();
            Log.e(TAG, "DRM Unique ID: " + uniqueIdentifier);

        } else {
            // Initialises the temporary player exactly as surfaceCreated does, but without a view.
            VOCommonPlayer tmpPlayer = new VOCommonPlayerImpl();
            VO_OSMP_PLAYER_ENGINE eEngineType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
            VOOSMPInitParam init = new VOOSMPInitParam();
            String apkPath = getUserPath(context) + "/lib/";
            init.setContext(context);
            init.setLibraryPath(apkPath);
            VO_OSMP_RETURN_CODE nRet = tmpPlayer.init(eEngineType, init);
            if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                Log.e(TAG, "SDK player is null " + tmpPlayer.getDRMUniqueIdentifier());
                uniqueIdentifier = tmpPlayer.getDRMUniqueIdentifier();
                // The temporary player is destroyed only after its id has been read.
                tmpPlayer.destroy();
            } else {
                uniqueIdentifier = "NOT_INITIALIZED_IN_CLIENT";
            }
        }

        return uniqueIdentifier;
    }

    @Override
    public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {
        // No-op: the profile reported by getStreamingProfile comes from the properties.
        Log.e(TAG, "Set Streaming profile not implemented!");
    }

    @Override
    public FoMediaPlayerStreamingProfile getStreamingProfile() {
        return mFoMediaPlayerStreamingProfile;
    }

    @Override
    public boolean isPlayerInitialized() {
        return mPlayerInitialized;
    }

    @Override
    public void resume() {
        // Restarts playback with start(), the same call used after an open.
        if (mPlayerInitialized && m_sdkPlayer != null) {
            m_sdkPlayer.start();
        }
    }

    @Override
    public boolean isTimeshiftSupported() {
        // Fixed value, not checked against the stream.
        return true;
    }

    @Override
    public long getDuration() {
        // Returns -1 when there is no initialized player, as getPosition does.
        return (mPlayerInitialized && m_sdkPlayer != null) ? m_sdkPlayer.getDuration() : -1;
    }

    @Override
    public long getPosition() {
        return (mPlayerInitialized && m_sdkPlayer != null) ? m_sdkPlayer.getPosition() : -1;
    }

    @Override
    public void setPosition(long mSec) {
        // Ignored without an initialized player.
        if (mPlayerInitialized && m_sdkPlayer != null) {
            m_sdkPlayer.setPosition(mSec);
        }
    }

    @Override
    public void debug(boolean enable) {
        mDebugEnabled = enable;
    }

    @Override
    public List<FoMediaPlayerSubtitle> getSubtitles() {
        // Returns the cached list itself, as set by updateSubtitleData or play(int).
        return mSubtitles;
    }

    @Override
    public boolean setSubtitles(FoMediaPlayerSubtitle foMediaPlayerSubtitle) {
        // The SDK confirms the index before it is selected, and commitSelection applies the
        // choice; otherwise the call returns false.
        if (m_sdkPlayer != null && foMediaPlayerSubtitle != null && m_sdkPlayer.isSubtitleAvailable(foMediaPlayerSubtitle.getIndex())) {
            m_sdkPlayer.selectSubtitle(foMediaPlayerSubtitle.getIndex());
            m_sdkPlayer.commitSelection();
            return true;
        }
        return false;
    }

    @Override
    public void enableSubtitles(boolean enable) {
        if (m_sdkPlayer != null) {
            Log.e(TAG, "EnableSubtitles: " + enable);
            // Turns subtitle display on or off without changing the selected track.
            m_sdkPlayer.enableSubtitle(enable);
        }
    }

    @Override
    public List<String> getAudioTracks() {
        return mAudioTracks;
    }

    @Override
    public void setTvFormat(FoMediaPlayerTVFormat format) {
        if (m_sdkPlayer != null) {
            Rect rect = new Rect();
            // The Rect carries x, y, width and height in its left, top, right and bottom fields,
            // as in getVideoViewSize.
            rect.set(mX, mY, mWidth, mHeight);

            // LETTERBOX maps to letterbox, CENTER_CUT_OUT to pan-scan and STRETCHED to fit-window;
            // any other format falls back to letterbox.
            switch (format) {
                case LETTERBOX:
                    m_sdkPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, rect);
                    break;
                case CENTER_CUT_OUT:
                    m_sdkPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN, rect);
                    break;
                case STRETCHED:
                    m_sdkPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, rect);
                    break;
                default:
                    m_sdkPlayer.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, rect);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Only the PLAYING status counts; paused or buffering states return false.
        return (m_sdkPlayer != null && m_sdkPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }

    @Override
    public void suspendPlayback() {
        // Suspends only while playing, passing false to the SDK's suspend.
        if (m_sdkPlayer != null && isPlaying()) {
            m_sdkPlayer.suspend(false);
        }
    }

    @Override
    public void continuePlayback() {
        // Hands the SDK player the same SurfaceView again so rendering resumes on it.
        if (m_sdkPlayer != null && m_svMain != null) {
            m_sdkPlayer.resume(m_svMain);
        }
    }
}
