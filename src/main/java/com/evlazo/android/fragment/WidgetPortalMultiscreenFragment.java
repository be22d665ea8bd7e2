/*
 * Hosts a portal web page in a FokusOnWebview and links it to the attached activity, which must
 * implement OnWidgetPortalFragmentListener. The page calls native code through the JavaScriptAPI
 * object registered as "Android". Most calls that notify the listener are posted to the UI thread,
 * while getters and a few setters call it directly on the bridge thread. Native code talks back by
 * building javascript: URLs and passing them to loadUrl, which posts them to the web view;
 * asynchronous requests reply through nativeTablet.responseAsync(id, status, payload), with status
 * 1 for success and -1 for failure. The mWidgetPortalBootstrapped flag is set by getBuildVersion
 * or onPortalLoaded, depending on mIsPortalLoadedCallbackAvailable, and it gates the back,
 * playback-state and network events pushed to the page.
 */
package com.evlazo.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.WidgetPortalProperties;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.android.view.FokusOnWebview;

import java.util.List;

import org.json.JSONArray;

/**
 * Listens to its own web view in two ways: for file-chooser and load-error callbacks through
 * OnFokusOnWebViewListener, and for touches, which are handed on to the host listener.
 */
public class WidgetPortalMultiscreenFragment extends BaseFragment implements FokusOnWebview.OnFokusOnWebViewListener, View.OnTouchListener
{
    private final static String TAG = WidgetPortalMultiscreenFragment.class.getSimpleName();
    /**
     * Argument key for the portal URL that onCreateView loads.
     */
    private static final String INTENT_KEY_WIDGET_PORTALURL = "INTENT_KEY_WIDGET_PORTALURL"; // String
    /**
     * Argument key for the boolean that decides which bridge call marks the portal as
     * bootstrapped.
     */
    private static final String INTENT_KEY_PORTAL_CALLBACK_AVAILABLE = "INTENT_KEY_PORTAL_CALLBACK_AVAILABLE"; // Boolean

    /**
     * The attached activity cast to the listener interface. It is set in onAttachToContext and
     * cleared in onDetach, so each use checks for null and drops calls that arrive while detached.
     */
    private OnWidgetPortalFragmentListener mOnWidgetPortalFragmentListener;
    private FokusOnWebview mWidgetPortalWebView;
    private ViewGroup mWidgetPortalRoot;

    /**
     * Created in onCreateView with native back support and HLS type detail both off, then replaced
     * by the object parsed in setWidgetPortalProperties; backPressed reads it.
     */
    private WidgetPortalProperties mWidgetPortalProperties;

    private String mWidgetPortalUrl = "";
    /**
     * Written from JavaScript bridge calls, which the WebView runs on a background thread, and
     * read on the UI thread by backPressed, onStateChanged and onNetworkChangedEvent, hence
     * volatile. Until it is true, those events are not sent to the page.
     */
    private volatile boolean mWidgetPortalBootstrapped = false;

    /**
     * When true, only onPortalLoaded sets the bootstrapped flag; when false, getBuildVersion sets
     * it instead.
     */
    private boolean mIsPortalLoadedCallbackAvailable = false;

    public WidgetPortalMultiscreenFragment()
    {
        // Use newInstance instead
    }

    /**
     * Stores both values in the arguments bundle so they survive when the framework re-creates the
     * fragment through the empty constructor. onCreateView reads them back and expects this bundle
     * to exist.
     */
    public static WidgetPortalMultiscreenFragment newInstance(String widgetPortalUrl, boolean isPortalLoadedCallbackAvailable)
    {
        WidgetPortalMultiscreenFragment widgetPortalFragment = new WidgetPortalMultiscreenFragment();

        Bundle args = new Bundle();
        args.putString(INTENT_KEY_WIDGET_PORTALURL, widgetPortalUrl);
        args.putBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE, isPortalLoadedCallbackAvailable);
        widgetPortalFragment.setArguments(args);

        return widgetPortalFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Runs on API 23 and up, where it is the overload that performs the listener cast.
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23
     * */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // On API 23 and up the Context overload also runs and does the cast, so this check keeps
        // onAttachToContext from running twice. Below 23, this overload is the only one called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }

    private void onAttachToContext(Context context)
    {
        try
        {
            // The cast is the only check that the host implements the listener. A host that does
            // not makes attachment fail with IllegalArgumentException rather than with a later
            // ClassCastException.
            mOnWidgetPortalFragmentListener = (OnWidgetPortalFragmentListener) context;
        } catch (ClassCastException e)
        {
            throw new IllegalArgumentException(context.toString()
                    + " does not implement the WidgetPortalFragmentService interface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the reference lets pending UI-thread runnables and bridge getters see null and
        // fall back to their defaults.
        mOnWidgetPortalFragmentListener = null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_widget_portal, container, false);
        // getArguments is non-null only when the fragment was built through newInstance; the URL
        // and the callback flag are read from it below.
        Bundle bundle = getArguments();

        // Set default supported properties
        mWidgetPortalProperties = new WidgetPortalProperties();
        // These defaults hold until the page calls setWidgetPortalProperties, so a back press
        // before then finishes the activity through the listener.
        mWidgetPortalProperties.setNativeBackEventSupport(false);
        mWidgetPortalProperties.setTypeDetailHlsPlayer(false);

        mWidgetPortalWebView = (FokusOnWebview) rootView.findViewById(R.id.widgetPortalWebView);
        // Each touch on the web view goes first to onTouch below, which can consume it.
        mWidgetPortalWebView.setOnTouchListener(this);
        mWidgetPortalRoot = (ViewGroup) rootView.findViewById(R.id.fragment_widgetportal_container);

        mWidgetPortalUrl = bundle.getString(INTENT_KEY_WIDGET_PORTALURL);

        mIsPortalLoadedCallbackAvailable = bundle.getBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE);

        // On KitKat the file chooser is limited to images; on other versions the allowed types are
        // a pipe-separated list of images and video.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            mWidgetPortalWebView.setUploadableFileTypes("image/*");
        }
        else
        {
            mWidgetPortalWebView.setUploadableFileTypes("image/*|video/*");
        }
        // JavaScript must be on for the page to reach the "Android" object added below.
        mWidgetPortalWebView.getSettings().setJavaScriptEnabled(true);
        mWidgetPortalWebView.getSettings().setSupportZoom(false);
        mWidgetPortalWebView.getSettings().setLoadsImagesAutomatically(true);

        // The app cache lives in the activity's cache directory; file access and DOM storage are
        // turned on for the page alongside it.
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWidgetPortalWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWidgetPortalWebView.getSettings().setAllowFileAccess(true);
        mWidgetPortalWebView.getSettings().setAppCachePath(appCachePath);
        mWidgetPortalWebView.getSettings().setAppCacheEnabled(true);
        mWidgetPortalWebView.getSettings().setDomStorageEnabled(true);

        // Registered before loadUrl so the "Android" object exists when the portal's scripts first
        // run; onDestroy removes it under the same name.
        mWidgetPortalWebView.addJavascriptInterface(new JavaScriptAPI(), "Android");
        Log.e(TAG, "Loading url: " + mWidgetPortalUrl);
        mWidgetPortalWebView.loadUrl(mWidgetPortalUrl);
        // Colour 0 is fully transparent ARGB, so whatever lies behind the web view shows through
        // wherever the page has no background.
        mWidgetPortalWebView.setBackgroundColor(0); // Transparent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        }

        // Tells the host that subtitles start off, the same state disableSubtitles reports.
        if (mOnWidgetPortalFragmentListener != null)
        {
            // Subtitles start disabled
            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnabled(false);
        }

        overrideFonts(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult "+ requestCode);
        // Hands the file-chooser result to the web view; the request code is the one given to
        // fokusOnWebViewOpenFileChooser.
        mWidgetPortalWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one. The
        // file-chooser and error listener is set only while the fragment is resumed and is removed
        // in onPause.
        mWidgetPortalWebView.resumeTimers();
        mWidgetPortalWebView.onResume();
        mWidgetPortalWebView.requestFocus();
        mWidgetPortalWebView.setOnFokusWebViewListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses JavaScript timers and the view while the fragment is out of the foreground, and
        // stops file-chooser and error callbacks until onResume.
        mWidgetPortalWebView.pauseTimers();
        mWidgetPortalWebView.onPause();
        mWidgetPortalWebView.removeOnFokusWebViewListener();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches the clients and the "Android" interface, then removes the web view from its
        // parent before destroy, so no callback reaches this fragment after teardown.
        mWidgetPortalWebView.setWebChromeClient(null);
        mWidgetPortalWebView.removeJavascriptInterface("Android");
        mWidgetPortalWebView.setWebViewClient(null);
        mWidgetPortalRoot.removeAllViews();
        mWidgetPortalWebView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // Runs only when the activity handles configuration changes itself; the page then receives
        // the new orientation through postRotationEvent.
        postRotationEvent(getResources().getConfiguration().orientation);
    }

    public void reload()
    {
        // Reloads the current page directly, so it must be called on the UI thread, unlike loadUrl
        // below.
        mWidgetPortalWebView.reload();
    }

    public void loadUrl(final String url)
    {
        // Posting moves the load onto the UI thread, which WebView methods require, because
        // callers include bridge methods running on a background thread. The null check runs when
        // the posted task executes, not when it is queued.
        mWidgetPortalWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mWidgetPortalWebView != null)
                {
                    mWidgetPortalWebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * JavaScriptAPI is exposed to the portal as the "Android" object.
     */
    final class JavaScriptAPI
    {
        /**
         * Turns page pixels into device pixels by the display density and truncates toward zero.
         * At density 2.0, 100 becomes 200; at 1.5, 33 gives 49.5 and becomes 49.
         */
        private int convertWithScale(int pixel)
        {
            float scale = getActivity().getResources().getDisplayMetrics().density;
            return (int) (pixel * scale);
        }


        @JavascriptInterface
        public void stop()
        {
            Log.d(TAG, "Stop");
            // Bridge methods run on a background thread, so listener calls that touch the UI are
            // posted to the UI thread. The listener is checked again there because onDetach may
            // have cleared it in the meantime.
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentStop();
                    }
                }

            });
        }

        /**
         * Called when the playback is paused.
         */
        @JavascriptInterface
        public void pause()
        {
            Log.d(TAG, "Pause");
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPause();
                    }
                }

            });
        }

        /**
         * Called when the playback is started.
         */
        @JavascriptInterface
        public void play(final String url)
        {
            Log.d(TAG, "play: " + url);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        // The URL from the page is passed to the listener unchanged.
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPlay(url);
                    }
                }

            });
        }

        /**
         * Called when the playback is resumed.
         */
        @JavascriptInterface
        public void resume(final long position)
        {
            Log.d(TAG, "Resume:" + position);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        // The position from the page is passed to the listener unchanged.
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentResume(position);
                    }
                }

            });
        }

        /**
         * Called when setting a new video framing.
         */
        @JavascriptInterface
        public void setVideo(final int x, final int y, final int width, final int height, final int duration)
        {
            Log.d(TAG, "SetVideo: " + y + ", " + x + ", " + width + ", " + height);

            // Scaled here on the bridge thread before posting. At density 3.0, x 10, y 20, width
            // 320 and height 180 reach the listener as 30, 60, 960 and 540.
            final int convertedX = convertWithScale(x);
            final int convertedY = convertWithScale(y);
            final int convertedWidth = convertWithScale(width);
            final int convertedHeight = convertWithScale(height);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetVideo(convertedX, convertedY,
                                convertedWidth, convertedHeight);
                    }
                }

            });
        }

        @JavascriptInterface
        public void fullscreen(final int duration)
        {
            Log.d(TAG, "fullscreen");
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFullScreen();
                    }
                }

            });
        }

        @JavascriptInterface
        public String getMacAddress()
        {
            Log.d(TAG, "GetMacAddress");
            // Answers synchronously on the bridge thread. The value is given only while the web
            // view reports showsLoadedPage; otherwise the page gets an empty string.
            // getSerialNumber, getWebloginPassword, getOTTNetworkID and getValue use the same
            // check.
            if (mOnWidgetPortalFragmentListener != null && mWidgetPortalWebView.showsLoadedPage())
            {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetMacAddress();
            }
            return "";
        }

        @JavascriptInterface
        public String getIpAddress()
        {
            Log.d(TAG, "GetIpAddress");
            // Returns what NetworkUtils reports, without involving the listener.
            return NetworkUtils.getIpAddress();
        }

        @JavascriptInterface
        public String getDisplay()
        {
            Log.d(TAG, "GetDisplay");
            return Build.DISPLAY;
        }

        @JavascriptInterface
        public String getDevice()
        {
            Log.d(TAG, "GetDevice");
            return Build.DEVICE;
        }

        @JavascriptInterface
        public String getModel()
        {
            String model = Build.MODEL;
            Log.d(TAG, "GetModel: " + model);
            return model;
        }

        @JavascriptInterface
        public String getManufacturer()
        {
            Log.d(TAG, "GetManufaturer");
            return Build.MANUFACTURER;
        }

        @JavascriptInterface
        public String getBuildVersion()
        {
            Log.d(TAG, "GetBuildVersion");
            // Besides returning a fixed version string, this call pushes the current orientation
            // to the page. When the portal has no loaded callback, it also marks the portal
            // bootstrapped, so native events start to flow.
            postRotationEvent(getResources().getConfiguration().orientation);

            // Without the portal loaded callback, the portal counts as bootstrapped here
            if (!mIsPortalLoadedCallbackAvailable)
            {
                mWidgetPortalBootstrapped = true;
            }
            return "3.5.2";
        }

        @JavascriptInterface
        public String getSerialNumber()
        {
            Log.d(TAG, "GetSerialNumber: " + (mOnWidgetPortalFragmentListener != null
                    ? mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial() : ""));
            if (mOnWidgetPortalFragmentListener != null && mWidgetPortalWebView.showsLoadedPage())
            {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial();
            }
            return "";
        }

        @JavascriptInterface
        public String getFirmwareVersion()
        {
            Log.d(TAG, "GetFirmwareVersion: " + Build.VERSION.RELEASE);
            return Build.VERSION.RELEASE;
        }

        /**
         * Data format encoded in json
         *
         * @param json
         */
        @JavascriptInterface
        public void setWidgetPortalProperties(String json)
        {
            Log.d(TAG, "setWidgetPortalProperties");

            Gson gson = new Gson();
            try
            {
                // Replaces the whole object, so a field the JSON leaves out does not keep its
                // value from the previous object. On a syntax error the previous object stays in
                // place and the error is only logged.
                mWidgetPortalProperties = gson.fromJson(json, WidgetPortalProperties.class);
            } catch (JsonSyntaxException ex)
            {
                Log.e(TAG, "The properties was syntactically incorrect", ex);
            }
        }

        @JavascriptInterface
        public int getInitialOrientation()
        {
            // Uses the same codes as postRotationEvent: 1 for portrait, and 3 for landscape or an
            // undefined orientation.
            int result = 1;
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                result = 3;
            }
            Log.d(TAG, "GetInitialOrientation: " + result);

            return result;
        }

        @JavascriptInterface
        public String getBuildDate()
        {
            // A literal, not read from the build.
            String result = "2017-03-28T08:45Z"; // YYYY-MM-dd'T'HH:mm'Z'
            Log.d(TAG, "GetBuildDate: " + result);
            return result;
        }

        @JavascriptInterface
        public long getDuration()
        {
            Log.d(TAG, "getDuration");
            if (mOnWidgetPortalFragmentListener != null)
            {
                // Synchronous; the page gets 0 when no listener is attached, the same fallback
                // getCurrentPosition uses.
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetDuration();
            }
            return 0;
        }

        /**
         * Called from the portal when it is done loading.
         */
        @JavascriptInterface
        public void onPortalLoaded()
        {
            Log.d(TAG, "onPortalLoaded");
            if (mOnWidgetPortalFragmentListener != null)
            {
                // This call marks the portal bootstrapped only when the callback flag is set.
                // Nothing happens at all when no listener is attached.
                if (mIsPortalLoadedCallbackAvailable)
                {
                    mWidgetPortalBootstrapped = true;
                }

                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnPortalLoaded();
            }
        }

        @JavascriptInterface
        public long getCurrentPosition()
        {
            Log.d(TAG, "GetCurrentPosition");
            if (mOnWidgetPortalFragmentListener != null)
            {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetPosition();
            }
            return 0;
        }

        @JavascriptInterface
        public void setPosition(int msec)
        {
            Log.d(TAG, "gotoPosition: " + msec);

            if (mOnWidgetPortalFragmentListener != null)
            {
                // Called on the bridge thread without posting, unlike play or pause, so the
                // listener receives this call off the UI thread.
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetPosition(msec);
            }
        }

        @JavascriptInterface
        public void fastForward()
        {
            Log.d(TAG, "FastForward");
        }

        @JavascriptInterface
        public void rewind()
        {
            Log.d(TAG, "Rewind");
        }

        @JavascriptInterface
        public void showMenu(final int duration)
        {
            Log.d(TAG, "ShowMenu: " + duration);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowMenu();
                    }
                }

            });
        }

        @JavascriptInterface
        public void hideMenu(final int duration)
        {
            Log.d(TAG, "HideMenu: " + duration);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideMenu();
                    }
                }

            });
        }

        @JavascriptInterface
        public String getTypeDetail()
        {
            Log.d(TAG, "Get Type Detail");
            if (mOnWidgetPortalFragmentListener != null)
            {
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetTypeDetail();
            }
            return "";
        }

        @JavascriptInterface
        public void onBackEvent(boolean finishNative)
        {
            Log.d(TAG, "onBackEvent: " + finishNative);

            // The page asks native code to finish only when it did not handle the back event
            // itself; false does nothing. backPressed fires the page event that can lead here.
            if (finishNative)
            {
                // Check if listener is attached
                if (mOnWidgetPortalFragmentListener != null)
                {
                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
                }
            }
        }

        @JavascriptInterface
        public String getWebloginPassword()
        {
            // Same loaded-page check as getMacAddress, with an empty string otherwise.
            return mOnWidgetPortalFragmentListener != null && mWidgetPortalWebView.showsLoadedPage() ?
                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetWebloginPassword() : "";
        }

        @JavascriptInterface
        public String getOTTNetworkID()
        {
            if (mOnWidgetPortalFragmentListener != null && mWidgetPortalWebView.showsLoadedPage())
            {
                Log.d(TAG, "getOttNetworkId: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID());
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID();
            }
            return "";
        }

        @JavascriptInterface
        public boolean isPlaying()
        {
            // The page gets false when no host is attached.
            if (mOnWidgetPortalFragmentListener != null)
            {
                Log.d(TAG, "IsPlaying: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying());
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying();
            }
            return false;
        }

        @JavascriptInterface
        public void showNavigationMenu()
        {
            Log.d(TAG, "showNavigationMenu");

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowNavigationMenu();
                    }
                }

            });
        }

        @JavascriptInterface
        public void hideNavigationMenu()
        {
            Log.d(TAG, "hideNavigationMenu");

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideNavigationMenu();
                    }
                }

            });
        }

        // This will called by the javascript
        @JavascriptInterface
        public void sendMediaInfo(final String mediaInfo)
        {
            Log.d(TAG, "sendMediaInfo: " + mediaInfo);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSendMediaInfo(mediaInfo);
                    }
                }

            });
        }

        @JavascriptInterface
        public void setValue(final String key, final String value)
        {
            Log.e(TAG, "Storing key:"+key + " value:" +value);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetValue(key, value);
                    }
                }

            });
        }

        @JavascriptInterface
        public String getValue(final String key)
        {
            String result = "";
            if (mOnWidgetPortalFragmentListener != null && mWidgetPortalWebView.showsLoadedPage())
            {
                // Unknown keys return the empty default passed here, as does a detached fragment
                // or a page not yet loaded.
                result = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetValue(key, "");
            }
            Log.e(TAG, "Get value. Key: " + key + ", value: " + result);
            return result;
        }

        @JavascriptInterface
        public void setOrientation(String orientation, boolean lock)
        {
            if (mOnWidgetPortalFragmentListener != null)
            {
                // Runs on the bridge thread without posting; the orientation string and the lock
                // flag go to the listener unchanged.
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetOrientation(orientation, lock);
            }
        }

        @JavascriptInterface
        public void loadExternalUri(final String url, final String title, final String mimeType)
        {
            if (mOnWidgetPortalFragmentListener != null)
            {
                // Also called directly on the bridge thread; the three strings are passed through
                // as given.
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentLoadExternalUri(url, title, mimeType);
            }
        }

        @JavascriptInterface
        public boolean setCloseCaption(final String id)
        {
            Log.d(TAG, "setCloseCaption " + id);

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetClosedCaption(id);
                    }
                }

            });

            // true is returned as soon as the task is queued, before the listener sees the id, so
            // it does not mean the change was applied. The subtitle, audio and debug-settings
            // calls below return the same way.
            return true;
        }

        @JavascriptInterface
        public boolean setSubtitleLanguage(final String langIso1, final String langIso2)
        {
            Log.d(TAG, "setSubtitleLanguage: " + langIso1 + ", " + langIso2);

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(langIso1, langIso2);
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public boolean setSubtitleLanguage(final String langIso1)
        {
            Log.d(TAG, "setSubtitleLanguage: " + langIso1);

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        // This single-argument overload passes an empty string as the second
                        // language.
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(langIso1, "");
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public boolean enableSubtitles()
        {
            Log.d(TAG, "enableSubtitles");

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnabled(true);
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public boolean disableSubtitles()
        {
            Log.d(TAG, "disableSubtitles");

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnabled(false);
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public boolean setAudioLanguage(final String langIso1, final String langIso2)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetAudioLanguage(langIso1, langIso2);
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public String getName()
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                // Falls back to the device model when no host is attached.
                return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetName();
            }
            else
            {
                return Build.MODEL;
            }
        }

        @JavascriptInterface
        public void getConnectionState(final String id, final String data) {

            if(mOnWidgetPortalFragmentListener != null)
            {
                // Replies asynchronously through responseAsync, with the request id spliced in as
                // raw script. With id 7 while online, the call is nativeTablet.responseAsync(7, 1,
                // {state: "UP", type: "..."}), where type is the ConnectionType name. When
                // detached, no reply is sent.
                String connectionState = (mOnWidgetPortalFragmentListener.onWidgetPortalIsOnline()) ? "UP" : "DOWN";
                Log.d(TAG, "getConnectionState " + connectionState + " " + mOnWidgetPortalFragmentListener.onWidgetPortalGetConnectionType().name());

                loadUrl(
                        "javascript:nativeTablet.responseAsync(" + id + ", 1, " +
                        "{state: \"" + connectionState + "\", type: \"" + mOnWidgetPortalFragmentListener.onWidgetPortalGetConnectionType().name() + "\"})");
            }
        }

        @JavascriptInterface
        public boolean isDownloadSupported()
        {
            // Fixed true; the download calls below do the actual work.
            return true;
        }

        @JavascriptInterface
        public void listDownloads(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                // Each download is turned into a JSON object by DownloadTransformer; an empty list
                // gives the reply payload [].
                List<Download> updatedDownloadList = mOnWidgetPortalFragmentListener.onWidgetPortalListDownloads();
                DownloadTransformer dt = new DownloadTransformer();
                JSONArray jsonArray = new JSONArray();

                for (Download download : updatedDownloadList)
                {
                    jsonArray.put(dt.downloadToJsonObject(download));
                }
                loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, "+ jsonArray.toString() + ")");
            }
        }

        @JavascriptInterface
        public void startDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                final Gson gson = new Gson();
                DownloadTransformer dt = new DownloadTransformer();
                // The request JSON is parsed by DownloadTransformer; a null result makes the reply
                // status -1 with {} as payload.
                Download download = dt.jsonStringToDownload(data);

                if (download != null)
                {
                    // The listener returns the download to report back, and it is serialised with
                    // Gson rather than with DownloadTransformer.
                    download = mOnWidgetPortalFragmentListener.onWidgetPortalStartDownload(download);
                    String downloadObject = gson.toJson(download);
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, "+ downloadObject + ")");
                }
                else
                {
                    // Respond with failure and an empty json object
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", -1, "+ "{}" + ")");
                }
            }
        }

        @JavascriptInterface
        public void pauseDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                Log.e(TAG, "pauseDownload id: " + id + " data: " + data);
            }
        }

        @JavascriptInterface
        public void resumeDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                Log.e(TAG, "resumeDownload id: " + id + " data: " + data);
            }
        }

        @JavascriptInterface
        public void cancelDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                Log.e(TAG, "cancelDownload id: " + id + " data: " + data);
                DownloadTransformer dt = new DownloadTransformer();
                Download download = dt.jsonStringToDownload(data);
                if (download != null)
                {
                    // Cancel and delete both go through onWidgetPortalDeleteDownload and reply the
                    // same way: 1 with {} on success, -1 with {} when parsing fails.
                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(download);
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, " + "{}" + ")");
                }
                else
                {
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", -1, "+ "{}" + ")");
                }
            }
        }


        @JavascriptInterface
        public void deleteDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                DownloadTransformer dt = new DownloadTransformer();
                Download download = dt.jsonStringToDownload(data);
                if (download != null)
                {
                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(download);
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, " + "{}" + ")");
                }
                else
                {
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", -1, "+ "{}" + ")");
                }
            }
        }

        @JavascriptInterface
        public void updateDownload(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                DownloadTransformer dt = new DownloadTransformer();
                Download download = dt.jsonStringToDownload(data);

                if (download != null)
                {
                    mOnWidgetPortalFragmentListener.onWidgetPortalUpdateDownload(download);
                    // Echoes the request's own JSON as the reply payload rather than the
                    // listener's view of the download.
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, "+ data + ")");
                }
                else
                {
                    loadUrl("javascript:nativeTablet.responseAsync(" + id + ", -1, "+ "{}" + ")");
                }
            }
        }

        @JavascriptInterface
        public void loadOnlinePortal(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                // Replies success right after the listener returns; no failure status is sent from
                // here.
                mOnWidgetPortalFragmentListener.onWidgetPortalLoadOnlinePortal();
                loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, " + "{}" + ")");
            }
        }

        @JavascriptInterface
        public void loadOfflinePortal(final String id, final String data)
        {
            if(mOnWidgetPortalFragmentListener != null)
            {
                // Same pattern as loadOnlinePortal: listener first, then a success reply with an
                // empty payload.
                mOnWidgetPortalFragmentListener.onWidgetPortalLoadOfflinePortal();
                loadUrl("javascript:nativeTablet.responseAsync(" + id + ", 1, " + "{}" + ")");
            }
        }

        @JavascriptInterface
        public boolean openDebugSettings()
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mOnWidgetPortalFragmentListener != null)
                    {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOpenDebugSettings();
                    }
                }

            });
            return true;
        }
    }

    @Override
    public void fokusOnWebViewOpenFileChooser(final int requestCode, final Intent fileChooserIntent)
    {
        Log.d(TAG, "onFokusOnWebViewFileChooser");
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The chooser starts only while a host is attached. Its result comes back in
                // onActivityResult with the same request code.
                if (mOnWidgetPortalFragmentListener != null)
                {
                    startActivityForResult(Intent.createChooser(fileChooserIntent, getString(R.string.webview_filechooser)), requestCode);
                }
            }

        });
    }

    @Override
    public void fokusOnWebViewOnReceivedError(final int errorCode, final String failingUrl)
    {
        // Forwards the error code and failing URL to the host on the UI thread; the error is
        // dropped when no host is attached.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mOnWidgetPortalFragmentListener != null)
                {
                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentError(errorCode, failingUrl);
                }
            }

        });
    }

    public void backPressed()
    {
        // The back press goes to the page only once the portal is bootstrapped and has declared
        // native back support; the page may then call onBackEvent(true) to finish. Otherwise the
        // host finishes the activity directly. The script checks for fokusEnv.widgetManager first
        // and only logs to the console if it is missing.
        if (mWidgetPortalBootstrapped && mWidgetPortalProperties.isNativeBackEventSupport())
        {
            String url = "javascript:if(fokusEnv&&fokusEnv.widgetManager){" +
                    "fokusEnv.widgetManager.fireBackEvent();" +
                    "}else{" +
                    "console.log('From Android native code: fokusEnv or widgetmanager not initialized!')" +
                    "}";
            loadUrl(url);
        }
        else if (mOnWidgetPortalFragmentListener != null)
        {
            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
        }
    }

    public void onStateChanged(int state, long duration, long position)
    {
        if (mWidgetPortalBootstrapped)
        {
            Log.d(TAG, "onStateChanged! " + state);
            // With state 3, duration 60000 and position 1500 the URL is
            // javascript:nativeTablet.onStateChanged(3,60000,1500);. Updates that arrive before
            // bootstrap are dropped, not queued.
            String url = "javascript:nativeTablet.onStateChanged(" + state + "," + duration + "," + position + ");";
            loadUrl(url);
        }
    }

    /*
     * Notifies the portal of the orientation: 1 for portrait, 3 otherwise
     * */
    public void postRotationEvent(int orientation)
    {
        // Maps the configuration to the page's codes: ORIENTATION_PORTRAIT gives 1, and landscape
        // or undefined gives 3.
        final int widgetOrientation = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 3;

        // The Handler binds to the calling thread's Looper and waits 100 ms before loadUrl posts
        // the script to the web view.
        Handler waiter = new Handler();
        waiter.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The code is sent quoted, so the page receives '1' or '3' as a string, not a
                // number.
                String url = "javascript:nativeTablet.onOrientationChanged('" + widgetOrientation + "');";
                loadUrl(url);
            }

        }, 100);
    }

    public void onNetworkChangedEvent(boolean online, ConnectionType connectionType)
    {
        if (mWidgetPortalBootstrapped)
        {
            Log.e(TAG, "onNetworkChangedEvent: " + online + " " + connectionType);

            // Fires onConnectionStateChanged with a one-element array such as [{state: "DOWN",
            // type: "..."}]; the event is skipped until the portal is bootstrapped.
            String url = "javascript:fokusEnv.device.fireEvent(\"onConnectionStateChanged\", [{state: \"" +
                    ((online) ? "UP" : "DOWN") + "\", type: \"" + connectionType.name() + "\"}], 1);";

            loadUrl(url);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(mOnWidgetPortalFragmentListener != null)
        {
            // Returning true consumes the touch so the web view does not receive it; with no host
            // attached, the touch goes on to the web view.
            return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnTouch(v,event);
        }
        return false;
    }
}
