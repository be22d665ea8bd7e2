package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for accessing various settings, such as details of various backend services endpoints
 */
public class SettingController extends BaseController
{
    private static final String TAG = SettingController.class.getSimpleName();

    /**
     * Reference to SettingController singleton instance
     */
    private static SettingController sInstance = null;

    /**
     * Setting service
     */
    private static SettingService sSettingService = null;

    /**
     * System property service
     */
    private static SystemPropertyService sSystemPropertyService = null;

    /**
     * The observer is created with the controller, on the thread of the first getInstance call.
     * The no-argument Handler needs that thread's Looper, and onChange is delivered there. The
     * setting is re-read from the service on each change rather than taken from the Uri.
     */
    ContentObserver settingContentObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange);

            // callback with Setting JSON object on content provider
            if (mOnSettingListener != null)
            {
                // This reports to whatever listener is registered when the change arrives. After
                // unRegisterSettingListener the observer is removed as well.
                mOnSettingListener.onSettingsChanged(sSettingService.getSetting());
            }
        }
    };

    /**
     * Callback used to notify about changes in Setting's content provider
     */
    private OnSettingListener mOnSettingListener;

    /**
     * Callback used when receiving modified information from server
     * About setting AgeRating parameters and CanOverwriteParentalLocks flag
     */
    private OnServerPropertyListener mOnServerPropertyListener;

    /**
     * Callback used when loading new URL from server
     */
    private OnSettingRequestServiceCallback mOnSettingRequestServiceCallback = null;

    /**
     * Last time SystemPropertyService was synchronized with backend service
     */
    private static long sLastSyncTimestamp = 0;


    /**
     * Get instance of SettingController
     *
     * @param applicationContext
     * @return Reference to SettingController
     */
    public static SettingController getInstance(Context applicationContext)
    {
        // setContext runs on every call. The services are built only once, with the context from
        // the first call.
        setContext(applicationContext);

        // create singleton instance of SettingController
        if (sInstance == null) {
            sInstance = new SettingController();
            // setting service
            sSettingService = new SettingService(getContext());

            // system property service
            sSystemPropertyService = new SystemPropertyService(getContext());

        }

        return sInstance;
    }

    /**
     * Registers {@Link OnSettingListener} callback implementation receiving notifications about changes in setting.
     * Method will register {@Link ContentObserver} implementation to start observing {@Link ContentProviderContractSetting}
     * object for changes within content provider
     *
     * @param onSettingListener Implementation of OnSettingListener interface
     */
    public void registerSettingListener(OnSettingListener onSettingListener)
    {
        mOnSettingListener = onSettingListener;
        // Unregistering first keeps repeated registrations from adding the same observer twice.
        // notifyForDescendants is true, so changes to URIs below CONTENT_URI also notify.
        getContext().getContentResolver().unregisterContentObserver(settingContentObserver);
        getContext().getContentResolver().registerContentObserver(ContentProviderContractSetting.CONTENT_URI, true, settingContentObserver);
    }

    /**
     * Unregisters {@Link OnSettingListener} callback implementing {@Link OnSettingListener} interface
     * Method also unregisters {@Link ContentObserver}
     */
    public void unRegisterSettingListener()
    {
        mOnSettingListener = null;
        getContext().getContentResolver().unregisterContentObserver(settingContentObserver);
    }

    /**
     * Registers OnServerPropertyListener callback implementation receiving notifications about
     * changes in system/custom server properties in client setting
     *
     * @param onServerPropertyListener Implementation of OnServerPropertyListener interface
     */
    public void registerOnAgeRatingListener(OnServerPropertyListener onServerPropertyListener)
    {
        mOnServerPropertyListener = onServerPropertyListener;
    }

    /**
     * Unregisters {@Link OnServerPropertyListener} callback implementation receiving notifications about
     * server property changes
     */
    public void unRegisterOnAgeRatingListener()
    {
        mOnServerPropertyListener = null;
    }

    /**
     * Update local setting
     *
     * @param setting Setting details provided to update content provider
     */
    public void update(Setting setting)
    {
        sSettingService.updateSetting(setting);
    }

    /**
     * Get stored local setting
     *
     * @return Setting details stored in content provider
     */
    public Setting getSetting()
    {
        return sSettingService.getSetting();
    }


    /***************************************************************************************************
     * METHODS - get or load system property informations from fokuson server
     *
     ****************************************************************************************************/


    /**
     * Load and return system property age rating parameters
     *
     * @return List of string describing AgeRating levels from system property
     */
    public List<String> loadAndGetAgeRatings()
    {
        // The cached list goes to the listener synchronously and is returned. The server list,
        // when it qualifies, reaches the caller later and only through the listener.
        List<String> cachedAgeRatingList = sSystemPropertyService.get("custom.property.ageRating.ageLevels", new ArrayList<String>());

        if (mOnServerPropertyListener != null) {
            mOnServerPropertyListener.onSettingsAgeRatingListUpdated(cachedAgeRatingList);
        }

        // load AgeRating parameters from FokusOn server
        sSystemPropertyService.syncPropertyCustomFromServer(new SystemPropertyService.OnCustomPropertyListener() {
            @Override
            public void onCustomPropertiesLoaded(HttpPropertyCustomResponse httpPropertyCustomResponse) {
                // iterate over age rating parameters - AgeRatingAgeLevels
                List<String> ageListFromServer = new ArrayList<>();
                for (String age : httpPropertyCustomResponse.getAgeRatingAgeLevels()) {
                    ageListFromServer.add(age);
                }

                // compare cached age rating list with latest list from FokusOn server
                // contains all age elements for cached age rating list
                if (!cachedAgeRatingList.containsAll(ageListFromServer)) {

                    // update setting age rating parameters - expected new parameters from FokusOn server
                    if (mOnServerPropertyListener != null) {
                        // Only new levels trigger an update, because the check is whether the
                        // cached list contains every server level. With a cached 7, 12, 16, a
                        // server list of 7, 12 sends nothing, while 7, 12, 18 is sent. Order and
                        // removed levels are ignored.
                        mOnServerPropertyListener.onSettingsAgeRatingListUpdated(ageListFromServer);
                    }
                }
            }

            @Override
            public void onCustomPropertiesFailed(VolleyError error) {
                // ignore failure
            }
        });

        return cachedAgeRatingList;
    }

    /**
     * Load and return value of whether to override channel age locks got from System variables
     * Firstly, get this value from saved settings in application database
     * Secondly, sync system property customer can overwrite parental lock value from FokusOn server
     *
     * @return Value of customer-can-overwrite-parental-lock
     */
    public boolean loadCanOverwriteParentalLocks()
    {

        // 1. get value of customer-can-overwrite-parental-lock from saved settings in database
        final boolean cachedCanOverwriteParentalLocks = sSystemPropertyService.get("customer.can.overwrite.parental.lock", false);

        if (mOnServerPropertyListener != null) {
            // The cached value is reported first and is also the return value, whatever the server
            // answers.
            mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(cachedCanOverwriteParentalLocks);
        }

        // 2. sync system property customer can overwrite parental lock value from FokusOn server
        final int LOAD_INTERVAL = 15 * 60 * 1000; // 15 min.

        // This throttle uses a static timestamp shared by all calls. Starting from 0, the first
        // call always syncs, and after that at most one request goes out per 900000 ms. The
        // timestamp is set before the request, so a failed sync also waits the full interval.
        if (sLastSyncTimestamp + LOAD_INTERVAL < System.currentTimeMillis()) {

            // reset new sync interval
            sLastSyncTimestamp = System.currentTimeMillis();

            // load boolean system property parameter - customer-can-overwrite-parental-lock
            sSystemPropertyService.syncPropertySystemFromServer(new SystemPropertyService.OnSystemPropertyListener() {
                @Override
                public void onSystemPropertiesLoaded(HttpPropertySystemResponse httpPropertySystemResponse) {
                    // update age rating lock override only for new values - compared with saved settings from db
                    if (cachedCanOverwriteParentalLocks != httpPropertySystemResponse.isCustomerCanOverwriteParentalLock()
                            && mOnServerPropertyListener != null) {
                        // The listener is notified only when the server value differs from the
                        // cached one read at the start of this call, not from any later update.
                        mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(httpPropertySystemResponse.isCustomerCanOverwriteParentalLock());
                    }
                }

                @Override
                public void onSystemPropertiesFailed(VolleyError error) {
                    // ignore failure
                }
            });
        }

        return cachedCanOverwriteParentalLocks;
    }


    /***************************************************************************************************
     * METHODS
     *
     ****************************************************************************************************/

    /**
     * Load new request routing URL used as Portal Client URL
     *
     * @param onSettingRequestServiceCallback
     */
    public void loadRequestRoutingData(OnSettingRequestServiceCallback onSettingRequestServiceCallback) {

        // get current portal client url
        Setting setting = sSettingService.getSetting();
        String redirectRouterUrl = setting.getRedirectRouterUrl();

        Log.d(TAG, "onSettingRequestServiceResponse - url: " + setting.getRedirectRouterUrl() + setting.getPortalClientUrl());

        // Only one callback is held at a time. A second call before the response replaces it, and
        // whichever response arrives first notifies and clears it.
        mOnSettingRequestServiceCallback = onSettingRequestServiceCallback;

        // An empty redirect router URL skips the request. It reports success with
        // isPortalClientUrlValid true without looking at the portal client URL.
        if (redirectRouterUrl.equals("") == false) {
            // load request service routing url
            sSettingService.loadRequestRoutingUrl(createLoadRequestRoutingUrlSuccessListener(),
                    createLoadRequestRoutingUrlFailureListener());
        } else {

            // no redirect router url - notify callback directly
            if (mOnSettingRequestServiceCallback != null) {
                Log.d(TAG, "onSettingRequestServiceResponse 4");
                mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(NetworkStatus.SUCCESS, "",
                        true);
                mOnSettingRequestServiceCallback = null;
            }
        }
    }


    /**
     * Create success listener object for loadRequestRoutingUrl request
     *
     * @return SuccessListener callback with the result of loadRequestRoutingUrl request
     */
    private GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> createLoadRequestRoutingUrlSuccessListener()
    {
        return new GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest>()
        {
            @Override
            public void onResponse(HttpRoutingResponse httpRoutingResponse, HttpRoutingRequest httpRoutingRequest)
            {
                Setting setting = sSettingService.getSetting();

                // parse request service details - if routing status = 0 = Request was successful.
                if (httpRoutingResponse.getStatus() == 0) {

                    // Logout if current fokuson host is different from returned fokuson host
                    if (setting.getPortalClientUrl().contains(httpRoutingResponse.getFokusonHost()) == false) {
                        //logout
                        UserController  userController = UserController.getInstance(BaseController.getContext());
                        // The stored URL is compared by substring against the returned host.
                        // Logout runs while the old portal client URL is still stored, before the
                        // new one is set below.
                        userController.logout();
                        // logout stores its own setting (no active user, version 0), so it is read
                        // again; saving the copy read above would undo that.
                        setting = sSettingService.getSetting();

                        Log.d(TAG, "onSettingRequestServiceResponse - LOGOUT");
                    }

                    setting.setPortalClientUrlModified(true);
                    // Protocol, host and path are joined exactly as returned, with no separator
                    // added.
                    setting.setPortalClientUrl(httpRoutingResponse.getProtocol() + httpRoutingResponse.getFokusonHost() + httpRoutingResponse.getPath());
                }

                // The setting is saved on every routing response. With a non-zero status it is
                // written back without the routing changes.
                sSettingService.updateSetting(setting);

                // call callback with success result
                if (mOnSettingRequestServiceCallback != null) {
                    Log.d(TAG, "onSettingRequestServiceResponse 5");
                    // isPortalClientUrlValid is true only for routing status 0. The message comes
                    // from the response in either case.
                    mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(NetworkStatus.SUCCESS,
                            httpRoutingResponse.getErrormessage(), (httpRoutingResponse.getStatus() == 0) ? true : false);
                    Log.d(TAG, "onSettingRequestServiceResponse 6: " + sSettingService.getSetting().getPortalClientUrl());
                }

                mOnSettingRequestServiceCallback = null;
            }
        };
    }

    /**
     * Callback for receiving error status from loadRequestRoutingUrl request
     *
     * @return ErrorListener callback with the error status of loadRequestRoutingUrl request
     */
    private Response.ErrorListener createLoadRequestRoutingUrlFailureListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // call failure callback
                if (mOnSettingRequestServiceCallback != null) {
                    Log.d(TAG, "onSettingRequestServiceResponse 6");

                    // Set if portal client url is valid or not.
                    Setting setting = sSettingService.getSetting();
                    String portalClientUrl = setting.getPortalClientUrl();
                    // On a failed routing request, the stored portal client URL counts as valid
                    // when it is non-null and non-empty, so an earlier URL stays usable.
                    boolean isClientPortalValid = (portalClientUrl != null && !"".equals(portalClientUrl)) ? true : false;

                    mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(VolleyService.getVolleyErrorNetworkStatus(error),
                            "", isClientPortalValid);
                    mOnSettingRequestServiceCallback = null;
                }
            }
        };
    }


    /***************************************************************************************************
     * INTERFACE CLASSES
     *****************************************************************************************************/
    /**
     * Implementing OnSettingListener interface allows the object to be notified when Setting data have changed
     */
    public interface OnSettingListener
    {
        /**
         * Called when setting have been changed in the content provider
         *
         * @param setting New setting details
         */
        public void onSettingsChanged(Setting setting);
    }


    /**
     * Implementing OnSettingRequestServiceCallback interface allows the object to be notified when
     * RequestService loaded new modified settings
     */
    public interface OnSettingRequestServiceCallback
    {
        /**
         * Get notify and status about loading of new Portal Client URL from RequestServer
         * @param networkStatus
         * @param message
         * @param isPortalClientUrlValid Whether a valid Portal Client URL is available
         */
        void onSettingRequestServiceResponse(NetworkStatus networkStatus, String message, boolean isPortalClientUrlValid);
    }

    /**
     * Implementing OnServerPropertyListener interface allows the object to be notified when AgeRating details
     * have changed
     */
    public interface OnServerPropertyListener
    {
        /**
         * Called when age rating list have notified changes and possible updated changes
         * @param ageRatingList
         */
        public void onSettingsAgeRatingListUpdated(List<String> ageRatingList);

        /**
         * Called when setting of can overwrite channel locks have notified listener of
         * new can overwrite channel locks value
         * @param canOverwrite
         */
        public void onSettingsCanOverwriteChannelLocks(boolean canOverwrite);
    }

}
