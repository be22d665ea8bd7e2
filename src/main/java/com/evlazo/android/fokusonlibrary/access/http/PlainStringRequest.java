/*
 * Volley request that returns the raw response body as a string, with optional Basic
 * authentication. Success and failure both go to one HttpResponseListener, along with a relay
 * object the caller supplied. The error listener handed to Volley's constructor does nothing;
 * errors reach the listener only through the deliverError override.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PlainStringRequest<V> extends Request<String> {


    private static final String TAG = GsonRequest.class.getSimpleName();

    private final HttpResponseListener<V> mListener;
    private String mUsername;
    private String mPassword;
    private String mAuthHeader;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders = new HashMap<String, String>();

    private V mRelayObject;



    /**
     * No credentials are stored, so getHeaders returns an empty map.
     */
    public PlainStringRequest(int method, String url, HttpResponseListener<V> listener,
                              Map<String, String> params, V relayObject) {
        super(method, NetworkUtils.buildUrl(url, method, params), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mParams = params;
        mListener = listener;
        mUsername = null;
        mPassword = null;
        mRelayObject = relayObject;
    }

    /**
     * The credentials are kept as plain strings, and the header is built from them on each
     * getHeaders call.
     */
    public PlainStringRequest(int method, String url, HttpResponseListener<V> listener,
                              Map<String, String> params, String username, String password, V relayObject) {
        super(method, NetworkUtils.buildUrl(url, method, params), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mParams = params;
        mListener = listener;
        mUsername = username;
        mPassword = password;
        mRelayObject = relayObject;
    }

    /**
     * Both callbacks receive the relay object given at construction.
     */
    public interface HttpResponseListener<V> {
        public void onResponse(String response, V relayObject);
        public void onErrorResponse(VolleyError volleyError, V relayObject);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Both the username and the password must be non-null. Accept is also set only inside this
        // branch, so requests without credentials send neither header.
        if (mUsername != null && mPassword != null) {
            try {
                String authString = mUsername + ":" + mPassword;
                mAuthHeader = Base64.encodeToString(authString.getBytes("utf-8"), Base64.NO_WRAP);
                mHeaders.put("Authorization", "Basic " + mAuthHeader);

                mHeaders.put("Accept", "application/json");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException", e);
            }
        }
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        // Gives Volley an empty map instead of null.
        return mParams == null ? new HashMap<String, String>() : mParams;
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the result is dropped without error.
        if (mListener != null) {
            mListener.onResponse(response, mRelayObject);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        if (mListener != null) {
            mListener.onErrorResponse(volleyError, mRelayObject);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the response headers. If that charset is unsupported, it
            // falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Always succeeds; the body's content is never checked here.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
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
}
