/*
 * Maps a Volley error to a NetworkStatus.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyService {
    
    /**
     * Order matters. AuthFailureError is tested first; next, HTTP 400 and 409 are matched by
     * status code, before the type checks run. A ServerError carrying status 400 therefore yields
     * BAD_REQUEST_ERROR, not SERVER_ERROR. A null error, or one that matches no case, yields
     * UNKOWN_ERROR.
     */
    public static NetworkStatus getVolleyErrorNetworkStatus(VolleyError volleyError) {
        NetworkStatus networkStatus = NetworkStatus.UNKOWN_ERROR;
        if (volleyError instanceof AuthFailureError) {
            networkStatus = NetworkStatus.AUTH_FAILURE_ERROR;
        } else if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 400) {
            networkStatus = NetworkStatus.BAD_REQUEST_ERROR;
        } else if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 409) {
        	networkStatus = NetworkStatus.CONFLICT;
        } else if (volleyError instanceof NetworkError) {
            networkStatus = NetworkStatus.NETWORK_ERROR;
            
        } else if (volleyError instanceof ParseError) {
            networkStatus = NetworkStatus.PARSE_ERROR;
        } else if (volleyError instanceof ServerError) {
            networkStatus = NetworkStatus.SERVER_ERROR;
        } else if (volleyError instanceof TimeoutError) {
            networkStatus = NetworkStatus.TIMEOUT_ERROR;
        }
        return networkStatus;
    }
}
