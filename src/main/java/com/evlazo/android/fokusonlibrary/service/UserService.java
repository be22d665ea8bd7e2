/*
 * Stores and reads the device's user records through a content provider, and sends account and
 * device requests to the portal over Volley. The local writes (insert, update and delete) turn a
 * User into ContentValues with the transformer. updateElseInsertAuthenticatedUser chooses between
 * insert and update by customer number, then writes the stored row id into the shared Setting as
 * the active user id. Each network method reads the portal base URL from Setting, builds a request
 * object, wraps it in a GsonRequest with the caller's listeners and queues it, so its results
 * arrive only through those listeners. authenticateUser also saves the automatic login flag in
 * Setting before queuing.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractUsers;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.UserTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserService extends BaseService {

    private final static String TAG = UserService.class.getSimpleName();

    /**
     * Used for the content resolver in every local query and write; the network methods take their
     * own context for the request queue.
     */
    private Context mContext;
    private UserTransformer mUserTransformer;
    /**
     * Source of the shared Setting; callers read it with getSetting, change it and then write it
     * back with updateSetting.
     */
    private SettingService mSettingService;
    private ApplicationService mApplicationService;



    /**
     * Constructor.
     */
    public UserService(Context context) {

        // Both helper services are built here from the same context, so each UserService has its
        // own instances.
        mContext = context;
        mUserTransformer = new UserTransformer();
        mSettingService = new SettingService(context);
        mApplicationService = new ApplicationService(context);
    }



    /**
     * Gets the active user.
     *
     * @return User
     */
    public User getActiveUser() {

        // The filter binds the text "null" as its argument, so rows are matched by comparing the
        // column against that string.
        String WHERE_CLAUSE = "active_userid!=?";
        String[] WHERE_PARAMS = { "null"};

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractUsers.CONTENT_URI,
                ContentProviderContractUsers.PROJECTION,
                WHERE_CLAUSE,
                WHERE_PARAMS,
                null
        );
        // The cursor is closed right after the transformer reads it, so the returned User must not
        // depend on the cursor afterwards.
        User user = mUserTransformer.cursorToUser(cursor);
        cursor.close();

        return user;
    }

    /**
     * Inserts a new User.
     *
     * @param user
     * @return User
     */
    public User insert(User user){

        // Delete old auth user.
        delete(user);

        // Calling delete first removes any row with the same customer number or the same username,
        // so the insert does not leave two rows for one account.
        ContentValues contentValues = mUserTransformer.userToContentValues(user);
        Uri uri = mContext.getContentResolver().insert(
                ContentProviderContractUsers.CONTENT_URI,
                contentValues);
        // Set the new id.
        user.setId(Long.valueOf(uri.getLastPathSegment()));

        return user;
    }

    /**
     * Removes every row that matches either the customer number or the username, and returns how
     * many rows the provider deleted.
     */
    public int delete(User user) {

        String WHERE = "customerno=? OR username=?";
        String[] WHERE_PARAMS = { user.getCustomerNumber(), user.getUsername()};

        return mContext.getContentResolver().delete(
                ContentProviderContractUsers.CONTENT_URI,
                WHERE,
                WHERE_PARAMS);
    }



    public void update(User user){

        // The user must already have an id, taken from insert or from a query, because the row is
        // chosen by _id alone.
        ContentValues contentValues = mUserTransformer.userToContentValues(user);

        String selection = "_id=?";
        // For an id of 7 the selection argument is "7"; an id that matches no row updates nothing.
        String [] selectionArgs = { "" + user.getId() };

        mContext.getContentResolver().update(
                ContentProviderContractUsers.CONTENT_URI,
                contentValues,
                selection,
                selectionArgs);

        // Update setting if user is active user
        if(user.isActiveUser()){
            // Add active user id on setting.
            Setting setting = mSettingService.getSetting();
            // Only a user flagged active is written into the setting; updating an inactive user
            // leaves the active id unchanged.
            setting.setActiveUserId(user.getId());
            mSettingService.updateSetting(setting);
        }
    }



    /**
     * Update or Insert user.
     *
     * @param usr
     * @return the stored user
     */
    public User updateElseInsertAuthenticatedUser(User usr){

        User user = null;

        // The choice depends only on the customer number, so a changed username updates the
        // existing row instead of creating a new one.
        User registeredUser = getUserByCustomerNumber(usr.getCustomerNumber());

        if(registeredUser == null) {
            // Create a new user.
            user = new User();
            user.setActiveUser(true);
            user.setShowHelpOnStartUp(true);
            user.setShowPowerMessageOnStartup(true);
            user.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);

            user.setCustomerNumber(usr.getCustomerNumber());
            user.setUsername(usr.getUsername());
            user.setEpgUpdateTimestamp(0L);
            user.setPassword(usr.getPassword());
            user.setDeviceId(usr.getDeviceId());
            user.setAccessKey(usr.getAccessKey());

            // Because insert deletes by customer number or username, a stored row with the same
            // username but another customer number is removed here.
            user = insert(user);

        } else {

            // Update active user.
            user = registeredUser;

            // On this path the stored flags, streaming profile and EPG timestamp are kept, and
            // only the credentials, device id and access key are overwritten.
            user.setUsername(usr.getUsername());
            user.setPassword(usr.getPassword());
            user.setDeviceId(usr.getDeviceId());
            user.setAccessKey(usr.getAccessKey());

            update(user);
        }

        // Add active user id on setting.
        Setting setting = mSettingService.getSetting();
        // This runs on both paths, so the setting always ends up pointing at this user's row id,
        // replacing any earlier active user.
        setting.setActiveUserId(user.getId());
        mSettingService.updateSetting(setting);

        return user;
    }

    /**
     * Builds an unsaved User from the auth response and stores nothing; unlike the new-user
     * defaults in updateElseInsertAuthenticatedUser, the power message flag is false and no device
     * id or access key is set.
     */
    public User httpCustomerAuthResponseToUser(String username, String password, boolean automaticLogin, HttpCustomerAuthResponse res) {

        User user = new User();
        user.setActiveUser(true);
        user.setShowHelpOnStartUp(true);
        user.setShowPowerMessageOnStartup(false);
        user.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);

        user.setCustomerNumber(res.getCustomerNumber());
        user.setUsername(username);
        user.setEpgUpdateTimestamp(0L);
        user.setPassword(password);

        return user;
    }


    private User getUserByCustomerNumber(String customerNumber) {

        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractUsers.CONTENT_URI,
                ContentProviderContractUsers.PROJECTION,
                "customerno=?",
                new String[]{ customerNumber},
                null);

        // updateElseInsertAuthenticatedUser treats a null result here as meaning no stored user
        // has this customer number.
        User user = mUserTransformer.cursorToUser(cursor);
        cursor.close();

        return user;
    }



    public boolean validatePassword(String password){
        // Only the input is trimmed, so " secret " matches a stored "secret", but a stored value
        // with spaces never matches trimmed input.
        return getActiveUser().getPassword().equals(password.trim());
    }

    public void authenticateUser(Context context, String username, String password, boolean automaticLogin, FoMediaPlayer player, GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest> requestSuccessListener, Response.ErrorListener errorListener) {
        HttpCustomerAuthRequest authRequest = new HttpCustomerAuthRequest(username, password, automaticLogin, player);
        // The automatic login flag is saved before the request is sent, so it stays saved even if
        // authentication later fails.
        Setting setting = mSettingService.getSetting();
        setting.setAutomaticLogin(authRequest.isAutomaticLogin());
        mSettingService.updateSetting(setting);

        Map<String, String> params = new HashMap<>();
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();

        // Carries the entered credentials into the GsonRequest alongside the empty parameter map.
        final User usr = new User();
        usr.setUsername(username);
        usr.setPassword(password);

        authRequest.setUrl(setting.getPortalClientUrl() + "/auth/rs/customer/auth");
        // The request is sent as a GET to the portal base URL followed by the customer auth path.
        GsonRequest authenticationRequest = new GsonRequest(Request.Method.GET, authRequest, HttpCustomerAuthResponse.class, requestSuccessListener, errorListener, params, usr);

        rq.add(authenticationRequest);
    }



    public void forgotPassword(Context context, String email, GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest> requestSuccessListener, Response.ErrorListener errorListener) {
        HttpForgotPasswordRequest forgotPasswordRequest = new HttpForgotPasswordRequest();
        forgotPasswordRequest.setEmail(email);
        // The language comes from the device locale, for example "en".
        forgotPasswordRequest.setLang(Locale.getDefault().getLanguage());

        Setting setting = mSettingService.getSetting();
        String url = setting.getPortalClientUrl() + "/rs/customer/forgotPassword";
        forgotPasswordRequest.setUrl(url);

        GsonRequest forgotPasswordRequestGson = new GsonRequest(Request.Method.POST, forgotPasswordRequest, HttpForgotPasswordResponse.class, requestSuccessListener, errorListener, null,null);
        forgotPasswordRequestGson.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The logged body shows the email before escaping, so it can differ from what is actually
        // sent.
        Log.d(TAG, "body: email=" + forgotPasswordRequest.getEmail() + "&lang=" + forgotPasswordRequest.getLang());
        // The body is form encoded, so the email has to be escaped.
        String encodedEmail = forgotPasswordRequest.getEmail();
        if (encodedEmail != null) {
            try {
                encodedEmail = URLEncoder.encode(encodedEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw email is still sent.
                Log.e(TAG, "Could not encode email");
            }
        }
        // A null email is concatenated as the text "email=null".
        forgotPasswordRequestGson.addBody("email=" + encodedEmail + "&lang=" + forgotPasswordRequest.getLang());
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();
        rq.add(forgotPasswordRequestGson);

    }

    public void registerDevice(Context context, User user, FoMediaPlayer fomediaplayer, String serial, GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest> requestSuccessListener, Response.ErrorListener errorListener) {
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();
        Map<String, String> params = new HashMap<>();
        HttpRegisterRequest httpRegisterRequest = new HttpRegisterRequest();
        String registerUrlPost = "";
        Setting setting = mSettingService.getSetting();
        try {
            // Only the model name is URL-encoded (for example "Pixel 7" becomes "Pixel+7"); the
            // serial is inserted as given.
            registerUrlPost = setting.getPortalClientUrl() + String.format("/auth/rs/device/register2?serial=%s&name=%s&castype=%s", serial, URLEncoder.encode(android.os.Build.MODEL, "UTF-8"), "WEB_ANDROID");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, registerUrlPost keeps its initial empty value and the request is
            // queued with that URL.
            Log.e(TAG, "Could not encode name");
        }
        httpRegisterRequest.setUrl(registerUrlPost);
        httpRegisterRequest.setFoMediaPlayer(fomediaplayer);
        httpRegisterRequest.setUser(user);

        GsonRequest registerRequest = new GsonRequest(Request.Method.POST, httpRegisterRequest, HttpRegisterResponse.class, requestSuccessListener, errorListener, params, user);
        // The model header is added only when a player is given; the request is queued either way.
        if (fomediaplayer != null) {
            Log.d(TAG, "FoMediaplayer version: " + fomediaplayer.getFoPlayerVersion());
            registerRequest.addHeader("X-Device-Model", fomediaplayer.getFoPlayerVersion());
        } else {
            Log.e(TAG, "FoMediaplayer is null!");
        }
        rq.add(registerRequest);
    }

    public void updateDevice(Context context, User user, FoMediaPlayer fomediaplayer, String serial, GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> requestSuccessListener, Response.ErrorListener errorListener) {
        Log.e(TAG, "UpdateDevice");
        Setting setting = mSettingService.getSetting();
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();

        HttpUpdateDeviceRequest httpUpdateDeviceRequest = new HttpUpdateDeviceRequest();
        // Prefixing with "" turns a null value into the text "null" rather than leaving the field
        // null; the same pattern is used for the fields below.
        httpUpdateDeviceRequest.setBootimage(""+android.os.Build.DEVICE);
        httpUpdateDeviceRequest.setBuildVersion("1.0.0");
        HttpUpdateDeviceRequest.CaPlugins caPlugins = httpUpdateDeviceRequest.new CaPlugins();
        // The player is dereferenced here with no null check, so callers must pass a non-null
        // player.
        caPlugins.setOtt(fomediaplayer.getDrmUniqueIdentifier(context));
        httpUpdateDeviceRequest.setCaPlugins(caPlugins);
        httpUpdateDeviceRequest.setDeviceType("ANDROID");
        httpUpdateDeviceRequest.setIpAddress("" + NetworkUtils.getIpAddress());
        httpUpdateDeviceRequest.setMac("" + setting.getMacAddress());
        httpUpdateDeviceRequest.setSerialNo("" + serial);
        httpUpdateDeviceRequest.setFirmwareVersion("" + android.os.Build.VERSION.RELEASE);
        httpUpdateDeviceRequest.setModel("" + fomediaplayer.getFoPlayerVersion());
        httpUpdateDeviceRequest.setName("" + android.os.Build.MODEL);
        httpUpdateDeviceRequest.setBuildDate("2017-03-28T08:45Z");
        // This second setBuildVersion call replaces the earlier value with the app version.
        httpUpdateDeviceRequest.setBuildVersion("" + Util.getAppVersion(context));
        httpUpdateDeviceRequest.setFokusOnVersion("" + setting.getFokusOnVersion());

        httpUpdateDeviceRequest.setUrl(setting.getPortalClientUrl() + "/auth/rs/device/updatedevice2");

        GsonRequest updateDeviceRequest = new GsonRequest(Request.Method.POST, httpUpdateDeviceRequest, HttpUpdateDeviceResponse.class, requestSuccessListener, errorListener, null, user);
        Gson gson = new GsonBuilder().create();
        // The body is the request object serialized by Gson and sent as JSON; it is serialized
        // once for the log and once for the body.
        updateDeviceRequest.setBodyContentType("application/json");
        Log.e(TAG, "body: " + gson.toJson(httpUpdateDeviceRequest));
        updateDeviceRequest.addBody(gson.toJson(httpUpdateDeviceRequest));

        rq.add(updateDeviceRequest);
    }
}
