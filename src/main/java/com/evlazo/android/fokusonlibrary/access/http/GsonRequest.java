/*
 * Volley request that sends an optional string body and parses the response body with Gson into
 * the given class, copying the response headers onto HttpBaseResponse results. A Basic
 * Authorization header is added only for URLs containing "auth", and an Accept: application/json
 * header is always added. Callers set the body, content type and extra headers with addBody,
 * setBodyContentType and addHeader before Volley reads them through getBody, getBodyContentType
 * and getHeaders. A parsed result goes to the SuccessListener together with the request model it
 * came from, and errors go straight to the error listener given at construction.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.Logger;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T, V extends HttpBaseRequest> extends Request<T> {

    private static final String TAG = GsonRequest.class.getSimpleName();

    private final Gson mGson;
    private final Class<T> mClass;
    /**
     * Receives the parsed object together with mHttpRequest.
     */
    private final SuccessListener<T, V> mListener;
    private final Response.ErrorListener mErrorListener;
    private String mBodyContentType;
    private Map<String, String> mParams;
    /**
     * Grows as headers are added; getHeaders writes into this same map and returns it.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private String mRequestBody;
    private String mAuthHeader;
    private V mHttpRequest;
    private V mRelayObject;

    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * The URL comes from the model's URL, the method and the params. The auth header is computed
     * once here, and only when the model URL contains the substring "auth". Responses are not
     * cached.
     */
    public GsonRequest(int method, V httpRequest, Class<T> clazz,
                       SuccessListener<T, V> listener,
                       Response.ErrorListener errorListener, Map<String, String> params, User user) {
        super(method, NetworkUtils.buildUrl(httpRequest.getUrl(), method, params), errorListener);
        this.mClass = clazz;
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.mGson = new Gson();
        this.mHttpRequest = httpRequest;
        if (httpRequest.getUrl().contains("auth")) { 
        	mAuthHeader = generateAuthHeader(user);
        }
        this.setRetryPolicy(getDefaultRetryPolicy());

        mParams = params;

        Logger.d(TAG, "Url: " + NetworkUtils.buildUrl(httpRequest.getUrl(), method, params));
        setShouldCache(false);
    }
    
    /**
     * Same setup as the other constructor, but typed to a CustomErrorListener, whose bound object
     * then travels with every error.
     */
    public GsonRequest(int method, V httpRequest, Class<T> clazz,
                       SuccessListener<T, V> listener,
                       CustomErrorListener<?> errorListener, Map<String, String> params, User user) {
        super(method, NetworkUtils.buildUrl(httpRequest.getUrl(), method, params), errorListener);
        this.mClass = clazz;
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.mGson = new Gson();
        this.mHttpRequest = httpRequest;
        if (httpRequest.getUrl().contains("auth")) { 
        	mAuthHeader = generateAuthHeader(user);
        }
        this.setRetryPolicy(getDefaultRetryPolicy());

        mParams = params;

        Logger.d(TAG, "Url: " + NetworkUtils.buildUrl(httpRequest.getUrl(), method, params));
        setShouldCache(false);
    }

    /**
     * Prefers "deviceId:accessKey" when the access key is non-empty and the device id is non-zero;
     * for example, device id 7 and key "k" encode "7:k". Otherwise it encodes "username:password".
     * NO_WRAP keeps the Base64 text free of line breaks, which a header value cannot hold. A null
     * user or an encoding failure returns null, and getHeaders then sends no Authorization header.
     */
    private String generateAuthHeader(User user) { 
    	String authHeader = null; 
    	if (user == null) { 
    		Log.e(TAG, "User is null when generating auth header!");
    	} 
    	else { 
    	    try {       
	    		if ((user.getAccessKey() != null && user.getAccessKey().equals("") == false) && user.getDeviceId() != 0) { 
	    			String auth = user.getDeviceId() + ":" + user.getAccessKey();
			        authHeader = Base64.encodeToString(auth.getBytes(PROTOCOL_CHARSET), Base64.NO_WRAP);
	    		} else {
	    			String auth = user.getUsername() + ":" + user.getPassword();
			        authHeader = Base64.encodeToString(auth.getBytes(PROTOCOL_CHARSET), Base64.NO_WRAP);
	    		} 
	    		
    	    } catch (java.io.UnsupportedEncodingException e) {
    	        Log.e(TAG, "UnsupportedEncodingException", e); 
    	    }
    		
    	} 
    	
    	return authHeader; 
    } 
    
    /**
     * Values set here for "Authorization" or "Accept" are overwritten when getHeaders runs.
     */
    public void addHeader(String headerParameter, String headerValue) { 
    	mHeaders.put(headerParameter, headerValue); 
    } 
    
    /**
     * Stored as text and encoded to UTF-8 only when getBody is called.
     */
    public void addBody(String body) { 
    	mRequestBody = body; 
    } 

    /**
     * 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the same 20
     * seconds.
     */
    private DefaultRetryPolicy getDefaultRetryPolicy() {
        return new DefaultRetryPolicy(
                20000,
                1,
                1.0f);
    }

    @Override
    protected Map<String, String> getParams() {
        // Gives Volley an empty map instead of null.
        return mParams == null ? new HashMap<String, String>() : mParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Written again on every call, so Authorization and Accept always win over earlier
        // addHeader values.
        if (mAuthHeader != null) {
            mHeaders.put("Authorization", "Basic " + mAuthHeader);
        }
        mHeaders.put("Accept", "application/json");
        return mHeaders;
    }


    public void setBodyContentType(String contentType) { 
    	mBodyContentType = contentType; 
    } 
    
    @Override
    public String getBodyContentType() {
        // Falls back to Volley's default content type when none was set.
        return mBodyContentType == null ?  super.getBodyContentType() : mBodyContentType; 
    }

    @Override
    public byte[] getBody() {
    	// Stays null when no body was added or encoding fails, so Volley sends no body.
    	byte[] body = null; 
    	// only the string body is sent; params are not encoded into the body
    	
	    try {
	    	if (mRequestBody != null) { 
	    		body = mRequestBody.getBytes(PROTOCOL_CHARSET);
	    	}
	        
	    } catch (UnsupportedEncodingException uee) {
	        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
	    }
	    
	    return body; 
    }

    @Override
    protected void deliverResponse(T response) {
        // Passes the originating request model so the listener can match the response to its
        // request.
        mListener.onResponse(response, mHttpRequest);
    }
    
    @Override
    public void deliverError(VolleyError volleyError) { 
    	// Calls the stored listener directly instead of Volley's base delivery.
    	mErrorListener.onErrorResponse(volleyError);
    } 

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes as UTF-8 no matter which charset the response headers declare.
            String json = new String(response.data, "UTF-8");
            
            // An empty body becomes "{}" so Gson builds an object with default fields.
            if (json != null && json.equalsIgnoreCase("")) { 
            	json = "{}";
            } 
            Logger.d(TAG, "Json from response: " + json);

            T returnObject = mGson.fromJson(json, mClass);
            // Each element of an array result also gets the headers.
            if (returnObject instanceof HttpBaseResponse) {
                ((HttpBaseResponse)returnObject).setHeaders(response.headers);
            } else if (returnObject instanceof HttpBaseResponse[]) {
                HttpBaseResponse[] httpBaseResponses = (HttpBaseResponse[])returnObject;
                for (HttpBaseResponse httpBaseResponse : httpBaseResponses) {
                    httpBaseResponse.setHeaders(response.headers);
                }
            }

            return Response.success(returnObject,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON syntax failures both become a ParseError, which reaches
            // deliverError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only logs the error type and returns the error unchanged.
        if (volleyError instanceof AuthFailureError) {
            Log.e(TAG, "AuthFailureError");
        } else if (volleyError instanceof NetworkError) {
            Log.e(TAG, "NetworkError");
        } else if (volleyError instanceof ParseError) {
            Log.e(TAG, "ParseError");
        } else if (volleyError instanceof ServerError) {
            Log.e(TAG, "ServerError");
        } else if (volleyError instanceof TimeoutError) {
            Log.e(TAG, "TimeoutError");
        } else {
            Log.e(TAG, "UnknownError");
        }
        return volleyError;
    }

    public interface SuccessListener<T, V> {
        public void onResponse(T response, V object);
    }
}
