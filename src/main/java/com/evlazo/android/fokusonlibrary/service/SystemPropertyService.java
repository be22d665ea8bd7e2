/*
 * Keeps key-value properties in a content provider, one row per value ordered by sort_order, and
 * pulls two property sets from a server over Volley, saving the results locally. The typed insert
 * overloads turn their value into a string and pass it to insert(String, String), which first
 * deletes every row of that key. The typed get overloads read through get(String, String) and
 * parse, so an absent, empty or unparsable value returns the caller's default. Each sync method
 * stores its listener in a field, then queues a GsonRequest whose success callback writes to the
 * provider before notifying that listener, while failures are logged and reported.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProperties;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for system properties
 */
public class SystemPropertyService {

    /**
     * Read and written by StatisticsService along with the other three statistics keys, each as a
     * single-row property.
     */
    public static final String KEY_STATISTICS_ACTIVATED = "statistics.activated";

    public static final String KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS = "statistics.v2.minimum.interval.millis";

    public static final String KEY_STATISTICS_BATCH_SIZE = "statistics.v2.max.batchsize";

    public static final String KEY_STATISTICS_URL = "statistics.v2.url";

    /**
     * Holds a multi-row list written by the custom-property sync, one row per age level.
     */
    public static final String KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS = "custom.property.ageRating.ageLevels";

    public static final String KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK = "customer.can.overwrite.parental.lock";

    private static final String TAG = SystemPropertyService.class.getSimpleName();

    // Context for the application
    private Context mContext;

    /**
     * Set by syncPropertyCustomFromServer and read by the callbacks when the response arrives, so
     * a later sync call on the same instance changes which listener those callbacks reach.
     */
    private OnCustomPropertyListener mOnCustomPropertyListener;

    private OnSystemPropertyListener mOnSystemPropertyListener;

    /**
     * Only the custom listener is reset here; the system listener keeps Java's default of null
     * until a system sync sets it.
     */
    public SystemPropertyService(Context context){
        this.mContext = context;
        this.mOnCustomPropertyListener = null;
    }

    public void insert(String key, long value){
        insert(key, value + "");
    }

    public void insert(String key, int value){
        insert(key, value + "");
    }

    /**
     * Delete then insert, so after this call the key holds one row with sort_order 0 and any
     * earlier list values are gone; the two provider calls are separate, not one transaction.
     */
    public void insert(String key, String value) {
        //First clean up in previous data
        String deleteConditions = "property_key=?";
        String[] whereargs = {key};
        this.mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, deleteConditions, whereargs);

        ContentValues contentValues = new ContentValues();

        int sortOrder = 0;
        contentValues.put("property_key", key);
        contentValues.put("property_value", value);
        contentValues.put("sort_order", sortOrder);

        //Insert values to content provider
        this.mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, contentValues);
    }

    public void insert(String key, boolean value){
        insert(key, value + "");
    }

    /**
     * One ContentValues object is reused and its three puts overwrite the previous row's data
     * before each insert, e.g. ["6","12"] gives rows ("6",0) and ("12",1).
     */
    public void insert(String key, List<String> values){
        //First clean up in previous data
        String deleteConditions = "property_key=?";
        String[] whereargs = {key};
        this.mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, deleteConditions, whereargs);

        ContentValues contentValues = new ContentValues();

        int sortOrder = 0;
        // An empty list leaves the key with no rows, so a later get on it returns the caller's
        // default.
        for(String value : values){
            contentValues.put("property_key", key);
            contentValues.put("property_value", value);
            contentValues.put("sort_order", sortOrder);
            sortOrder ++;
            //Insert values to content provider
            this.mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, contentValues);
        }
    }

    /**
     * Asking for "" as the fallback lets one check cover both a missing key and an empty stored
     * value, e.g. stored "300000" returns 300000, while "abc" fails to parse and returns
     * defaultValue.
     */
    public long get(String key, long defaultValue){

        String value = get(key, "");
        if(!value.equals("")){
            try{
                defaultValue = Long.parseLong(value);
            }catch (Exception e){}
        }

        return defaultValue;
    }

    /**
     * Same rule as the long getter; a value beyond int range such as "3000000000" throws inside
     * parseInt and the default comes back.
     */
    public int get(String key, int defaultValue){

        String value = get(key, "");
        if(!value.equals("")){
            try{
                defaultValue = Integer.parseInt(value);
            }catch (Exception e){}
        }
        return defaultValue;
    }

    /**
     * When the key has several rows, the loop keeps overwriting resultValue, so the last row in
     * sort_order wins, e.g. a list key with rows "6","12","18" returns "18".
     */
    public String get(String key, String defaultValue){
        //Fetch all values of given key
        String selection = "property_key=?";
        String[] selectionArgs = {"" + key};
        //Sort order
        String sortOrder = "sort_order";
        //Fetch cursor
        Cursor cursor = this.mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, selection, selectionArgs, sortOrder);
        // Positioning happens before the count check; with zero rows the loop is never entered,
        // and the default is used only when the query returns no rows at all.
        cursor.moveToFirst();

        String resultValue = "";
        if(cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                resultValue = cursor.getString(cursor.getColumnIndex("property_value"));
                cursor.moveToNext();
            }
        }else{
            resultValue = defaultValue;
        }
        cursor.close();

        return resultValue;
    }

    /**
     * Boolean.parseBoolean does not throw, so any non-empty value other than "true" in any letter
     * case yields false rather than the default, e.g. "yes" returns false.
     */
    public boolean get(String key, boolean defaultValue){
        String value = get(key, "");
        if(!value.equals("")){
            try{
                defaultValue = Boolean.parseBoolean(value);
            }catch (Exception e){}
        }

        return defaultValue;
    }

    /**
     * Unlike the other getters, a key with no rows returns the defaultValues reference itself, not
     * a copy.
     */
    public List<String> get(String key, List<String> defaultValues){
        //Fetch all values of given key
        String selection = "property_key=?";
        String[] selectionArgs = {"" + key};
        //Sort order
        String sortOrder = "sort_order";
        //Fetch cursor
        Cursor cursor = this.mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, selection, selectionArgs, sortOrder);
        cursor.moveToFirst();

        List<String> resultValues = new ArrayList<String>();
        if(cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                String resultValue = cursor.getString(cursor.getColumnIndex("property_value"));
                resultValues.add(resultValue);
                cursor.moveToNext();
            }
        }else{
            resultValues = defaultValues;
        }
        cursor.close();

        return resultValues;
    }


    /****************************
     * Custom property from server
     ****************************/

    public interface OnCustomPropertyListener {

        public void onCustomPropertiesLoaded(HttpPropertyCustomResponse httpPropertyCustomResponse);

        public void onCustomPropertiesFailed(VolleyError e);

    }


    /**
     * Runs asynchronously: the method returns once the request is queued, and the stored listener
     * hears the outcome later through the callbacks built below.
     */
    public void syncPropertyCustomFromServer(OnCustomPropertyListener onCustomPropertyListener){

        this.mOnCustomPropertyListener = onCustomPropertyListener;

        //Setting
        SettingService settingService = new SettingService(this.mContext);
        Setting setting = settingService.getSetting();
        // The endpoint path is appended straight to the portal client URL from the stored
        // settings.
        String url = setting.getPortalClientUrl();

        //Get authorized user
        UserService userService = new UserService(this.mContext);
        // The active user is passed into the GsonRequest along with the request data and params.
        User user = userService.getActiveUser();

        //Make request data
        HttpPropertyCustomRequest httpPropertyCustomRequest = new HttpPropertyCustomRequest();

        //Set url
        httpPropertyCustomRequest.setUrl(url + "/rs/system/customOptions");

        //Create hash-map
        Map<String, String> params = new HashMap<String, String>();

        for(String key : httpPropertyCustomRequest.getKeys()){
            params.put("key", key);
        }

        // Create a new GsonRequest
        GsonRequest<HttpPropertyCustomResponse, HttpPropertyCustomRequest> customPropertyRequest =
                new GsonRequest<HttpPropertyCustomResponse, HttpPropertyCustomRequest>(Request.Method.GET,
                        httpPropertyCustomRequest,
                        HttpPropertyCustomResponse.class,
                        createCustomPropertySuccessListener(),
                        createCustomPropertyFailureListener(),
                        params, user);

        // Add the request queue to the VolleyQueueSingleton
        RequestQueue rq = VolleyQueueSingleton.getInstance(this.mContext).getRequestQueue();
        rq.add(customPropertyRequest);
    }

    /**
     * Copies the server's age levels into a new list and stores them with the list insert, which
     * replaces any earlier levels under the key before the listener is told.
     */
    private GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest> createCustomPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest>() {
            @Override
            public void onResponse(HttpPropertyCustomResponse httpPropertyCustomResponse, HttpPropertyCustomRequest httpPropertyCustomRequest) {

                //Age rating parental lock levels
                List<String> ageListFromServer = new ArrayList<String>();
                for(String age : httpPropertyCustomResponse.getAgeRatingAgeLevels()){
                    ageListFromServer.add(age);
                }
                insert(KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS, ageListFromServer);

                // A listener is optional; the age levels are saved even when none was given.
                if (mOnCustomPropertyListener != null) {
                    mOnCustomPropertyListener.onCustomPropertiesLoaded(httpPropertyCustomResponse);
                }
            }
        };
    }

    /**
     * Logs the Volley message and passes the error on; nothing is written to the provider on
     * failure, so previously stored values stay as they were.
     */
    private Response.ErrorListener createCustomPropertyFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Error: " + volleyError.getMessage());
                if (mOnCustomPropertyListener != null) {
                    mOnCustomPropertyListener.onCustomPropertiesFailed(volleyError);
                }
            }
        };
    }


    /****************************
     * System property from server
     ****************************/

    public interface OnSystemPropertyListener {
        public void onSystemPropertiesLoaded(HttpPropertySystemResponse httpPropertySystemResponse);

        public void onSystemPropertiesFailed(VolleyError e);
    }

    /**
     * Mirrors the custom sync but targets /rs/system/settings and uses the separate system
     * listener field, so both syncs can run on one instance without replacing each other's
     * listener.
     */
    public void syncPropertySystemFromServer(OnSystemPropertyListener onSystemPropertyListener) {

        this.mOnSystemPropertyListener = onSystemPropertyListener;

        //Setting
        SettingService settingService = new SettingService(this.mContext);
        Setting setting = settingService.getSetting();
        String url = setting.getPortalClientUrl();

        //Get authorized user
        UserService userService = new UserService(this.mContext);
        User user = userService.getActiveUser();

        //Make request data
        HttpPropertySystemRequest httpPropertySystemRequest = new HttpPropertySystemRequest();

        //Set url
        httpPropertySystemRequest.setUrl(url + "/rs/system/settings");

        //Create hash-map
        Map<String, String> params = new HashMap<String, String>();

        for (String key : httpPropertySystemRequest.getKeys()) {
            params.put("key", key);
        }

        // Create a new GsonRequest
        GsonRequest<HttpPropertySystemResponse, HttpPropertySystemRequest> systemPropertyRequest =
                new GsonRequest<HttpPropertySystemResponse, HttpPropertySystemRequest>(Request.Method.GET,
                        httpPropertySystemRequest,
                        HttpPropertySystemResponse.class,
                        createSystemPropertySuccessListener(),
                        createSystemPropertyFailureListener(),
                        params, user);

        // Add the request queue to the VolleyQueueSingleton
        RequestQueue rq = VolleyQueueSingleton.getInstance(this.mContext).getRequestQueue();
        rq.add(systemPropertyRequest);

    }


    /**
     * The flag is stored through insert(String, boolean) as the text "true" or "false", which
     * get(key, boolean) reads back.
     */
    private GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest> createSystemPropertySuccessListener() {
        return new GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest>() {
            @Override
            public void onResponse(HttpPropertySystemResponse httpPropertySystemResponse, HttpPropertySystemRequest httpPropertySystemRequest) {

                // Insert into database
                insert(KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK, httpPropertySystemResponse.isCustomerCanOverwriteParentalLock());

                if (mOnSystemPropertyListener != null) {
                    mOnSystemPropertyListener.onSystemPropertiesLoaded(httpPropertySystemResponse);
                }
            }
        };
    }

    /**
     * Like the custom failure path, this only logs and notifies, leaving stored settings
     * untouched.
     */
    private Response.ErrorListener createSystemPropertyFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Error: " + volleyError.getMessage());
                if (mOnSystemPropertyListener != null) {
                    mOnSystemPropertyListener.onSystemPropertiesFailed(volleyError);
                }
            }
        };
    }
}
