package com.evlazo.android.fokusonlibrary.access.http;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.evlazo.android.fokusonlibrary.util.BitmapLruCache;

import java.io.File;

/**
 * Holds one RequestQueue and one ImageLoader per process, created on the first getInstance call.
 */
public class VolleyQueueSingleton {
	
	private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
	private static VolleyQueueSingleton sInstance = null;
	
	/**
     * Default on-disk cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";
    
	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static VolleyQueueSingleton getInstance(Context context) {

		if (sInstance == null) {
			sInstance = new VolleyQueueSingleton(context);
		}
		return sInstance;
	}

    private VolleyQueueSingleton(Context context) {
        // The application context is used so the long-lived queue does not hold on to an Activity.
        mRequestQueue = createRequestQueue(context.getApplicationContext());
        int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The bitmap cache gets one eighth of the app's memory class, in bytes. A 64 MB class
        // gives 1024*1024*64/8 = 8,388,608 bytes.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

	public <T> Request<T> add(Request<T> request) {
		return mRequestQueue.add(request);
	}
	
	/**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    private RequestQueue createRequestQueue(Context context) {
        int stack = 0;
        HttpStack httpStack = null;
        // The disk cache lives in the "volley" folder under the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }

        if (stack == 0) {
            httpStack = new HurlStack();
        }

        Network network = new BasicNetwork(httpStack);
        
        // Eight dispatcher threads run network requests in parallel. start() launches them before
        // the queue is returned.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 8);
        queue.start();

        return queue;
    }
    
    /**
     * Returns an instance of the shared queue
     */
    public RequestQueue getRequestQueue() {
    	if (mRequestQueue != null) {
    		return mRequestQueue;
    	} else {
    		throw new IllegalStateException("RequestQueue not initialized");
    	}
    }
    
    /**
     * Returns an instance of the ImageLoader, a wrapper around the request queue for retrieving images
     */
    public ImageLoader getImageLoader(){
        if(mImageLoader!=null){
            return mImageLoader;
        }else{
            throw new IllegalStateException("ImageLoader not initialized");
        }

    }
	
}
