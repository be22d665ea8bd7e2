/*
 * Adapts Volley's one-argument error callback into an OnCustomErrorListener call that also
 * receives the object bound at construction, so one handler can tell which item failed.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CustomErrorListener<T> implements Response.ErrorListener {

	
	private OnCustomErrorListener<T> mListener; 
	private T mObject; 
	
	
	public static interface OnCustomErrorListener<T> {  
		public void onError(VolleyError error, T t);
	}
	
	public CustomErrorListener(OnCustomErrorListener<T> listener, T object) {
		mListener = listener; 
		mObject = object; 
	}
   
    @Override
    public void onErrorResponse(VolleyError error) {
       onErrorRelayResponse(error, mObject); 
    }
    
    /**
     * Any object may be passed here; onErrorResponse always relays the bound mObject.
     */
    public void onErrorRelayResponse(VolleyError error, T object) {
    	mListener.onError(error, object); 
    }
	
}
