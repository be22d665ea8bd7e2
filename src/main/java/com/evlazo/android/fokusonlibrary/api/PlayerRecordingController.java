package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoRecordingTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Controller for accessing Player recording methods
 */
public class PlayerRecordingController extends BaseController
{
    private static final String TAG = PlayerRecordingController.class.getSimpleName();

    /**
     * Reference to PlayerRecordingController singleton instance
     */
    private static PlayerRecordingController sInstance;

    /**
     * Listener notifying with update from PlayRecordingController object
     */
    private OnPlayerRecordingControllerListener mOnPlayerRecordingControllerListener;
    // device model - e.g. version of FoPlayer
    private String mDeviceModel = "";

    // user service - active user
    private static UserService sUserService;

    // playback session id - device unique id
    private static String sPlaybackSessionId;

    // playback heartbeat lease lifetime
    private long mPlaybackLeaseLifeTime = -1;

    // playback heartbeat handler
    private static Handler sPlaybackHeartBeatHandler;
    private Runnable mPlaybackHeartBeatRunnable;

    private boolean mPlaybackHeartbeatStarted = false;

    // Current recording id
    private String mRecordingId;


    /**
     * Get instance of PlayerRecordingController
     *
     * @param applicationContext
     * @return Reference to PlayerRecordingController
     */
    public static PlayerRecordingController getInstance(Context applicationContext)
    {
        // Every call refreshes the shared context, user service and session id, even when the
        // singleton already exists. The heartbeat handler is made once, so a pending heartbeat
        // stays where stopPlaybackHeartbeat removes it. The session id is the device's
        // ANDROID_ID, so it is the same for every playback from this device.
        setContext(applicationContext);

        if (sInstance == null) {
            sInstance = new PlayerRecordingController();
        }

        // get instance of user service
        sUserService = new UserService(getContext());

        // get device id
        sPlaybackSessionId = Settings.Secure.getString(applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // create handler and heartbeat
        if (sPlaybackHeartBeatHandler == null) {
            sPlaybackHeartBeatHandler = new Handler();
        }

        // The no-argument Handler created above binds to the calling thread's Looper. The first
        // getInstance must therefore run on a thread that has one, and heartbeat runnables execute
        // on that thread.
        return sInstance;
    }


    /**
     * Register OnPlayerRecordingControllerListener to get notified about
     * playback info of a recording
     *
     * @param onPlayerRecordingControllerListener
     */
    public void registerOnPlayerRecordingControllerListener(OnPlayerRecordingControllerListener
                                                    onPlayerRecordingControllerListener)
    {
        mOnPlayerRecordingControllerListener = onPlayerRecordingControllerListener;
    }

    /**
     * Unregister OnPlayerRecordingControllerListener from listening to
     * playback info of a recording
     */
    public void unRegisterOnPlayerRecordingControllerListener()
    {
        mOnPlayerRecordingControllerListener = null;
    }

    /**
     * Get latest playback info of given recording.
     *
     * From response headers start a heartbeat mechanism ensuring that the recording stays on the server.
     *
     * @param recording to get playback info from
     */
    public void getPlaybackInfoAndStartHeartbeat(Recording recording, FoMediaPlayer foMediaPlayer) {

        // Recording id and player version are kept in fields because the heartbeat runnable reads
        // them on every run. A second call while a heartbeat runs switches the PUT target to the
        // new recording without restarting the timer.
        NpvrService npvrService = new NpvrService(getContext());

        // store recording id
        mRecordingId = recording.getRecordingId();

        // store version of mediaplayer
        mDeviceModel = foMediaPlayer.getFoPlayerVersion();

        // load playback info of recording
        npvrService.getPlaybackInfo(recording, foMediaPlayer, sPlaybackSessionId, createPlaybackInfoSucccesListener(), createPlaybackInfoErrorListener());
    }


    /**
     * Create success listener object for PlaybackInfo request
     *
     * @return SuccessListener callback with the result of PlaybackInfo request
     */
    private GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> createPlaybackInfoSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest>()
        {
            @Override
            public void onResponse(HttpPlaybackInfoRecordingResponse[] httpPlaybackInfoResponse, HttpPlaybackInfoRecordingRequest httpPlaybackInfoRequest)
            {
                Log.d(TAG, "Success loading playback info recording");

                // The header value is used as milliseconds, since it becomes the postDelayed
                // delay. With an empty array or no header, the previous mPlaybackLeaseLifeTime is
                // kept (-1 after a stop) and no heartbeat is started.
                boolean leaseHeaderLifeTimeFound = false;
                // read headers of first response for heartbeat - e.g. headers[] ||| X-Playback-Lease-Lifetime ||| 30000
                if (0 < httpPlaybackInfoResponse.length) {
                    if (httpPlaybackInfoResponse[0].getHeaders() != null
                            && httpPlaybackInfoResponse[0].getHeaders().containsKey("X-Playback-Lease-Lifetime")) {
                        mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackInfoResponse[0].getHeaders().get("X-Playback-Lease-Lifetime"));
                        leaseHeaderLifeTimeFound = true;
                    }
                }

                // sanity test recording playback lease
                if (mPlaybackLeaseLifeTime < 10*1000) {
                    // The lease is clamped to at least 10000 ms. A header of 5000 becomes 10000,
                    // 30000 stays 30000, and the -1 reset value also becomes 10000.
                    mPlaybackLeaseLifeTime = 10*1000; // min. 10 sec.
                }

                Log.d(TAG, "Playback lease liftime found: " + leaseHeaderLifeTimeFound + ", " + mPlaybackLeaseLifeTime);

                // start heartbeat if not already started - playback lease lifetime found
                if (leaseHeaderLifeTimeFound && mPlaybackHeartbeatStarted == false) {
                    // The started flag keeps repeated playback info calls from resetting the
                    // timer. The first heartbeat goes out half a lease period after this, not
                    // immediately.
                    startPlaybackHeartbeatThread();
                }

                // call the callback with the playback info
                if (mOnPlayerRecordingControllerListener != null)
                {
                    // convert Http playback info responses to PlaybackInfoRecording
                    PlaybackInfoRecordingTransformer playbackInfoRecordingTransformer = new PlaybackInfoRecordingTransformer();
                    // Transformation happens only when a listener is registered. Without one, the
                    // response is used only for the lease header.
                    PlaybackInfoRecording playbackInfoRecording =
                            playbackInfoRecordingTransformer.httpPlaybackInfoResponseToPlaybackInfo(httpPlaybackInfoResponse);

                    Log.d(TAG, "Playback info recording: " + playbackInfoRecording);
                    mOnPlayerRecordingControllerListener.onPlayerRecordingControllerPlaybackInfo(
                            NetworkStatus.SUCCESS, playbackInfoRecording
                    );
                }

            }
        };
    }

    /**
     * Callback for receiving error status from PlaybackInfo request
     *
     * @return ErrorListener callback with the error status of PlaybackInfo request
     */
    private Response.ErrorListener createPlaybackInfoErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "Error: " + error.getMessage());
                if (mOnPlayerRecordingControllerListener != null)
                {
                    // Errors deliver null playback info and leave any running heartbeat untouched.
                    mOnPlayerRecordingControllerListener.onPlayerRecordingControllerPlaybackInfo(
                            VolleyService.getVolleyErrorNetworkStatus(error), null
                    );
                }
            }
        };
    }

    /**
     * Start playback heartbeat thread asynchronously
     */
    private void startPlaybackHeartbeatThread() {

        // The flag is set before scheduling, so another success response in the same session does
        // not start a second timer.
        mPlaybackHeartbeatStarted = true;

        // remove old playback heart beat runnable
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);

        // create runnable task
        mPlaybackHeartBeatRunnable = new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Running recording playback heartbeat");

                // create playing rest request
                HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();

                // create request queue
                RequestQueue rq = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

                // read settings from db
                SettingService settingService = new SettingService(BaseController.getContext());
                Setting setting = settingService.getSetting();

                // Settings and the active user are read on each run, so a changed portal client
                // URL or user applies to the next heartbeat.
                User user = sUserService.getActiveUser();

                String url = setting.getPortalClientUrl() + String.format("/auth/rs/recordings/%s/playing",
                        mRecordingId);

                httpPlaybackHeartbeatRequest.setUrl(url);

                // execute GsonRequest
                GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> heartBeatRequest = new GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>(
                        Request.Method.PUT, httpPlaybackHeartbeatRequest, HttpPlaybackHeartbeatResponse.class,
                        createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, user);

                heartBeatRequest.setBodyContentType("application/json");
                heartBeatRequest.addHeader("X-Device-Model", mDeviceModel);
                heartBeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
                heartBeatRequest.addHeader("X-Guest-Login", "false");

                rq.add(heartBeatRequest);

                // re-run heartbeat
                if (mPlaybackLeaseLifeTime > 0) {
                    // The next run is scheduled when the request is queued, not when it is
                    // answered, so a failed or slow heartbeat does not stop the cycle. The delay
                    // is half the lease, read here, so the renewal reaches the server before the
                    // lease ends and a lease value updated by the previous response takes effect
                    // on this reschedule.
                    sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime / 2);
                }
            }
        };

        // run playback heartbeat async with defined PlaybackLeaseLifetime
        if (mPlaybackLeaseLifeTime > 0) {
            // The initial delay is half the lease lifetime, which is at least 10000 ms because of
            // the clamp in the playback info listener.
            sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime / 2);
        }
    }

    /**
     * Stop playing heartbeat. Invoke after finished stopped playing recording
     */
    public void stopPlaybackHeartbeat() {

        mPlaybackHeartbeatStarted = false;
        // Resetting the lease to -1 makes the runnable skip its reschedule if it runs again. This
        // works alongside the removeCallbacks below.
        mPlaybackLeaseLifeTime = -1;

        // remove old playback heart beat runnable
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);

        // create request object
        HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();

        // create request queue
        RequestQueue rq = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

        // read settings from db
        SettingService settingService = new SettingService(BaseController.getContext());
        Setting setting = settingService.getSetting();

        User user = sUserService.getActiveUser();

        // The DELETE goes to the same playing resource as the PUT heartbeats, using the last
        // stored recording id. It is sent even if no heartbeat was ever started.
        String url = setting.getPortalClientUrl() + String.format("/auth/rs/recordings/%s/playing", mRecordingId);

        httpPlaybackHeartbeatRequest.setUrl(url);

        // execute GsonRequest
        GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> heartBeatRequest = new GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>(
                Request.Method.DELETE, httpPlaybackHeartbeatRequest, HttpPlaybackHeartbeatResponse.class,
                createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, user);

        // Unlike the PUT, the content type is set as a plain header here. X-Device-Model and
        // X-Guest-Login are not sent.
        heartBeatRequest.addHeader("Content-Type", "application/json");
        heartBeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);

        rq.add(heartBeatRequest);
    }

    /**
     * Create success listener object for PlaybackHeartbeat request
     *
     * @return SuccessListener callback with the result of PlaybackHeartbeat request
     */
    private GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> createPlaybackHeartbeatSucccesListener()
    {
        return new GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>()
        {
            @Override
            public void onResponse(HttpPlaybackHeartbeatResponse httpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest)
            {
                // re-load playback heartbeat lifetime
                if (httpPlaybackHeartbeatResponse.getHeaders() != null
                        && httpPlaybackHeartbeatResponse.getHeaders().containsKey("X-Playback-Lease-Lifetime")) {
                    // This listener is shared by the PUT and the DELETE request, so the lease
                    // value can also change after a stop. The new value, again clamped to 10000
                    // ms, applies from the next scheduled run.
                    mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackHeartbeatResponse.getHeaders().get("X-Playback-Lease-Lifetime"));

                    // sanity check playback lease time
                    if (mPlaybackLeaseLifeTime < 10 * 1000) {
                        mPlaybackLeaseLifeTime = 10 * 1000;
                    }
                }

                Log.d(TAG, "Success invoking playing heartbeat: " + mPlaybackLeaseLifeTime);
            }
        };
    }

    /**
     * Callback for receiving error status from HeartBeat request
     *
     * @return ErrorListener callback with the error status of HeartBeat request
     */
    private Response.ErrorListener createPlaybackHeatbeatErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failures are only logged. The schedule continues because the next run was
                // already posted when this request was queued.
                Log.e(TAG, "Could not invoke playback heartbeat on the server", error);
            }
        };
    }


    /***************************************************************************************************
     * INTERFACE CLASSES
     *****************************************************************************************************/

    public interface OnPlayerRecordingControllerListener
    {
        /**
         * Get Playback info of given recording
         * @param networkStatus Success or e.g. error NOT_FOUND
         * @param playbackInfoRecording Playback info of the recording, null on error
         */
        void onPlayerRecordingControllerPlaybackInfo(NetworkStatus networkStatus, PlaybackInfoRecording playbackInfoRecording);
    }

}
