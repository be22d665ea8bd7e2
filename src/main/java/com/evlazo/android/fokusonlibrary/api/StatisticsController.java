/*
 * Collects usage events on the device and sends them in batches to a statistics server, using a
 * server-supplied property that sets whether sending is on, the target URL, the batch size and the
 * send interval. getInstance builds one shared controller together with static services and device
 * data. recordEvent reads the stored property, starts a property fetch until one succeeds, and
 * stores qualifying events. startStatisticsService runs a repeating Handler task that hands each
 * batch to sendDataToServer, which deletes the batch locally and then sends it as a GET with the
 * JSON in the query string. mStatisticProperty starts null, so startStatisticsService or
 * recordEvent must run before flushEvents.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsibles for communication with statistics services.
 */
public class StatisticsController extends BaseController {
    
    private static final String TAG = StatisticsController.class.getSimpleName();
    private static final String TYPE_ANDROID_LOGIN = "AndroidLogin";
    private static final String TYPE_LIVE_USAGE = "LiveUsage";
    /**
     * 10 * 1000 = 10000, compared directly with the event duration in recordEvent; a live usage
     * event of exactly 10000 is still dropped because the test is <=.
     */
    private static final long MINIMUM_DURATION = 10 * 1000l;
    
    /**
     * The static fields below are filled once, by the first getInstance call, and shared by every
     * later caller.
     */
    private static StatisticsController sInstance;
    private static StatisticsService    sStatisticsService;
    private static UserService          sUserService;
    /**
     * Stays empty until the first getInstance call copies the player version into it.
     */
    private static String               sDeviceModel = "";
    private static String               sDeviceType = "";
    private static SettingService       sSettingService;
    
    // Event Loop
    private Handler mUpdateHandler;
    /**
     * Replaced on every start, so removeCallbacks only cancels the most recently built task.
     */
    private Runnable mUpdateRunnable;
    
    // Property
    private StatisticSystemProperty mStatisticProperty = null;
    /**
     * Set only by the property success listener and never reset, so every recordEvent sends a new
     * property request until one succeeds.
     */
    private boolean mIsStatisticPropertySynchedWithServer = false;
    /**
     * Absolute time of the next planned run, kept across stop and start so a restart resumes the
     * schedule instead of sending at once.
     */
    private long mUpdateTimestampWithInterval = 0;
    
	/**
	 * Initialize StatisticsController. FoMediaPlayer is needed for device model.
	 * 
	 * @param context
	 * @param foPlayer
	 * @return
	 */
	public static StatisticsController getInstance(Context context, FoMediaPlayer foPlayer, String deviceType) {
		// The stored context is replaced on every call, even when the instance already exists.
		BaseController.setContext(context);
		// Only the first call builds the services; later calls ignore foPlayer and deviceType, but
		// foPlayer must be non-null on that first call.
		if(sInstance == null){
			sInstance				= new StatisticsController();
			sStatisticsService		= new StatisticsService(BaseController.getContext());
			sUserService 			= new UserService(BaseController.getContext());
            sDeviceModel            = new String(foPlayer.getFoPlayerVersion());
            sDeviceType				= deviceType;
            sSettingService			= new SettingService(context);
		}
		return sInstance;
	}
	
    /**
     * Start the update thread for pushing statistics to server
     * 
     */
    
    public void startStatisticsService(){
        // Reload from local storage so the interval and batch size reflect the last saved server
        // values.
        mStatisticProperty = sStatisticsService.getStatisticProperty();

        if(mUpdateHandler == null){
            // A Handler made without a Looper binds to the calling thread's Looper, so the task
            // runs on the thread that first started the service.
            mUpdateHandler = new Handler();
        }
        
        // Cancels the task from an earlier start; without this, calling start twice would leave
        // two loops sending in parallel.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        
        mUpdateRunnable = new Runnable(){
            @Override
            public void run() {
                // Reads mStatisticProperty on each run, so a batch size fetched from the server
                // takes effect on the next cycle.
                List<StatisticEvent> events = sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize());
                sendDataToServer(events);
                mUpdateTimestampWithInterval = System.currentTimeMillis() + mStatisticProperty.getMillis();
                // The task reschedules itself, so it keeps repeating until stopStatisticsService
                // removes it.
                mUpdateHandler.postDelayed(mUpdateRunnable, mStatisticProperty.getMillis());
            }
        };

        // Example: with an interval of 60000, a stop 20000 ms after the last run and an immediate
        // restart give 40000, so the next send waits 40000 ms; on first start the field is 0, the
        // difference is negative and the task is posted at once.
        long timestampMinusNow = (mUpdateTimestampWithInterval - System.currentTimeMillis());
        if(timestampMinusNow > 0) mUpdateHandler.postDelayed(mUpdateRunnable, timestampMinusNow);
        else mUpdateHandler.post(mUpdateRunnable);
    }
    
    /**
     * Stop the update thread for pushing statistics to server
     * 
     */
    public void stopStatisticsService(){
        if(mUpdateHandler != null){
            // Only cancels pending runs; a request already queued in Volley still completes.
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }
    
    /**
     * Store the StatisticEvent locally so that it is later sent
     * to the Statistics server.
     */
    public void recordEvent(StatisticEvent event) {
        // Re-read on every call so the activation check uses the latest value saved by the
        // property listener.
        mStatisticProperty = sStatisticsService.getStatisticProperty();
        if(!mIsStatisticPropertySynchedWithServer){
            // The fetch is asynchronous, so this event is still judged by the stored property, not
            // the server answer.
            getStatisticsSystemPropertiesFromServer();
        }
        
        // When sending is off, the event is discarded rather than stored for later.
        if(mStatisticProperty.isActivated()) {
            // Only record live usage events with duration longer than threshold
            if(event.getDuration() <= MINIMUM_DURATION && TYPE_LIVE_USAGE.equals(event.getType())) {
                // Example: a LiveUsage event lasting 8000 is dropped, while a login event lasting
                // 8000 is kept because only LiveUsage is filtered.
                return;
            }
            sStatisticsService.insertStatisticEvent(event, getContext());
        }
    }

    /**
     * Send pending events and delete them
     */
    public void flushEvents() {
        // Only one batch of at most getMaxBatchSize events is passed to sendDataToServer;
        // deleteAllStatisticEvents then removes every remaining stored event, whether sent or not.
        List<StatisticEvent> events = sStatisticsService.getStatisticEvents(getContext(), mStatisticProperty.getMaxBatchSize());
        sendDataToServer(events);
        sStatisticsService.deleteAllStatisticEvents(getContext());
    }
    
    /**
     * Get a login event.
     */
    public StatisticEvent getLoginEvent() {
        StatisticEvent event = new StatisticEvent();
        // The event is returned, not stored; the caller passes it to recordEvent.
        event.setAllowSubmission(true);
                
        long timestamp = System.currentTimeMillis();
        // A duration of 0 is not filtered out by recordEvent, since the minimum duration only
        // applies to LiveUsage events.
        event.setDuration(0);
    
        event.setExtra("");
        event.setName(TYPE_ANDROID_LOGIN);
        event.setRef(TYPE_ANDROID_LOGIN);
        // The time is the same millisecond value as the update timestamp, written as a decimal
        // string.
        event.setTime(""+timestamp);
        event.setType(TYPE_ANDROID_LOGIN);
        event.setUpdateTimestamp(timestamp);
        
        return event;
    }

    /**
     * Get a live usage StatisticEvent. The event has to be sent to recordEvent
     * in order to be sent to Statistics
     * 
     */
    public StatisticEvent getStreamingEvent() {
        // The duration is not set here; the caller must set it before recordEvent, whose minimum
        // duration check applies to this LiveUsage type.
        long timestamp = System.currentTimeMillis();    // Current time in millis
                
        StatisticEvent event = new StatisticEvent();
        event.setAllowSubmission(true);
        event.setTime(""+timestamp);
        // Reads the clock again, so this can differ from the time field by a few milliseconds.
        event.setUpdateTimestamp(System.currentTimeMillis());
        event.setType(TYPE_LIVE_USAGE);
        return event;
    }
    
    /**
     * Posting data to statistics server.
     * 
     * @param statisticEvents List of statistics events to send to server
     */
    private void sendDataToServer(List<StatisticEvent> statisticEvents){
        // Events are deleted locally even if sending is disabled
    	sStatisticsService.deleteStatisticEvents(getContext(), statisticEvents);
        // The batch was already deleted above, so returning here discards it; getUrl must not be
        // null.
        if( mStatisticProperty.isActivated() == false || mStatisticProperty.getUrl().equals("") ) {
            return;
        }
        
        // With no active user or an empty batch nothing is sent, and the events stay deleted.
        User user = new UserService(getContext()).getActiveUser();
        if (user == null || statisticEvents.isEmpty())
            return;

        HttpStatisticsRequest httpRequest = new HttpStatisticsRequest();
        // MasterData is an inner class, so it must be created through the outer request instance.
        HttpStatisticsRequest.MasterData masterData = httpRequest.new MasterData();
           
        // Create request
        List<Product> productList = new ProductService(getContext()).getProducts();
        StatisticsService statisticsService = new StatisticsService(getContext());
        new ApplicationService(getContext());
        // Customer group references are derived from every locally stored product.
        masterData.setCusGroupRefs(statisticsService.getCusGroupRefs(productList));
        masterData.setCusRef( user.getCustomerNumber() );
        masterData.setDevModel( sDeviceModel );
        masterData.setDevType( sDeviceType );
        // The device reference is the MAC address from the settings database, which
        // WidgetPortalController.setKeyValue updates when the MAC key is set.
        masterData.setDevRef( sSettingService.getSetting().getMacAddress() );
        masterData.setTimeZone( Util.getUTCTimeZone() );
    
        httpRequest.setMasterData(masterData);
        httpRequest.setEvents(statisticEvents);
            
        // Create service url
        String jsonPayload = new Gson().toJson(httpRequest);
        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        // The whole payload goes percent-encoded in the query string of a GET. The dc value makes
        // each URL distinct.
        String url = mStatisticProperty.getUrl() + "?body=" + Uri.encode(jsonPayload) + "&dc=" + System.currentTimeMillis();
        // The full URL is stored on the request object handed to GsonRequest.
        httpRequest.setUrl(url);
        
        // Create json request
        GsonRequest<HttpStatisticsResponse, HttpStatisticsRequest> request = new GsonRequest<HttpStatisticsResponse, HttpStatisticsRequest>(
                Request.Method.GET,
                httpRequest,
                HttpStatisticsResponse.class,
                createStatisticSuccessListener(), 
                createStatisticErrorListener(), 
                null,   // = no post parameters
                user );

        // The send is asynchronous and both listeners do nothing, so a failed batch is not
        // retried; it is already deleted.
        requestQueue.add(request);
    }

    /**
     * Create a listener for the success case when sending statistics data (empty)
     * 
     * @return response listener
     */
    private GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest> createStatisticSuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsResponse, HttpStatisticsRequest>() {
            @Override
            public void onResponse(HttpStatisticsResponse response, HttpStatisticsRequest request) {
            }
        };
    }
    
    /**
     * Create a listener for the error case when sending statistics data (empty)
     * 
     * @return error listener
     */
    private Response.ErrorListener createStatisticErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Send request for statistics server properties
     * 
     */
    private void getStatisticsSystemPropertiesFromServer() {
    	HttpStatisticsPropertiesRequest request = new HttpStatisticsPropertiesRequest();
        RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        SettingService ss = new SettingService(getContext());
        Setting setting = ss.getSetting();
        // May be null when no user is logged in; it is passed to the request unchanged.
        User user = sUserService.getActiveUser();
        
        Map<String, String> params = new HashMap<String, String>();
        // Asks for the activation flag, the URL and the minimum interval in one call.
        params.put("json", "{\"keys\":[\"statistics.activated\",\"statistics.v2.url\",\"statistics.v2.minimum.interval.millis\"]}" );
        // The property endpoint sits under the portal client URL from local settings, not under
        // the statistics URL.
        String url = setting.getPortalClientUrl() + "/json-facade/CommonPropertyFacade.getStringProperties";
        
        // Create service URL
        request.setUrl(url);
        
        GsonRequest<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest> jsonRequest =
                new GsonRequest<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest>(
                        Request.Method.GET,
                        request, HttpStatisticsPropertiesResponse.class, 
                        createStatisticPropertySuccessListener(), 
                        createStatisticPropertyErrorListener(), 
                        params,
                        user);

        queue.add(jsonRequest);
    }

    /**
     * Create statistics property response listener
     * 
     * @return response listener for the properties
     */
    private GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest> createStatisticPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpStatisticsPropertiesResponse, HttpStatisticsPropertiesRequest>() {
            @Override
            public void onResponse(HttpStatisticsPropertiesResponse response, HttpStatisticsPropertiesRequest request) {
                // Set first, which stops any further property fetches from recordEvent for the
                // life of this instance.
                mIsStatisticPropertySynchedWithServer = true;
                
                StatisticsTransformer st = new StatisticsTransformer();
                // Replaces the in-memory property used by the running send loop.
                mStatisticProperty = st.HttpStatisticsPropertiesResponseToStatisticProperty(response);
                Log.d(TAG, "StatisticProperty - updated from server: " + mStatisticProperty);
                // Persisted so the next recordEvent or startStatisticsService reload returns these
                // server values instead of overwriting them.
                sStatisticsService.insertStatisticProperty(mStatisticProperty);
            }
        };
    }

    /**
     * Create statistics properties error listener
     * 
     * @return error listener
     */
    private Response.ErrorListener createStatisticPropertyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The synch flag stays false here, so the next recordEvent sends the property
                // request again.
                Log.d(TAG, "StatisticProperty Error: " + error.getMessage());
            }
        };
    }
   
}
