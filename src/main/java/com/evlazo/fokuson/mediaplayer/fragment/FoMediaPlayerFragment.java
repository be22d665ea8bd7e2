/*
 * Plays network streams through a VisualOn OSMP player inside an Android fragment and exposes it
 * through the FoMediaPlayer interface. The fragment inflates its layout, copies two player asset
 * files into the app data directory and waits for its SurfaceView. When the surface is created it
 * initializes one static SDK player, or reuses it, binds it to the surface, applies DRM settings
 * and reports that the player is ready. play opens a URL asynchronously. SDK events then reach the
 * listener, which starts playback, reports buffering, subtitles and errors to the registered
 * FoMediaPlayerCallback, and stops and closes the player on failures. The layout methods resize
 * the container views and pass the new size to the player.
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
 * Fragment whose SurfaceHolder.Callback methods drive player setup. Its FoMediaPlayer methods act
 * on the shared SDK player only once that player exists, and several also wait until
 * mPlayerInitialized is true.
 */
public class FoMediaPlayerFragment extends Fragment implements SurfaceHolder.Callback, FoMediaPlayer {

    /**
     * Key under which newInstance stores the properties in the arguments Bundle, and under which
     * onActivityCreated reads them back.
     */
    private static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";


	private static final String TAG = FoMediaPlayerFragment.class.getSimpleName();

    private View mRootView;
    /**
     * Receives every player notification. Every call site checks it for null, because onDestroy
     * and unregisterFoMediaPlayerCallbackListener clear it.
     */
    private FoMediaPlayerCallback mFoMediaPlayerCallback;

    private SurfaceHolder m_shMain = null;



    /**
     * Overlay that play and stop show and that render start and buffer end hide, all through
     * setCanvasHideLayerVisibility.
     */
    private View mVisualOnErrorView;

    /**
     * Only tested for being non-blank in surfaceCreated. play streams its own url argument, not
     * this value.
     */
    private String m_strVideoPath = "";



    /**
     * Read from the fragment arguments in onActivityCreated. Most player methods dereference it,
     * so they must not run before that point.
     */
    private FoMediaPlayerProperties mFoMediaPlayerProperties = null;
    private FoMediaPlayerStreamingProfile mFoMediaPlayerStreamingProfile = FoMediaPlayerStreamingProfile.AUTOMATIC;

    /**
     * Static, and cleared only by the static initializer when the DRM client library fails to
     * load. setDRM skips all DRM setup while it is false.
     */
    private static boolean m_benableDRM= true;

    /**
     * Static, so a single SDK player is shared by every instance of this fragment and outlives
     * each of them. surfaceCreated creates it only while it is null.
     */
    private static VOCommonPlayer m_sdkPlayer = null ;   // VisualOn 3.x player

    /**
     * True from a successful surfaceCreated until surfaceDestroyed. While it is false, pause,
     * resume and setPosition do nothing, and getDuration and getPosition return -1.
     */
    private boolean mPlayerInitialized = false;
    /**
     * Written by pause with the player position at the moment of pausing.
     */
    private long mCurrentPosition = 0;
    /**
     * Set through debug. While it is false, logDebugData sends nothing to the callback.
     */
    private boolean mDebugEnabled = false;
    /**
     * Set on each accepted play call. Later events subtract it from the current time to log how
     * long an open or a failed download took.
     */
    private long mDebugPlayDurationTimestamp = 0;

    /**
     * Last subtitle list reported to the callback. updateSubtitleData replaces it only when it
     * detects a change, and play(int) resets it to an empty list.
     */
    private List<FoMediaPlayerSubtitle> mSubtitles = new ArrayList<>();
    /**
     * Index of the selected subtitle as reported by the playing asset; -1 means none is selected.
     */
    private int mSubtitlesSelectedIndex = -1;
    private List<String> mAudioTracks = new ArrayList<>();

    /**
     * Set by fullscreen and cleared by setVideo. While it is true, onConfigurationChanged applies
     * fullscreen again so the view follows the new screen size.
     */
    private boolean mIsFullScreen = false;



    private boolean mPlayerInitializedCallbackMade = false;


    /**
     * Last video rectangle applied by fullscreen or setVideo. getVideoViewSize returns it and
     * setTvFormat passes it to setZoomMode.
     */
    private int mX = 0, mY = 0, mWidth = 100, mHeight = 100;
    /**
     * Updated on each configuration change and otherwise only stored.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;


    private SurfaceView m_svMain;
    /**
     * Video dimensions taken from VO_OSMP_CB_VIDEO_SIZE_CHANGED events; fullscreen only logs them.
     */
    private int m_nVideoWidth;
    private int m_nVideoHeight;
    /**
     * Handed to the player on every surfaceCreated, for new and reused players alike.
     */
    private VO_OSMP_ASPECT_RATIO m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;

    /**
     * Minimum spacing in milliseconds between two play calls that are acted on.
     */
    private static final long DELTA_CHANNEL_SHIFT = 50;
    /**
     * Static time of the last accepted play call, so the throttle spans all fragment instances
     * that share the player.
     */
    private static long sPlayBackMinimumDelta = 0;

    /**
     * Outer frame whose padding setVideo uses to place the video and fullscreen sets to zero.
     */
    private FrameLayout mContainerFrameLayoutView;

    /**
     * Inner container whose layout params hold the video size: a fixed size from setVideo, or
     * MATCH_PARENT from fullscreen.
     */
    private RelativeLayout mContainerRelativeView;

    /**
     * Space holder to keep track of the system default screen size in
     * case we can't fetch the local value from the device activity.
     */
    private int[] mDefaultScreenSize;

    /**
     * Service to help with the implementation.
     */
    private PlayerService mPlayerService;

    // Load the ViewRight DRM client library; DRM is disabled when it is missing.
    static {
        Log.d(TAG, "Before loadLibrary, libViewRightWebClient");
        try {
            // The platform maps the short library name to lib<name>.so in the app's native library
            // directory.
            System.loadLibrary("ViewRightWebClient");
        }
        catch(Exception e)
        {
            m_benableDRM = false;
            Log.e(TAG, "Error loading so viewright: ", e);
            e.printStackTrace();
        }
        catch(UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError is an Error, not an Exception, so the catch above never sees
            // it. This branch runs when the library file cannot be found or linked.
            m_benableDRM = false;
            Log.e(TAG, "Error loading so viewright: ", e);
            e.printStackTrace();
        }
        Log.d(TAG, "After loadLibrary, libViewRightWebClient");
    }


	// Fragments require a public empty constructor.
	public FoMediaPlayerFragment() {

	}


	/**
	 * Constructor in the form of a Factory method.
	 * Use this method to instantiate this fragment.
	 *
	 * @param foMediaPlayerProperties properties passed to the fragment as arguments
	 * @return A new instance of this Fragment.
	 */
    public static FoMediaPlayerFragment newInstance(FoMediaPlayerProperties foMediaPlayerProperties) {
        // The properties travel in the arguments Bundle rather than through a constructor, so a
        // fragment the system re-creates through the empty constructor still finds them. They must
        // therefore be Serializable.
        FoMediaPlayerFragment mediaPlayerFragment = new FoMediaPlayerFragment();
        Bundle args = new Bundle();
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
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_player, container, false);

        // Fetch references to related views and
        // keep a reference to the fragment root view.
        mContainerFrameLayoutView = (FrameLayout) rootView.findViewById(R.id.visualOnFrameLayoutContainer);
        // setVideo and fullscreen use these views later, and the overlay view is toggled during
        // playback. mRootView is kept because onActivityCreated looks up the SurfaceView from it.
        mContainerRelativeView = (RelativeLayout) rootView.findViewById(R.id.visualOnContainer);
        mVisualOnErrorView = rootView.findViewById(R.id.visualOnErrorView);
        mRootView = rootView;

        return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The screen size is captured once here so fullscreen still has a value when a later
        // getScreenSize call returns null.
        mPlayerService = new PlayerService();
        mDefaultScreenSize = mPlayerService.getScreenSize(getActivity());

        // getArguments is non-null only when the fragment was built through newInstance, or
        // re-created from a fragment that was.
        mFoMediaPlayerProperties = (FoMediaPlayerProperties) getArguments().getSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES);

        // Fixed test stream URL. It only makes the path non-blank so that surfaceCreated goes on
        // to set up the player.
        m_strVideoPath = "http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8";

		/* ===========================================================
         *            VisualOn Code for initialisation
		 * ==========================================================*/

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

        // The SurfaceView is the player's drawing target. Registering this fragment as its holder
        // callback below makes surfaceCreated the point where the player gets set up.
        m_svMain = (SurfaceView)mRootView.findViewById(R.id.svMain);
        Log.d(TAG, "m_svMain null: " + (m_svMain == null));

        // initialize the SurfaceView.
        m_shMain = m_svMain.getHolder();

        // register the function of SurfaceView to listen CallBack.
        m_svMain.getHolder().addCallback(this);

        // Requests a 32-bit RGBA surface; the window format is set to UNKNOWN just before this.
        m_svMain.getHolder().setFormat(PixelFormat.RGBA_8888);

		// Both assets go into the app data directory. surfaceCreated hands cap.xml to
		// setDeviceCapabilityByFile and uses that same directory as the license path, so the
		// copies need to exist before the surface is created.
		copyfile(getActivity(), "voVidDec.dat", "voVidDec.dat");
		copyfile(getActivity(), "cap.xml", "cap.xml");
		Log.d(TAG, "drm enable: " + m_benableDRM);
        // Sent only if debug was enabled and a callback was registered before the activity was
        // created.
        if(mDebugEnabled && mFoMediaPlayerCallback != null) {
            mFoMediaPlayerCallback.onDebug("DRM enabled: " + m_benableDRM);
        }
	}

	@Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // A callback registered after surfaceCreated misses the first onPlayerInitialized.
        // Repeating it here while the player is still initialized lets such a listener learn the
        // state.
        if ((mFoMediaPlayerCallback != null) && mPlayerInitialized) {
            Log.d(TAG, "Calling onPlayerInitalized in resume");
            mFoMediaPlayerCallback.onPlayerInitialized();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e(TAG, "onConfigurationChanged");
        // The orientation is only recorded. Any resize happens through the fullscreen call below.
        if(mOrientation != newConfig.orientation) {

            mOrientation = newConfig.orientation;
        }

        // fullscreen reads the screen size again, so after a rotation the player gets the swapped
        // width and height. Layouts set through setVideo are not applied again.
        if(mIsFullScreen) {
            Log.e(TAG, "Call fullscreen");
            fullscreen();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
		super.onPause();
    }



	@Override
	public void onDestroy() {
		super.onDestroy();

        // Drops the callback so SDK events that arrive after destruction notify no one. The static
        // player itself stays alive.
        mFoMediaPlayerCallback = null;

		Log.e(TAG, "OnDestroy");
	}



	private void setCanvasHideLayerVisibility(boolean bShow) {
		// Decoder setting 1 selects the software video decoder in getVideoDecoderType. With that
		// setting the overlay is never toggled. For other settings, true shows it and false
		// removes it from layout with GONE.
		if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() != 1) {
            if (bShow)
                mVisualOnErrorView.setVisibility(View.VISIBLE);
            else
                mVisualOnErrorView.setVisibility(View.GONE);

        }
	}




	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d(TAG, "Surface Created");

        // onActivityCreated sets m_strVideoPath, so this check passes whenever the surface appears
        // after that method has run.
        if(m_strVideoPath != null && m_strVideoPath.trim().length()>0) {

            // The first surface in the process creates and initializes the shared player. Later
            // surfaces, including those of new fragment instances, only rebind it in the steps
            // below.
            if (m_sdkPlayer == null) {

                logDebugData("Creating new instance of sdkPlayer");
                Log.e(TAG, "Creating new instance of sdkPlayer");
                m_sdkPlayer = new VOCommonPlayerImpl();

                // Native libraries are loaded from lib under the app data directory. cap.xml and
                // the license file are read from the data directory root, where copyfile placed
                // them.
                String apkPath = getUserPath(getActivity()) + "/lib/";
                String cfgPath = getUserPath(getActivity()) + "/";

                VO_OSMP_PLAYER_ENGINE eEngineType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
                VOOSMPInitParam init = new VOOSMPInitParam();
                init.setContext(getActivity());
                init.setLibraryPath(apkPath);

                // On init failure this reports INTERNAL "Init", drops the player so the next
                // surface creates a new one, and returns before mPlayerInitialized is set or the
                // callback is told the player is ready.
                VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.init(eEngineType, init);
                if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    m_sdkPlayer = null;
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "Init");
                    }
                    return;
                }
                Log.v(TAG, "MediaPlayer is created.");

                String capFile = cfgPath + "cap.xml";
                // Capabilities and license location are set once, right after a successful init; a
                // reused player keeps the values it already has.
                m_sdkPlayer.setDeviceCapabilityByFile(capFile);
                m_sdkPlayer.setLicenseFilePath(cfgPath);

            } else {
                Log.e(TAG, "Already found instance of sdkPlayer");
                logDebugData("sdkPlayer found. Reusing.");
            }


            // These steps run for new and reused players alike. The player therefore draws into
            // this fragment's SurfaceView, at the current screen size, and sends its events to
            // this fragment's listener.
            m_svMain.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            m_sdkPlayer.setView(m_svMain);
            // The profile is copied from the properties here. setStreamingProfile does not change
            // it.
            mFoMediaPlayerStreamingProfile = mFoMediaPlayerProperties.getFoMediaPlayerStreamingProfile();

            int[] sizes = mPlayerService.getScreenSize(getActivity());
            m_sdkPlayer.setViewSize(sizes[0], sizes[1]);

            m_sdkPlayer.setVideoAspectRatio(m_nAspectRatio);

            // Replacing the listener routes all later SDK events to this instance, and so to this
            // instance's callback.
            m_sdkPlayer.setOnEventListener(mVoCommonPlayerListener);

           // setDRM needs m_sdkPlayer to be set, which is true at this point for both the new and
           // the reused case.
           setDRM();


            // Set last, so pause, resume and the position methods act only on a player that has
            // its view, size, listener and DRM settings.
            mPlayerInitialized = true;

            if(mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlayerInitialized();
            }
        }
	}



    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        if (m_sdkPlayer != null) {
            // Tells the player that the new surface geometry is in place. The call is skipped when
            // init failed and the shared player is null.
            m_sdkPlayer.setSurfaceChangeFinished();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "Surface Destroyed");

        // Only the flag is cleared. The shared player keeps its source and state, and is rebound
        // to the next surface that is created.
        mPlayerInitialized = false;


    }



	private void checkDRM() {
        // The adapter is registered only when the library file exists under lib in the data
        // directory. Otherwise the player gets no adapter call.
        File f = new File(getUserPath(getActivity().getApplicationContext())+"/lib/libvoDRM_Verimatrix_AES128_OSMP.so");
        if (f.exists()) {
            m_sdkPlayer.setDRMAdapter("libvoDRM_Verimatrix_AES128_OSMP.so", true);
        }
    }


    private void setDRM() {
        if (m_benableDRM) {

            // setDRM runs after the shared player exists, so this id comes from that player rather
            // than from a temporary one.
            String drmId = getDrmUniqueIdentifier(getActivity());

            // DRM is configured only when the CAS URL is non-null and non-empty and an id was
            // obtained. A missing port is not checked and is appended as it stands.
            if ((mFoMediaPlayerProperties.getDrmCasUrl() != null) && (mFoMediaPlayerProperties.getDrmCasUrl().length() > 0) && (drmId != null)) {

                long drmDuration = System.currentTimeMillis();

                checkDRM();


                // The verification string is URL, colon, port. For example, URL "cashost" and port
                // 1234 give "cashost:1234".
                String strDrmUrl = mFoMediaPlayerProperties.getDrmCasUrl() + ":" + mFoMediaPlayerProperties.getDrmCasPort();
                m_sdkPlayer.setDRMLibrary("voDRM_Verimatrix_AES128", "voGetVerimatrixDRMAPI");
                logDebugData("DRM id: " + drmId);


                VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
                info.setDataFlag(1);
                info.setVerificationString(strDrmUrl);
                m_sdkPlayer.setDRMVerificationInfo(info);


                long drmDurationAfter = System.currentTimeMillis();
                // Elapsed setup time in milliseconds. For example, a start of 5000 and an end of
                // 5012 log "DRM init took: 12 ms".
                long diff = drmDurationAfter - drmDuration;

                logDebugData("DRM init took: " + diff + " ms");
                logDebugData("DRM Url: " + mFoMediaPlayerProperties.getDrmCasUrl());



            } else {
                logDebugData("Missing DRM params in foMediaPlayerProperties. Encryption not enabled.");
                // Logs which input failed the check above: the URL and the id, either of which may
                // be null.
                logDebugData("Error reason: DRM Url: " + mFoMediaPlayerProperties.getDrmCasUrl() + ", "+ drmId);

            }

        }
    }

    public static String getUserPath(Context context)
    {
        // Reads the app data directory from PackageInfo. If the package lookup fails, the method
        // falls back to /data/data/<package>. It is static so that copyfile and
        // getDrmUniqueIdentifier can use it with any Context.
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        String strPath = "/data/data/" + s;
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            strPath = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return strPath;
    }


    /**
     * Copies one asset into the data directory and overwrites any earlier copy. createNewFile
     * returns false when the file exists, but FileOutputStream truncates it anyway. An IOException
     * is only printed, so a missing asset leaves no file and setup continues.
     */
    private static void copyfile(Context context, String assetFile, String desFile) {
        String strPath = getUserPath(context);
        try {
            InputStream localInputStream = context.getAssets().open(assetFile);
            File file = new File(strPath + "/" + desFile);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count = 0;
            // read returns -1 at end of stream. For example, a 10000-byte asset is written as
            // chunks of 4096, 4096 and 1808 bytes.
            while ((count = localInputStream.read(buffer)) != -1)
                fos.write(buffer, 0, count);

            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a message only when debug is on and a callback is registered. Otherwise the message
     * is dropped.
     */
    private void logDebugData(String data) {
        if(mDebugEnabled && mFoMediaPlayerCallback != null) {
            mFoMediaPlayerCallback.onDebug(data);
        }
    }


    /**
     * The subtitle list is rebuilt from the SDK. Entries without properties are labelled from a
     * counter starting at 0, and others use property 1. A change is detected when the stored list
     * is null, when the two lists differ in size, or when any new entry is missing from the stored
     * list. For example, stored [A, B] and new [A] counts as a change.
     * The selected index and the callback update only on a detected change.
     */
    private void updateSubtitleData(int id) {
        int nAssetCount = m_sdkPlayer.getSubtitleCount();

        List<FoMediaPlayerSubtitle> subtitleList = new ArrayList<FoMediaPlayerSubtitle>();
        int subtitleSelectedIndex = -1;

        if (0 == nAssetCount)
            subtitleList = new ArrayList<FoMediaPlayerSubtitle>();
        else {


            VOCommonPlayerAssetSelection.VOOSMPAssetIndex asset = m_sdkPlayer.getPlayingAsset();
            // The playing asset decides which list entry gets the selected flag. When the count is
            // zero, the selected index stays at -1.
            subtitleSelectedIndex = asset.getSubtitleIndex();

            int nDefaultIndex = 0;
            for (int i = 0; i < nAssetCount; i++) {
                VOCommonPlayerAssetSelection.VOOSMPAssetProperty propImpl = m_sdkPlayer.getSubtitleProperty(i);
                int nPropertyCount = propImpl.getPropertyCount();
                String strDescription = "";
                // Unnamed entries are numbered by their own counter. For example, three subtitles
                // where only the second has properties are labelled "0", its property 1 value, and
                // "1".
                if (0 == nPropertyCount)
                    strDescription = "" + Integer.toString(nDefaultIndex++);
                else {

                    // Property 1 is cast to String, so a non-String value there raises
                    // ClassCastException.
                    strDescription = (String) propImpl.getValue(1);
                }

                FoMediaPlayerSubtitle foMediaPlayerSubtitle = new FoMediaPlayerSubtitle(i, strDescription, i == subtitleSelectedIndex);
                subtitleList.add(foMediaPlayerSubtitle);
            }
        }

        boolean changes = false;
        if (mSubtitles == null) {
            changes = true;
        } else if (subtitleList.size() != mSubtitles.size()) {
            changes = true;
        }

        for (int i = 0; i < subtitleList.size(); i++) {
            FoMediaPlayerSubtitle subtitle = subtitleList.get(i);
            // contains uses FoMediaPlayerSubtitle.equals, so that class decides what counts as the
            // same entry. Each entry carries its selected flag, which can take part in the
            // comparison.
            if (mSubtitles != null && !mSubtitles.contains(subtitle)) {
                changes = true;
            }
        }

        if (changes) {
            mSubtitles = subtitleList;
            mSubtitlesSelectedIndex = subtitleSelectedIndex;
        }


        // The callback fires only on a detected change, so repeated events with identical
        // subtitles produce no notification.
        if (mFoMediaPlayerCallback != null && changes) {
            mFoMediaPlayerCallback.onSubtitlesUpdated(mSubtitles, mSubtitlesSelectedIndex);
        }
    }


    /**
     * Listener installed on the shared player in surfaceCreated. Most failure events follow one
     * order: onPlaybackStopped, then onPlayerError with a code "<event value>.<param1>.<param2>",
     * then onPlayerBufferingEnded, then stop and close. The stop and close run even when no
     * callback is registered. Each event returns ERR_NONE to the SDK.
     */
    private VOCommonPlayerListener mVoCommonPlayerListener = new VOCommonPlayerListener() {

        @Override
        public  VO_OSMP_RETURN_CODE  onVOEvent (VO_OSMP_CB_EVENT_ID  nID, int  nParam1, int  nParam2, Object  pValue)
         {

            Log.v(TAG, "onVoEvent: " + nID);

            switch (nID) {

                case VO_OSMP_CB_PLAY_COMPLETE:
                    {
                         Log.e(TAG, "VO_OSMP_CB_PLAY_COMPLETE");

                    if(mFoMediaPlayerCallback != null) {
                        // On completion the stream is paused and rewound to 0 when it can be
                        // paused. Without a callback none of this runs, not even the rewind.
                        if(m_sdkPlayer.canBePaused())
                        {
                            m_sdkPlayer.pause();
                            m_sdkPlayer.setPosition(0);
                        }
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onCompletion();
                    }
                    break;
                }

            case VO_OSMP_CB_ERROR:
            {
                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                    // Error code built from the event value and both parameters. For example,
                    // event value 3 with parameters -2 and 0 gives "3.-2.0".
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2);
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }
                // After stop and close the player holds no source, so the next play has to open
                // the stream again.
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
                break;
            }

            case VO_OSMP_SRC_CB_OPEN_FINISHED: {

                Log.e(TAG, "Async Open Finished...");


                // nParam1 carries the result of the asynchronous open that play started. Only
                // ERR_NONE leads to start.
                if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                    Log.v(TAG, "MediaPlayer is opened (async open).");

                    VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.start();
                    // A failed start reports suffix "#1" and a failed open reports suffix "#2", so
                    // the two cases can be told apart in the error string.
                    if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                        Log.d(TAG, "MediaPlayer run");
                        logDebugData("Open stream took: " + (System.currentTimeMillis() - mDebugPlayDurationTimestamp) + " ms");



                    } else {
                        if(mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlaybackStopped();
                            mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2 + "#1");
                        }
                        m_sdkPlayer.stop();
                        m_sdkPlayer.close();
                    }
                    // The subtitle list is refreshed once per successful open, after the start
                    // attempt.
                    updateSubtitleData(3);
                } else {
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2 + "#2");
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                }

                // Buffering end is reported for every open outcome. It closes the
                // onPlayerBuffering(0) that play sent.
                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }


                break;

            }

                // On the first rendered frame the overlay is hidden and the host is told the
                // stream is open.
                case VO_OSMP_CB_VIDEO_RENDER_START:
                {
                    Log.e(TAG, "Rendering started - VO_OSMP_CB_VIDEO_RENDER_START: " + nParam1 + ", naparm2: " + nParam2);

                    // Hide the visualOn overlay
                    setCanvasHideLayerVisibility(false);

                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onStreamOpened();
                    }
                    break;
                }

                case VO_OSMP_SRC_CB_DRM_FAIL:
                {
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
                }


                // Only stores and logs the size. The view size is not changed here.
                case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
            {
                Log.e(TAG, "Video size changed: " + nParam1 + ", " + nParam2);

                logDebugData("Video size changed: " + nParam1+ ", " + nParam2);
                m_nVideoWidth = nParam1;
                m_nVideoHeight = nParam2;
                break;
            }


            // nParam1 is forwarded unchanged as the buffering value.
            case VO_OSMP_CB_VIDEO_START_BUFFER:{


                Log.e(TAG, "buffer VO_OSMP_CB_VIDEO_START_BUFFER: nparam1: " + nParam1 + ", naparm2: " + nParam2);

                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerBuffering(nParam1);
                }
                break;

            }

            // End of buffering also hides the overlay, as render start does.
            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
            {
                Log.e(TAG, "buffer VO_OSMP_CB_VIDEO_STOP_BUFFER: nparam1: " + nParam1 + ", naparm2: " + nParam2);


                // Hide the visualOn overlay
                setCanvasHideLayerVisibility(false);


                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }

                break;

            }

                // A connection failure is reported as INTERNAL, and the source is then closed.
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
            {
                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2);

                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
                break;
            }


            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
            {
                // Only logs. nParam1 names the sub-event and nParam2 carries its detail: the new
                // bitrate, or a program type where 0 is logged as live and 1 as VOD. Other values
                // log nothing.
                if (nParam1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE.getValue()) {
                        logDebugData("Bitrate changed: " + nParam2);
                }
                else if (nParam1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue()) {
                        logDebugData("Chunk dropped");
                }
                else if (nParam1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PROGRAM_TYPE.getValue()) {

                        int progType = nParam2;
                        if (0 == progType)
                            logDebugData("Content seems to be LIVE");
                        else if (1 == progType)
                            logDebugData("Content seems to be VOD");
                }

            }
                break;



            // A download failure is reported as IO_EXCEPTION, and the source is then closed.
            case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
            {
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
            }


            // Progressive download percentage, forwarded as a buffering value.
            case VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT:
            {
                Log.e(TAG, "Buffering: " + nParam1);
                if(mFoMediaPlayerCallback != null) {

                    mFoMediaPlayerCallback.onPlayerBuffering(nParam1);
                }
                break;
            }

            // An output protection failure is reported as ENCRYPTION_ERROR.
            case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL: {
                        if (mFoMediaPlayerCallback != null) {
                            mFoMediaPlayerCallback.onPlaybackStopped();
                            mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, nID.getValue() + "." + nParam1 + "." + nParam2);
                            mFoMediaPlayerCallback.onPlayerBufferingEnded();
                        }
                        m_sdkPlayer.stop();
                        m_sdkPlayer.close();
                        break;
            }


            // Warnings are only logged, and the player is not stopped.
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
            {
                Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING: " + nParam1 + ", " + nParam2);

                break;
            }

            // nParam1 picks the error type and code prefix. After every branch, including those
            // that skip the callback, the player is stopped and closed.
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
            {
                Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR: " + nParam1 + ", " + nParam2);

              if(nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR.getValue())
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - DRMLICENSEERROR: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "DRMLICENSEERROR." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                }
                else if((nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue())
                    )
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - DOWNLOADFAIL: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {

                        // The network state picks the error: online gives TIMEOUT_EXCEPTION with
                        // "DOWNLOADFAIL-1", offline gives IO_EXCEPTION with "DOWNLOADFAIL-2". Here
                        // the error is sent before onPlaybackStopped, which is the reverse of the
                        // other branches.
                        if (mPlayerService.isOnline(getActivity())) {
                            mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.TIMEOUT_EXCEPTION, "DOWNLOADFAIL-1." + nParam1 + "." + nParam2);
                        } else {
                            mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "DOWNLOADFAIL-2." + nParam1 + "." + nParam2);
                        }

                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    logDebugData("VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL. Timout after: " +
                            (System.currentTimeMillis() - mDebugPlayDurationTimestamp) + " ms");

                }
              else if(nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED.getValue())
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - STREAMING_UNSUPPORTED: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, "STREAMING_UNSUPPORTED."+ nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                }
              else if(nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED.getValue())
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - PLAYLIST_UNSUPPORTED: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, "PLAYLIST_UNSUPPORTED." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                }
                else if(nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL.getValue())
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - PARSEFAIL: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, "PARSEFAIL."+ nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                }
                else if(nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR.getValue())
                {
                    Log.e(TAG, "VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR - VOLIBLICENSEERROR: " + nParam1 + ", " + nParam2);
                    if (mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, "VOLIBLICENSEERROR."+ nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                }
                else if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, nID.getValue() + "." + nParam1 + "." + nParam2);
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
                break;
            }

                // A program change can bring a new set of subtitles, so the list is read again.
                case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                    updateSubtitleData(1);
                    break;

            // A license failure is reported as INTERNAL, with its event name as a prefix.
            case VO_OSMP_CB_LICENSE_FAIL:
                {
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "VO_OSMP_CB_LICENSE_FAIL "+ nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
            }


            // A playlist parse error from the source is reported as INTERNAL. Parse errors
            // reported as an adaptive streaming sub-event are instead reported as
            // STREAMING_FORMAT_ERROR.
            case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
            {
                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2);
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
                break;
            }


            case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
            {
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlaybackStopped();
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, nID.getValue() + "." + nParam1 + "." + nParam2);
                        mFoMediaPlayerCallback.onPlayerBufferingEnded();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    break;
            }

            case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
            {
                if(mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackStopped();
                    mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, nID.getValue() + "." + nParam1 + "." + nParam2);
                    mFoMediaPlayerCallback.onPlayerBufferingEnded();
                }
                m_sdkPlayer.stop();
                m_sdkPlayer.close();
                break;
            }


            default:
                break;
        }
             return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

    // Only the DRM init data event is logged. Every synchronous event returns ERR_NONE.
    @Override
    public VO_OSMP_RETURN_CODE onVOSyncEvent(final VO_OSMP_CB_SYNC_EVENT_ID event, int nParam1,
                                               int nParam2, Object pValue) {
            Log.v(TAG, "onVoSyncEvent: " + event);
            switch(event){
                case VO_OSMP_SRC_CB_DRM_INIT_DATA:
                    logDebugData("Arg1: " + nParam1 + ", " + "Arg2: " + nParam2);
                    break;
                default:
                    break;
            }

            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        }
    };


    /**
     * Maps decoder setting 3 to auto-selected hardware and 2 to a choice by API level: SW below
     * 14, IOMX from 14 to 16, MediaCodec above 16. Setting 1 and any other value give SW. For
     * example, setting 2 gives IOMX on API 16 and MediaCodec on API 17.
     */
    private int getVideoDecoderType() {

        if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 3) {

            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
        }
        else if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 2){
                //Use hardware decoder
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //Use SW decoder for android version < 14
                    return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
                }
                else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    //Use iomx decoder for android version >=14 and <= 16
                    return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();
                }
                else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    //Use mediacodec decoder for android version > 16
                    return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue();
                }
                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        } else if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == 1) {
                //Use sw decoder
                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        }

        return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue(); // Default return

    }

    /**
     * Same mapping as for video, except that setting 3 gives the software audio decoder.
     */
    private int getAudioDecoderType() {

        if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 3) {
            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        }
        else if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 2) {
                //Use hardware decoder
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //Use SW decoder for android version < 14
                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
                }
                else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    //Use iomx decoder for android version >=14 and <= 16
                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_IOMX.getValue();
                }
                else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    //Use mediacodec decoder for android version > 16
                return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
                }
            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
            } else if (mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder() == 1) {
                //Use sw decoder
            return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
            }

        return VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue(); // Default return

    }


	@Override
	public void play(String url) {

        Log.e(TAG, "Play: " + url + ", m_sdkPlayer != null: " + (m_sdkPlayer != null) );
        // The call is acted on only when a player exists and more than 50 ms have passed since the
        // last accepted call. For example, if the last call was at 1000, a call at 1040 is ignored
        // because 1050 is not below 1040, while a call at 1051 goes ahead. Ignored calls send no
        // callback.
        if(m_sdkPlayer != null && ((sPlayBackMinimumDelta + DELTA_CHANNEL_SHIFT) < System.currentTimeMillis())) {

            // The timestamp is taken before the open, so failed opens also count toward the
            // throttle.
            sPlayBackMinimumDelta = System.currentTimeMillis();
            m_sdkPlayer.enableLiveStreamingDVRPosition(false);

            // Show the visualOn overlay
            setCanvasHideLayerVisibility( true );

            // Close the current stream (if any is open)
            m_sdkPlayer.stop();
            // Stopping and closing first means a new URL replaces the current source instead of
            // running beside it.
            m_sdkPlayer.close();
            Log.e(TAG, "MediaPlayer stopped. Starting playback of the new stream...");


             mDebugPlayDurationTimestamp = System.currentTimeMillis();
            int videoDecoderType = getVideoDecoderType();
            int audioDecoderType = getAudioDecoderType();
            Log.e(TAG, "Decoder types: Audio "+mFoMediaPlayerProperties.getFoMediaPlayerAudioDecoder()+" ("+audioDecoderType+"), Video "+mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder()+" ("+videoDecoderType+")");



                 VOOSMPOpenParam openParam = new VOOSMPOpenParam();
                 // The video and audio decoder values are joined with bitwise OR into the single
                 // decoder type of the open parameters.
                 openParam.setDecoderType(videoDecoderType | audioDecoderType);
                 VO_OSMP_SRC_FORMAT format = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
                 VO_OSMP_SRC_FLAG eSourceFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
                // With the async flag, open returns at once. The real outcome arrives as
                // VO_OSMP_SRC_CB_OPEN_FINISHED in the listener, which then starts playback.
                VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.open(url, eSourceFlag, format, openParam);
            // onPlaybackStarted is sent before the return code is checked. On failure the host
            // therefore sees started, then an error, then stopped.
            if (mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlaybackStarted();
            }
             if(nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                 Log.e(TAG, "MediaPlayer is Opened (Async Open).");

                    if(mFoMediaPlayerCallback != null) {
                        // This buffering 0 is closed by the onPlayerBufferingEnded that the
                        // open-finished event sends.
                        mFoMediaPlayerCallback.onPlayerBuffering(0);
                    }
             } else {
                    Log.e(TAG, "Mediaplayer failed.");
                    if(mFoMediaPlayerCallback != null) {
                        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "Play failure");
                        mFoMediaPlayerCallback.onPlaybackStopped();
                    }
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
             }



        }


	}

	@Override
	public void play(final int resId) {
        // Only resets the subtitle state; no stream is opened.
        mSubtitles = new ArrayList<>();
        mSubtitlesSelectedIndex = -1;
        Log.e(TAG, "Playback of local resources is not implemented for the VisualOn player");
	}


	@Override
	public boolean pause() {
        // Pausing requires an initialized player that reports canBePaused. Otherwise the method
        // returns false and sends no callback.
        if(mPlayerInitialized && m_sdkPlayer != null) {

            if(m_sdkPlayer.canBePaused()) {

                m_sdkPlayer.pause();
                mCurrentPosition = m_sdkPlayer.getPosition();
                if (mFoMediaPlayerCallback != null) {
                    mFoMediaPlayerCallback.onPlaybackPaused();
                }
                return true;
            }
        }

        return false;

	}


	@Override
	public void stop() {

        // Stops without close, so the source stays open. The overlay is shown, and
        // mPlayerInitialized is unchanged, so resume can call start again.
        if(m_sdkPlayer != null) {
            m_sdkPlayer.stop();

            setCanvasHideLayerVisibility(true);
            if (mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlaybackStopped();
            }
        }
	}


	@Override
	public void fullscreen() {

        mX = 0;
        mY = 0;

        // The screen size is read fresh on each call. If it is null, the size captured in
        // onActivityCreated is used instead.
        int[] sizes = mPlayerService.getScreenSize(getActivity());
        if(sizes == null) {
            Log.e(TAG, "Could not fetch screen size - parent activity is null");
            sizes = mDefaultScreenSize;
        }

        mWidth = sizes[0];
        mHeight = sizes[1];
		

        Log.e(TAG, "fullscreen: " + "" + mX + ", y:" + mY + ", width: " + mWidth + ", height: " + mHeight + ", m_nVideoWidth: " + m_nVideoWidth + ", m_nVideoHeight: " + m_nVideoHeight);

        // Zero padding and MATCH_PARENT make the container fill the frame. The player's own view
        // size is set separately to the screen size.
        mContainerFrameLayoutView.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mContainerRelativeView.setLayoutParams(flp);


        if(m_sdkPlayer != null) {
            m_sdkPlayer.setViewSize(mWidth, mHeight);
        }

        mIsFullScreen = true;
	}


	@Override
	public void setVideo(int x, int y, int width, int height) {

        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;

        // A top padding of 0 is replaced by 1. For example, setVideo(10, 0, 640, 360) pads left 10
        // and top 1 and sizes the container 640 by 360, while getVideoViewSize still reports y as
        // 0.
        int topPadding = ((y == 0) ? 1 : y);
        mContainerFrameLayoutView.setPadding(x, topPadding, 0, 0);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);

        mContainerRelativeView.setLayoutParams(flp);


        if(m_sdkPlayer != null) {
            m_sdkPlayer.setViewSize(width, height);
        }

        mIsFullScreen = false;
	}


	@Override
	public Rect getVideoViewSize() {
		// right and bottom hold the stored width and height, not edge coordinates. For example,
		// after setVideo(10, 20, 640, 360) this returns Rect(10, 20, 640, 360).
		return new Rect(mX, mY, mWidth, mHeight);
	}



    @Override
    public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerCallback) {
        // Only one callback is held, so registering a new one replaces the previous one.
        mFoMediaPlayerCallback = foMediaPlayerCallback;
    }

    @Override
    public void unregisterFoMediaPlayerCallbackListener() {
        mFoMediaPlayerCallback = null;
    }


	@Override
	public String getFoPlayerVersion() {
		return "ANDROID_VO_" + "1.0.0";
	}

	@Override
	public String getPlayerVersion() {
		return "VisualOn 3.20.10_B93742";
	}

    /**
     * On an emulator, detected by the model name, a fixed id is returned. Otherwise the id comes
     * from the shared player, or from a temporary player when none exists yet, which is destroyed
     * once the id is read. If that temporary player fails to initialize,
     * "NOT_INITIALIZED_IN_CLIENT" is returned.
     */
    @Override
    public String getDrmUniqueIdentifier(Context context) {

        Log.e(TAG, "Build model: " + Build.MODEL);

        // On an emulator a fake DRM id is returned.
        if(Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")) {

            Log.e(TAG, "Runs in emulator! - generating fake DRM id");
            return "emulator_drm_identifier";

        } else {
            // An existing shared player supplies the id directly.
            if (m_sdkPlayer != null) {

                String drmId = m_sdkPlayer.getDRMUniqueIdentifier();

                Log.e(TAG, "DRM Unique ID: " + drmId);
                return drmId;
            } else {

                // The temporary player is initialized like the shared one, with the given context,
                // and destroyed once its id has been read.
                VOCommonPlayer tmpPlayer = new VOCommonPlayerImpl();


                // Initialize a temporary player to read the DRM id outside of playback.
                VO_OSMP_PLAYER_ENGINE eEngineType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
                VOOSMPInitParam init = new VOOSMPInitParam();
                String apkPath = getUserPath(context) + "/lib/";
                init.setContext(context);
                init.setLibraryPath(apkPath);

                VO_OSMP_RETURN_CODE nRet = tmpPlayer.init(eEngineType, init);
                if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    // Marker string returned in place of an id. setDRM checks the id only for
                    // null, so it treats this marker as a present id.
                    return "NOT_INITIALIZED_IN_CLIENT";

                }
                Log.e(TAG, "SDK player is null " + tmpPlayer.getDRMUniqueIdentifier());
                String drmId = tmpPlayer.getDRMUniqueIdentifier();
                tmpPlayer.destroy();
                return drmId;
            }

        }
    }

	@Override
	public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {
        // Does nothing. getStreamingProfile keeps returning AUTOMATIC, or the profile read from
        // the properties in surfaceCreated.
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

        // Restarts only an initialized player and sends no callback, unlike continuePlayback.
        if(mPlayerInitialized) {
            if(m_sdkPlayer != null) {
                m_sdkPlayer.start();
            }
        }
	}

	@Override
	public boolean isTimeshiftSupported() {
		return false;
	}

	@Override
	public long getDuration() {
		// -1 stands for no initialized player.
		return mPlayerInitialized && m_sdkPlayer!= null ? m_sdkPlayer.getDuration() : -1;
	}

	@Override
	public long getPosition() {
		return mPlayerInitialized && m_sdkPlayer != null ? m_sdkPlayer.getPosition() : -1;
	}

	@Override
	public void setPosition(long mSec) {
        if(mPlayerInitialized && m_sdkPlayer != null) {
            // Ignored until the player is initialized, with no error reported.
            m_sdkPlayer.setPosition(mSec);
        }
	}

    @Override
    public void debug(boolean enable) {
        mDebugEnabled = enable;
    }
    @Override
    public List<FoMediaPlayerSubtitle> getSubtitles() {
        // Returns the stored list object itself. updateSubtitleData later swaps in a new list
        // rather than changing this one.
        return mSubtitles;
    }

    @Override
    public boolean setSubtitles(FoMediaPlayerSubtitle foMediaPlayerSubtitle) {

        boolean result = false;

        if(m_sdkPlayer != null) {
            // The index is the SDK position that updateSubtitleData stored for the entry.
            // Selection takes effect only after commitSelection.
            if(foMediaPlayerSubtitle != null && m_sdkPlayer.isSubtitleAvailable(foMediaPlayerSubtitle.getIndex())) {
                m_sdkPlayer.selectSubtitle(foMediaPlayerSubtitle.getIndex());
                m_sdkPlayer.commitSelection();

                result = true;
            }
        }
        return result;
    }

    @Override
    public void enableSubtitles(boolean enable) {
        if (m_sdkPlayer != null) {

            Log.d(TAG, "EnableSubtitles: " + enable);
            // Disabling also selects -1 and commits, which clears the current selection. Both
            // paths reset the subtitle parameters.
            m_sdkPlayer.enableSubtitle(enable);
            if (!enable) {
                m_sdkPlayer.resetSubtitleParameter();
                m_sdkPlayer.selectSubtitle(-1);
                m_sdkPlayer.commitSelection();
            } else {
                m_sdkPlayer.resetSubtitleParameter();
           }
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
            // rect.set takes left, top, right and bottom, so the stored width and height go in as
            // right and bottom.
            rect.set(mX, mY, mWidth, mHeight);

            // CENTER_CUT_OUT maps to pan-and-scan and STRETCHED to fit-window. LETTERBOX and any
            // other format use letterbox.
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
                    break;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Only the PLAYING status counts. A paused, stopped or missing player gives false.
        return (m_sdkPlayer != null && m_sdkPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }


    @Override
    public void suspendPlayback() {
        Log.e(TAG, "Suspend from player");

        // The player is paused only while it is playing, but onPlaybackPaused is sent whenever a
        // callback exists.
        if (m_sdkPlayer != null && isPlaying()) {
            m_sdkPlayer.pause();
        }
            if (mFoMediaPlayerCallback != null) {
                mFoMediaPlayerCallback.onPlaybackPaused();
            } else {
                Log.e(TAG, "Suspend: is null");
            }
    }

    @Override
    public void continuePlayback() {
        if (m_sdkPlayer != null) {
            // Calls start regardless of mPlayerInitialized and of start's return code, and reports
            // started whenever a callback exists.
            m_sdkPlayer.start();
        }

        if (mFoMediaPlayerCallback != null) {
            mFoMediaPlayerCallback.onPlaybackStarted();
        }



    }

}
