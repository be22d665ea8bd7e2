/*
 * Keeps one shared controller that watches device connectivity, asks the portal for service status
 * when the network changes, and runs two repeating jobs on Android Handlers. The first is an
 * update loop that refreshes program and parental-lock data; the second is a heartbeat that polls
 * the server and reloads channels, recordings, favorite lists or the active profile according to
 * the events it returns. getInstance builds the static services once and stores the context in the
 * base class, and the register methods attach connectivity broadcast receivers plus the listeners
 * that receive results. The heartbeat needs an interval fetched from a server property, so
 * startHeartBeat either fetches it and starts from the success callback or schedules at once. Both
 * loops keep a next-run timestamp, so a restart resumes the remaining wait instead of running
 * early.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.HttpHeartBeatIntervalRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpHeartBeatIntervalResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpHeartBeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpHeartBeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpServiceStatusRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpServiceStatusResponse;
import com.evlazo.android.fokusonlibrary.model.ApplicationServiceAccess;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.UpdateServiceConfiguration;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.util.Constant;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton controller: the instance and its three static services are created together in
 * getInstance, and every later call returns that same instance, so all listener, timer and network
 * state below is shared by every caller.
 */
public class ApplicationController extends BaseController {

    private static final String TAG = ApplicationController.class.getSimpleName();
    /**
     * Created only on the first getInstance call, together with sInstance; the request builders
     * and callbacks rely on them being present.
     */
    private static ApplicationService sApplicationService;
    private static SystemPropertyService sSystemPropertyService;
    private static UserService sUserService;
    private OnApplicationServiceStatusListener mOnApplicationServiceStatusListener;
    private OnApplicationServiceCacheListener mOnApplicationServiceCacheListener;
    private OnApplicationNetworkListener mOnApplicationNetworkListener;
    private ConnectivityManager mConnectivityManager;
    /**
     * -1 marks that the interval has not been fetched yet. startHeartBeat checks for it, and the
     * interval success callback replaces it with the server value in milliseconds.
     */
    private long mHeartbeatInterval = -1;
    /** Set by stopHeartBeat, so that an interval answering afterwards starts no heartbeat. */
    private boolean mHeartBeatStopped = false;
    /**
     * Wall-clock time in milliseconds when the next heartbeat is due. Starting at 0 makes the
     * first start post the heartbeat immediately.
     */
    private long mHeartbeatTimestampWithInterval = 0l;
    /**
     * Wall-clock time when the next update run is due, used the same way as the heartbeat
     * timestamp so a restarted loop keeps its spacing.
     */
    private long mUpdateTimestampWithInterval = 0l;
    /**
     * Set when a service status answer or error arrives while a status listener is registered, and
     * on unregister. The status receiver adds
     * Constant.APPLICATION_CONTROLLER_SERVICE_CHECK_TIMESTAMP to it to throttle repeat checks on
     * the same network type.
     */
    private long mServiceCheckTimestamp = 0l;
    private static ApplicationController sInstance;
    private Handler mHeartBeatHandler;
    private Runnable mHeartBeatRunnable;
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    /**
     * Read from the stored Setting each time a status listener registers; it gates
     * MOBILE_NETWORK_WARNING in both status callbacks.
     */
    private boolean mFairWarningEnabled = true;
    /**
     * Starts true and is changed only by a successful status answer, so isOkkoAccessGranted
     * reports true until the first answer arrives.
     */
    private boolean mOkkoAccessGranted = true;
    /**
     * Player version passed to the channel, recording and favorite-list loads triggered by
     * heartbeat events.
     */
    private String mPlayerVersion;
    /**
     * Time of the previous update run. Because it is rewritten on every run, the program cache is
     * invalidated only when two runs are more than 110 000 ms apart. A first run, with mLastRun at
     * 0, always invalidates, since 0 + 110000 is below any current time.
     */
    private long mLastRun = 0l;
    private static final long INVALIDATE_CACHE_DELAY = 110000;
    /**
     * Last reported connection state; the network receiver compares against these two fields so
     * its listener hears only real changes.
     */
    private ConnectionType mCurrentConnectionType;
    private boolean mCurrentOnline = false;
    /**
     * Network type of the last status request. It starts at 0, which equals
     * ConnectivityManager.TYPE_MOBILE, so a first mobile broadcast counts as unchanged and depends
     * on the timestamp check; with mServiceCheckTimestamp at 0 that check passes.
     */
    private int mServiceStatusPreviousNetworkType;
    /**
     * Reacts to connectivity broadcasts by asking the portal for service status, but only while a
     * status listener is registered.
     */
    private BroadcastReceiver mServiceStatusNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // are we online?
            if (mOnApplicationServiceStatusListener != null) {
                // mConnectivityManager is assigned by the register method before any broadcast can
                // arrive here.
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                boolean connected = false;
                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                }

                // A status request is sent only on a usable connection; broadcasts for a lost
                // network are ignored here.
                if (connected) {
                    // get network type
                    int type = networkInfo.getType();

                    // check if network type has changed or last service status request happened more than 30 seconds ago
                    if (mServiceStatusPreviousNetworkType != type
                            || (mServiceCheckTimestamp + Constant.APPLICATION_CONTROLLER_SERVICE_CHECK_TIMESTAMP < System.currentTimeMillis())) {
                        // The type is recorded before the request goes out, so further broadcasts
                        // for the same network within the check interval do not queue duplicate
                        // requests.
                        mServiceStatusPreviousNetworkType = type;
                        // Every listed type triggers the same request; any other type sends
                        // nothing but still leaves its value recorded above.
                        switch (type) {
                            case ConnectivityManager.TYPE_ETHERNET:
                            case ConnectivityManager.TYPE_VPN:
                            case ConnectivityManager.TYPE_WIFI:
                            case ConnectivityManager.TYPE_WIMAX:
                            case ConnectivityManager.TYPE_BLUETOOTH:
                                loadServiceStatus(type);
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                                loadServiceStatus(type);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Tracks online state and connection type for isOnline and getConnectionType, and notifies the
     * network listener on changes.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            boolean connectionStatus = false;
            // Unlike the status receiver, a connection that is still being set up already counts
            // as online here.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connectionStatus = true;
            }

            if (networkInfo != null) {
                ConnectionType connectionType = getType(networkInfo);
                // The listener is called only when the online flag or the mapped type differs from
                // the stored values. For example, moving from Wi-Fi to VPN maps to WIFI both times
                // and stays silent.
                if (connectionStatus != mCurrentOnline || mCurrentConnectionType != connectionType) {

                    mCurrentOnline = connectionStatus;
                    mCurrentConnectionType = connectionType;

                    if (mOnApplicationNetworkListener != null) {
                        mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
                    }
                }
            } else {
                // With no active network the state becomes offline with NONE, and the listener is
                // notified on every such broadcast, even if it was already offline.
                mCurrentOnline = connectionStatus;
                mCurrentConnectionType = ConnectionType.NONE;

                if (mOnApplicationNetworkListener != null) {
                    mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
                }
            }


        }
    };

    /**
     * Gets instance of the ApplicationController
     *
     * @param context This should be activity class
     * @return ApplicationController
     */
    public static ApplicationController getInstance(Context context) {
        // The context is replaced on every call, so the most recent caller's context is the one
        // used by all later requests and receiver registrations.
        BaseController.setContext(context);
        // Services are created and server properties synced only on the first call; later calls
        // merely update the context.
        if (sInstance == null) {
            sInstance = new ApplicationController();
            sApplicationService = new ApplicationService(getContext());
            sUserService = new UserService(getContext());
            sSystemPropertyService = new SystemPropertyService(getContext());

            // Sync custom and system properties from the server
            sSystemPropertyService.syncPropertyCustomFromServer(null);
            // Both syncs are given a null callback, so their results are not reported back to this
            // controller.
            sSystemPropertyService.syncPropertySystemFromServer(null);
        }
        return sInstance;
    }

    /**
     * Register for ApplicationServiceStatus messages
     *
     * @param listener receives service access changes
     */
    public void registerOnApplicationServiceStatusListener(OnApplicationServiceStatusListener listener) {
        // Fair-warning setting is captured here, so a later change to the stored setting takes
        // effect only on the next registration.
        SettingService ss = new SettingService(getContext());
        Setting setting = ss.getSetting();
        mFairWarningEnabled = setting.isShowFairWarningEnabledInApp();

        // A registered listener means the receiver is already registered; it is unregistered first
        // so repeated registrations leave one registration of it.
        if (mOnApplicationServiceStatusListener != null) {
            getContext().unregisterReceiver(mServiceStatusNetworkStateReceiver);
        }

        // onReceive runs later on the main thread, so the listener and connectivity manager
        // assigned below are in place before the receiver reads them.
        IntentFilter networkStateFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(mServiceStatusNetworkStateReceiver, networkStateFilter);

        mOnApplicationServiceStatusListener = listener;
        mConnectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Unregister for ApplicationServiceStatus messages
     */
    public void unRegisterOnApplicationServiceStatusListener() {
        if (mOnApplicationServiceStatusListener != null) {
            getContext().unregisterReceiver(mServiceStatusNetworkStateReceiver);
            mOnApplicationServiceStatusListener = null;
        }
        // Reset
        mServiceCheckTimestamp = System.currentTimeMillis();
    }

    /**
     * Register for cache invalidation messages
     *
     * @param listener cache invalidation changes
     */
    public void registerOnApplicationServiceCacheListener(OnApplicationServiceCacheListener listener) {
        // No receiver is involved; the update loop reads this field on each run, so a listener set
        // mid-loop is called from the next invalidation on.
        mOnApplicationServiceCacheListener = listener;
    }

    /**
     * Unregister for cache invalidation messages
     */
    public void unRegisterOnApplicationServiceCacheListener() {
        if (mOnApplicationServiceCacheListener != null) {
            mOnApplicationServiceCacheListener = null;
        }
    }

    /**
     * Register for Network Status messages.
     *
     * @param listener receives network changes
     */
    public void registerOnApplicationNetworkListener(OnApplicationNetworkListener listener) {
        // Same re-registration guard as the status listener, so the network receiver is registered
        // once.
        if (mOnApplicationNetworkListener != null) {
            getContext().unregisterReceiver(mNetworkStateReceiver);
        }

        IntentFilter networkStateFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(mNetworkStateReceiver, networkStateFilter);

        mOnApplicationNetworkListener = listener;


        mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Unregister for Network status messages
     */
    public void unRegisterOnApplicationNetworkListener() {
        if (mOnApplicationNetworkListener != null) {
            getContext().unregisterReceiver(mNetworkStateReceiver);
            mOnApplicationNetworkListener = null;
        }
    }

    /**
     * Get MAC Address of device
     */
    @Deprecated
    public String getDeviceMacAddress() {
        // Logs an error on every call before delegating to the application service.
        Log.e(TAG, "The app uses the deprecated method getDeviceMacAddress that will be removed soon!");
        return sApplicationService.getDeviceMacAddress();
    }

    /**
     * Will start update service of searches/channels/EPG<br>
     * <br>
     * Methods retrieved automatically in the background:<br>
     * <br>
     * 1) EpgController.removeProgramsPassedEndtime() : Will be called every 60 seconds<br>
     * 2) EpgController.updateNowNextPrograms() : Will be called every 60 seconds<br>
     * 3) EpgController.syncParentalLocks() : Will be called every 60 seconds<br>
     * 4) NpvrController.syncParentalLocks() : Will be called every 60 seconds<br>
     * 5) EpgController.invalidateProgramCache() : Will be called when more than 110 seconds have passed since the last run<br>
     */
    public void startUpdateService() {
        // Uses a default UpdateServiceConfiguration, whose flags decide whether passed programs
        // are removed and now/next programs updated.
        startUpdateService(new UpdateServiceConfiguration());
    }

    /**
     * Will start update service of searches/channels/EPG<br>
     * <br>
     * Methods retrieved automatically in the background:<br>
     * <br>
     * 1) EpgController.removeProgramsPassedEndtime() : Will be called every 60 seconds<br>
     * 2) EpgController.updateNowNextPrograms() : Will be called every 60 seconds<br>
     * 3) EpgController.syncParentalLocks() : Will be called every 60 seconds<br>
     * 4) NpvrController.syncParentalLocks() : Will be called every 60 seconds<br>
     * 5) EpgController.invalidateProgramCache() : Will be called when more than 110 seconds have passed since the last run<br>
     *
     * @param updateServiceConfiguration custom configuration
     */
    private void startUpdateService(final UpdateServiceConfiguration updateServiceConfiguration) {
        // new Handler() binds to the calling thread's Looper, so update runs execute on the thread
        // that first started the service.
        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }
        // Any pending run of the previous runnable is removed before it is replaced, so only one
        // update loop is ever scheduled.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Update service " + Constant.APPLICATION_CONTROLLER_UPDATE_INTERVAL);

                // The EPG and NPVR controllers are fetched on each run with the current context.
                EpgController epgController = EpgController.getInstance(getContext());

                // here we need to do our update stuff
                if (mLastRun + ApplicationController.INVALIDATE_CACHE_DELAY < System.currentTimeMillis()) {
                    epgController.invalidateProgramCache();

                    if (mOnApplicationServiceCacheListener != null) {
                        mOnApplicationServiceCacheListener.onApplicationServiceProgramCacheInvalidated();
                    }
                }
                // Written after the invalidation check so the check measures the gap since the
                // previous run.
                mLastRun = System.currentTimeMillis();


                NpvrController npvrController = NpvrController.getInstance(getContext());

               // These two steps depend on the configuration; the parental-lock syncs and
               // heartbeat timestamp update below run on every pass.
               if (updateServiceConfiguration.isRemoveProgramsPassedEndtime())
                    epgController.removeProgramsPassedEndtime(false);
               if (updateServiceConfiguration.isUpdateChannelNowNext())
                    epgController.updateNowNextPrograms();

                epgController.syncParentalLocks();
                npvrController.syncParentalLocks();
                epgController.updateParentalControlHeartbeatTimestamp();
                // schedule next time

                mUpdateTimestampWithInterval = System.currentTimeMillis() + Constant.APPLICATION_CONTROLLER_UPDATE_INTERVAL;
                // The runnable reposts itself, so the loop continues until stopUpdateService
                // removes it.
                mUpdateHandler.postDelayed(mUpdateRunnable, Constant.APPLICATION_CONTROLLER_UPDATE_INTERVAL);
            }
        };
        // Run right away unless the next scheduled run is still ahead
        long intervalDiff = mUpdateTimestampWithInterval - System.currentTimeMillis();
        // Example: stopped and restarted 20 000 ms before the next run was due, intervalDiff is 20
        // 000 and the run waits that long; restarted after the due time, the difference is zero or
        // negative and the run is posted at once.
        if (intervalDiff > 0) {
            mUpdateHandler.postDelayed(mUpdateRunnable, intervalDiff);
        } else {
            mUpdateHandler.post(mUpdateRunnable);
        }
    }

    /**
     * Stop update service of searches/channels/EPG
     */
    public void stopUpdateService() {
        if (mUpdateHandler != null) {
            // The next-run timestamp is kept, so a later start waits out the remaining interval
            // instead of running immediately.
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Get service status
     *
     * @param networkInfoType networkinfo TYPE
     */
    private void loadServiceStatus(final int networkInfoType) {
        HttpServiceStatusRequest httpServiceStatusRequest = new HttpServiceStatusRequest();
        // The network type travels with the request so the callbacks know whether the answer
        // belongs to a mobile connection.
        httpServiceStatusRequest.setNetworkInfoType(networkInfoType);

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        SettingService settingService = new SettingService(getContext());
        Setting setting = settingService.getSetting();

        // Status endpoint is built from the portal client URL held in the stored settings.
        String url = setting.getPortalClientUrl() + "/auth/rs/customer/serviceStatus";
        httpServiceStatusRequest.setUrl(url);

        GsonRequest<HttpServiceStatusResponse, HttpServiceStatusRequest> gsonRequest = new GsonRequest<HttpServiceStatusResponse, HttpServiceStatusRequest>(Request.Method.GET, httpServiceStatusRequest, HttpServiceStatusResponse.class,
                createServiceStatusSuccessListener(),
                createServiceStatusErrorListener(httpServiceStatusRequest),
                null, sUserService.getActiveUser());

        // The request runs asynchronously; its result arrives in one of the two listeners below.
        requestQueue.add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpServiceStatusResponse, HttpServiceStatusRequest> createServiceStatusSuccessListener() {
        return new GsonRequest.SuccessListener<HttpServiceStatusResponse, HttpServiceStatusRequest>() {
            @Override
            public void onResponse(HttpServiceStatusResponse httpServiceStatusResponse, final HttpServiceStatusRequest httpServiceStatusRequest) {

                // Answers that arrive after the listener was unregistered are dropped, and the
                // check timestamp is then left unchanged.
                if (mOnApplicationServiceStatusListener != null) {
                    User user = sUserService.getActiveUser();
                    mServiceCheckTimestamp = System.currentTimeMillis();

                    // Is OKKO server available ?
                    mOkkoAccessGranted = httpServiceStatusResponse.getStatus().equalsIgnoreCase("ok");
                    if (!mOkkoAccessGranted) {
                        mOnApplicationServiceStatusListener.onApplicationServiceAccessChanged(ApplicationServiceAccess.OKKO_WARNING);
                    }
                    // Warn if fair warning enabled and mobile usages + customer is mobile
                    else if (mFairWarningEnabled && httpServiceStatusRequest.getNetworkInfoType() == ConnectivityManager.TYPE_MOBILE
                            && user != null && user.isShowFairWarning()) {
                        mOnApplicationServiceStatusListener.onApplicationServiceAccessChanged(ApplicationServiceAccess.MOBILE_NETWORK_WARNING);
                    }
                }
            }
        };
    }

    /**
     * A failed status request leaves mOkkoAccessGranted as it was but can still raise the mobile
     * warning under the same conditions as a success.
     */
    private CustomErrorListener<HttpServiceStatusRequest> createServiceStatusErrorListener(final HttpServiceStatusRequest httpServiceStatusRequest) {
        return new CustomErrorListener<HttpServiceStatusRequest>(new CustomErrorListener.OnCustomErrorListener<HttpServiceStatusRequest>() {
            @Override
            public void onError(VolleyError volleyError, HttpServiceStatusRequest httpServiceStatusRequest) {
                if (mOnApplicationServiceStatusListener != null) {
                    User user = sUserService.getActiveUser();
                    mServiceCheckTimestamp = System.currentTimeMillis();
                    if (mFairWarningEnabled && httpServiceStatusRequest.getNetworkInfoType() == ConnectivityManager.TYPE_MOBILE
                            && user != null && user.isShowFairWarning()) {
                        mOnApplicationServiceStatusListener.onApplicationServiceAccessChanged(ApplicationServiceAccess.MOBILE_NETWORK_WARNING);
                    }
                }
            }
        }, httpServiceStatusRequest);
    }

    /**
     * Refreshes the connection fields on demand; used only when no network listener keeps them
     * current through the receiver.
     */
    private void setNetworkType() {
        // No listener registered yet - fetch the connectivity manager here
        if (mConnectivityManager == null) {
            // Fetched here because the register methods, which normally set it, may not have been
            // called yet.
            mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        mCurrentOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        // A connection that is still being set up counts as online, matching the network receiver.
        if(mCurrentOnline) {
            ConnectionType connectionType = getType(networkInfo);
            if(mCurrentConnectionType != connectionType) {
                mCurrentConnectionType = getType(networkInfo);
            }
        } else {
            mCurrentConnectionType = ConnectionType.NONE;
        }
    }

    /**
     * Maps a platform network type to ConnectionType: ethernet gives ETHERNET, the two mobile
     * types give CELLULAR, and VPN, Wi-Fi, WiMAX, Bluetooth and any other type all give WIFI.
     */
    private ConnectionType getType(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        ConnectionType connectionType;
        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = ConnectionType.ETHERNET;
                break;
            case ConnectivityManager.TYPE_VPN:
                connectionType = ConnectionType.WIFI;
                break;
            case ConnectivityManager.TYPE_WIFI:
                connectionType = ConnectionType.WIFI;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                connectionType = ConnectionType.WIFI;
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                connectionType = ConnectionType.WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                connectionType = ConnectionType.CELLULAR;
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                connectionType = ConnectionType.CELLULAR;
                break;
            default:
                connectionType = ConnectionType.WIFI;
        }
        return connectionType;
    }

    /**
     * Query Okko server availability
     *
     * @return yes, okko server is available
     */
    public boolean isOkkoAccessGranted() {
        // Returns the flag from the last successful status answer, or true if none has arrived.
        return mOkkoAccessGranted;
    }

    /**
     * Network refers to any connection type that can be used for data transfers, such as Wi-Fi or mobile (GPRS, 3G).
     *
     * @return true when a connection is established and can be used, otherwise false.
     */
    public boolean isOnline() {
        // With a network listener registered the receiver keeps the fields updated; otherwise they
        // are queried fresh on each call.
        if(mOnApplicationNetworkListener == null) {
            setNetworkType();
        }
        return mCurrentOnline;
    }

    /**
     * Returns the current connection type
     */
    public ConnectionType getConnectionType() {
        if(mOnApplicationNetworkListener == null) {
            setNetworkType();
        }
        return mCurrentConnectionType;
    }

    /**
     * Interface definition for callback when Okko availability is determined
     */
    public interface OnApplicationServiceStatusListener {

        /**
         * Called with the Okko service availability
         *
         * @param applicationServiceAccess current service access state
         */
        void onApplicationServiceAccessChanged(ApplicationServiceAccess applicationServiceAccess);
    }

    /**
     * Interface definition for callback when Network type has changed
     */
    public interface OnApplicationNetworkListener {

        /**
         * Called when the online state or the connection type changes
         * @param online true, is application online. False, app is not online
         * @param connectionType connection type.
         */
        void onApplicationServiceNetworkChange(boolean online, ConnectionType connectionType);
    }

    /**
     * Interface definition for callback when invalidate cache on program grid<br>
     * <br>
     * You should get new programs when callback received.<br>
     */
    public interface OnApplicationServiceCacheListener {

        /**
         * onApplicationServiceProgramCacheInvalidated
         */
        void onApplicationServiceProgramCacheInvalidated();
    }

    /**
     * Start HeartBeat for device<br>
     * <br>
     * Server will answer based on different conditions - the following methods will automatically be called:<br>
     * <br>
     * 1) EpgController.loadChannels(phoneVersion, bForceLoadFromServer) <br>
     * 2) NpvrController.loadRecordings(versionDebug)<br>
     * 3) EpgController.loadFavoriteLists(versionDebug);<br>
     * 4) EpgController.syncParentalLocks() (Sync Channel Locks)<br>
     * 5) NpvrController.syncParentalLocks() (Sync Channel Locks)<br>
     * 6) UserController.loadActiveProfile() (Sync User Profiles)<br>
     *
     * @param playerVersion player version passed on to the channel, recording and favorite list loads
     */
    public void startHeartBeat(String playerVersion) {
        // Stored for the heartbeat event handlers, which pass it to the loads they trigger.
        this.mPlayerVersion = playerVersion;
        // Cleared so an interval answer arriving after this call is allowed to start the
        // heartbeat.
        mHeartBeatStopped = false;
        // First start fetches the interval, and the heartbeat then begins from the interval
        // success callback; later starts schedule directly.
        if (this.mHeartbeatInterval == -1) {
            getHeartBeatInterval();
        } else {
            createAndStartHeartBeatAsyncTask();
        }
    }

    /**
     * Stops further heartbeats. The fetched interval and next-due timestamp are kept, so a restart
     * uses the remaining wait.
     */
    public void stopHeartBeat() {
        mHeartBeatStopped = true;
        if (mHeartBeatHandler != null) {
            mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
        }
    }

    /**
     * Create and start HeartBeatAsyncTask<br>
     * <br>
     * 1) UserController.loadActiveProfile()<br>
     * 2) EpgController.loadChannels(versionDebug, forceLoadChannelFromServer);<br>
     * 3) NpvrController.loadRecordings(versionDebug);<br>
     * 4) EpgController.loadFavoriteLists(versionDebug);<br>
     */
    private void createAndStartHeartBeatAsyncTask() {
        // The handler binds to the calling thread's Looper on first use, so heartbeats run on that
        // thread.
        if (mHeartBeatHandler == null) {
            mHeartBeatHandler = new Handler();
        }
        // The old pending runnable is removed before being replaced, so at most one heartbeat loop
        // is scheduled.
        mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
        mHeartBeatRunnable = new Runnable() {
            @Override
            public void run() {

                HttpHeartBeatRequest httpHeartBeatRequest = new HttpHeartBeatRequest();

                RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

                SettingService settingService = new SettingService(getContext());
                Setting setting = settingService.getSetting();

                User user = sUserService.getActiveUser();

                // Without an active user no request is sent and nothing is rescheduled, so the
                // loop ends until the heartbeat is started again.
                if (user != null) {
                    // The device id of the active user becomes part of the heartbeat path.
                    String url = setting.getPortalClientUrl() + String.format("/auth/rs/device/%s/heartbeat", user.getDeviceId());

                    httpHeartBeatRequest.setUrl(url);

                    if (user != null) {
                        GsonRequest<HttpHeartBeatResponse[], HttpHeartBeatRequest> gsonRequest = new GsonRequest<HttpHeartBeatResponse[], HttpHeartBeatRequest>(Request.Method.GET, httpHeartBeatRequest, HttpHeartBeatResponse[].class,
                                createHeartbeatSuccessListener(),
                                createHeartBeatErrorListener(),
                                null, user);

                        // The request is queued asynchronously, and the next heartbeat is
                        // scheduled right away, whatever the outcome of this one.
                        requestQueue.add(gsonRequest);

                        // Example: with an interval of 30 000 ms and a restart 10 000 ms after
                        // this run, the start code computes intervalDiff 20 000 and waits that
                        // long.
                        mHeartbeatTimestampWithInterval = System.currentTimeMillis() + mHeartbeatInterval;

                        // Schedule next heartbeat
                        mHeartBeatHandler.postDelayed(mHeartBeatRunnable, mHeartbeatInterval);

                        Log.d(TAG, "Heartbeat requested - waiting for next heartbeat");
                    }
                }
            }
        };
        // Run right away unless the next scheduled heartbeat is still ahead
        long intervalDiff = mHeartbeatTimestampWithInterval - System.currentTimeMillis();
        if (intervalDiff > 0) {
            mHeartBeatHandler.postDelayed(mHeartBeatRunnable, intervalDiff);
        } else {
            mHeartBeatHandler.post(mHeartBeatRunnable);
        }
    }

    private GsonRequest.SuccessListener<HttpHeartBeatResponse[], HttpHeartBeatRequest> createHeartbeatSuccessListener() {
        return new GsonRequest.SuccessListener<HttpHeartBeatResponse[], HttpHeartBeatRequest>() {
            @Override
            public void onResponse(HttpHeartBeatResponse[] httpHeartBeatResponseArray, final HttpHeartBeatRequest httpHeartBeatRequest) {
                Log.d(TAG, "createHeartbeatSuccessListener " + mHeartbeatInterval);

                // One response can carry several events and each is handled in turn; entries with
                // no event type are skipped.
                for (HttpHeartBeatResponse httpHeartBeatResponse : httpHeartBeatResponseArray) {
                    if (httpHeartBeatResponse.getEventType() != null) {
                        final EpgController epgController = EpgController.getInstance(getContext());
                        final NpvrController npvrController = NpvrController.getInstance(getContext());

                        switch (httpHeartBeatResponse.getEventType()) {
                            case ON_CHANNEL_DATA_CHANGED:
                                Log.e(TAG, "onChannelDataChanged");
                                // true forces the channels to be loaded from the server rather
                                // than from local data.
                                epgController.loadChannels(mPlayerVersion, true);
                                break;
                            case ON_RECORDING_CHANGED:
                                Log.e(TAG, "onRecording changed heartbeat");
                                npvrController.loadRecordings(mPlayerVersion);
                                break;
                            case ON_FAVOURITE_LIST_CHANGED:
                                // So we reload favorite lists
                                Log.e(TAG, "onFavouriteListChanged heartbeat");
                                epgController.loadFavoriteLists(mPlayerVersion);
                                break;
                            case ON_PROFILE_CHANGED:
                                // Here we need to load profile for active user
                                Log.e(TAG, "onProfileChanged");

                                SettingService settingService = new SettingService(getContext());
                                Setting setting = settingService.getSetting();

                                // Reload profile (only for servers running 3.1.4 or newer)
                                final UserController userController = UserController.getInstance(getContext());
                                // The one-shot profile listener unregisters itself on its first
                                // callback and then syncs parental locks in both controllers;
                                // below this version no profile reload or lock sync happens.
                                if (setting.getFokusOnVersion() >= 31400l) {
                                    userController.loadActiveProfile();
                                    userController.registerOnUserProfileListener(new UserController.OnUserProfileListener() {
                                        @Override
                                        public void onUserActiveProfileLoaded() {
                                            Log.e(TAG, "Sync parental locks (profile change)");

                                            userController.unRegisterOnUserProfileListener();
                                            epgController.syncParentalLocks();
                                            npvrController.syncParentalLocks();
                                        }
                                    });
                                }
                                break;
                            case ON_CHANNEL_LOCKS_CHANGED:
                                // Channels are reloaded from the server, and a one-shot EPG loader
                                // listener removes itself after the channel load and syncs EPG
                                // locks only, not NPVR locks.
                                epgController.loadChannels(mPlayerVersion, true);

                                epgController.registerEpgLoaderListener(new EpgController.OnEpgLoaderListener() {
                                    @Override
                                    public void onEpgChannelsLoaded(NetworkStatus status) {
                                        Log.e(TAG, "Sync parental locks (channel lock change)");
                                        epgController.unRegisterEpgLoaderListener(this);
                                        epgController.syncParentalLocks();
                                    }

                                    @Override
                                    public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel) {

                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        };
    }

    private Response.ErrorListener createHeartBeatErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Heartbeat errors are only logged; the next heartbeat was already scheduled when
                // the request was queued.
                Log.d(TAG, "Error: " + volleyError.getMessage());
            }
        };
    }

    /**
     * Get heart beat interval
     */
    private void getHeartBeatInterval() {
        // Fetches the heartbeat interval as a numeric server property; its value replaces the -1
        // marker in mHeartbeatInterval.
        HttpHeartBeatIntervalRequest httpHeartBeatIntervalRequest = new HttpHeartBeatIntervalRequest();

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();

        SettingService settingService = new SettingService(getContext());
        Setting setting = settingService.getSetting();

        User user = sUserService.getActiveUser();

        Map<String, String> params = new HashMap<>();
        // The property key is sent as a JSON string under the "json" parameter.
        params.put("json", "{\"key\":\"heartbeat.pull.interval.millis\"}");

        String url = setting.getPortalClientUrl() + "/json-facade/CommonPropertyFacade.getNumberProperty";
        httpHeartBeatIntervalRequest.setUrl(url);

        GsonRequest<HttpHeartBeatIntervalResponse, HttpHeartBeatIntervalRequest> gsonRequest = new GsonRequest<HttpHeartBeatIntervalResponse, HttpHeartBeatIntervalRequest>(Request.Method.GET, httpHeartBeatIntervalRequest, HttpHeartBeatIntervalResponse.class,
                createHeartbeatIntervalSuccessListener(),
                createHeartBeatIntervalErrorListener(),
                params, user);

        requestQueue.add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpHeartBeatIntervalResponse, HttpHeartBeatIntervalRequest> createHeartbeatIntervalSuccessListener() {
        return new GsonRequest.SuccessListener<HttpHeartBeatIntervalResponse, HttpHeartBeatIntervalRequest>() {
            @Override
            public void onResponse(HttpHeartBeatIntervalResponse httpHeartBeatIntervalResponse, final HttpHeartBeatIntervalRequest httpHeartBeatIntervalRequest) {
                // This replaces the -1 marker, so later startHeartBeat calls skip the fetch and
                // schedule straight away. A heartbeat stopped meanwhile stays stopped.
                mHeartbeatInterval = httpHeartBeatIntervalResponse.getValue();

                if (!mHeartBeatStopped) {
                    createAndStartHeartBeatAsyncTask();
                }
            }
        };
    }

    private Response.ErrorListener createHeartBeatIntervalErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Error: " + volleyError.getMessage());
                // Without an interval the heartbeat is not started until startHeartBeat is called again
            }
        };
    }

    /**
     * Get FoMediaPlayerProperties
     */
    public FoMediaPlayerProperties getFoMediaPlayerProperties() {
        // A new properties object is built from the stored settings on each call, so it reflects
        // the settings as they are at call time.
        SettingService settingService = new SettingService(getContext());
        Setting setting = settingService.getSetting();

        FoMediaPlayerProperties foMediaPlayerProperties = new FoMediaPlayerProperties();
        foMediaPlayerProperties.setDrmCasId(setting.getDrmCasId());
        foMediaPlayerProperties.setDrmCasPort(setting.getDrmCasPort());
        foMediaPlayerProperties.setDrmCasUrl(setting.getDrmCasUrl());
        foMediaPlayerProperties.setFoMediaPlayerVideoDecoder(setting.getFoMediaPlayerVideoDecoder());
        foMediaPlayerProperties.setFoMediaPlayerAudioDecoder(setting.getFoMediaPlayerAudioDecoder());

        return foMediaPlayerProperties;
    }
}
