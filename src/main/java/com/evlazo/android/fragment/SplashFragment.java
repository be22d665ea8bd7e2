/*
 * Shows a splash layout and, after a delay given to newInstance, tells the host through
 * OnSplashFragmentCallback that the splash is closing. onCreateView reads the delay from the
 * arguments, each onResume posts the close on a new Handler, and onDestroy removes a close that
 * has not yet run.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlazo.android.R;
import com.evlazo.android.service.OnSplashFragmentCallback;

public class SplashFragment extends BaseFragment {
	private static final String INTENT_KEY_DELAY_IN_MILISECONDS = "DELAY_IN_MILIS";
	/**
	 * Used in milliseconds when the arguments carry no delay.
	 */
	private static final long DEFAULT_DELAY = 2000L;

	private long mDelayInMilis;
	private Handler mHandler;
	
	private OnSplashFragmentCallback mOnSplashFragmentCallback;
	
    /**
     * An exception thrown by the host's callback is swallowed so it does not propagate out of the
     * handler's run.
     */
    private final Runnable closeSplash = new Runnable() 
    {
        @Override
        public void run() 
        {
            try 
           	{
           	if (mOnSplashFragmentCallback!=null) {
           		mOnSplashFragmentCallback.onSplashClosing();
           	}
           } catch (Exception e) 
            {
            }
        }
    };	
	
	public SplashFragment() {
	}

	public static SplashFragment newInstance(long delayInMilis) {
		SplashFragment splashFragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putLong(INTENT_KEY_DELAY_IN_MILISECONDS, delayInMilis);
        splashFragment.setArguments(args);
        return splashFragment;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host callback is optional; without it the close runs and does nothing.
		if (activity instanceof OnSplashFragmentCallback) {
            mOnSplashFragmentCallback = (OnSplashFragmentCallback) activity;
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
		// Read here, before onResume uses it to schedule the close.
		mDelayInMilis = getArguments().getLong(INTENT_KEY_DELAY_IN_MILISECONDS, DEFAULT_DELAY);
	    overrideFonts(getActivity(), rootView);
		return rootView;
    }
    
    @Override
	public void onResume() { 
    	super.onResume();
    	if (mHandler != null) {
    		// A close still pending from before a pause is dropped, so it is posted once
    		mHandler.removeCallbacks(closeSplash);
    	}
    	mHandler = new Handler();
    	// A delay of -1 keeps the splash open until closed elsewhere
    	if (mDelayInMilis != -1) {
    		// The timer restarts on each resume: with 2000 ms, a pause one second in and a later
    		// resume give a close 2000 ms after that resume.
    		mHandler.postDelayed(closeSplash, mDelayInMilis);
    	}
	}	    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (mHandler!=null) {
    		mHandler.removeCallbacks(closeSplash);
    	}
    }
}
