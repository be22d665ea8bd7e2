/*
 * Robolectric tests for the hybrid portal screen. Each test sets the rendering method, starts the
 * screen and calls openPortal, which creates the player surface and returns the portal WebView.
 * The tests act as the portal by calling the screen's JavaScript-facing methods through
 * callPortal. Answers are read from the last URL the WebView loaded: an async reply is a
 * javascript:nativeTablet.responseAsync call with the call's id, a status and a payload, and
 * events arrive as onStateChanged or fireEvent calls. The tests cover the splash, the password
 * given only to the portal's host, link routing, downloads through the shadow DownloadManager, the
 * offline portal, player and network events, reloads after errors, and back handling.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.hybridviews.AbstractMultiscreenActivity;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenActivity;
import com.evlazo.android.activity.hybridviews.MainHybridMultiscreenTestActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/**
 * The full web-portal screen (AbstractMultiscreenActivity) as StartupActivity opens it for
 * HYBRID_FULL and HYBRID_FULL_TEST, driven by the portal through its JavaScript API.
 */
public class HybridMultiscreenJobsTest extends AppTest {

    /**
     * The portal address; links and password requests are compared with its host, localhost:18089.
     */
    private static final String PORTAL_URL = "http://localhost:18089/fokuson/portal/";

    @Test
    public void hybridFullOpensThePortalOverThePlayerBeforeAnyLogin() {
        setRenderingMethod(RenderingMethod.HYBRID_FULL);
        // Under HYBRID_FULL the startup screen goes straight to the portal screen, without a login
        // and with no active user.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainHybridMultiscreenActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserController.getInstance(context()).getActiveUser());

        AbstractMultiscreenActivity activity = Robolectric.buildActivity(MainHybridMultiscreenActivity.class, next).setup().get();
        // The splash and the media player fragment are both in place as soon as the screen is set
        // up.
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH").isVisible());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_mediaplayer_container) instanceof FoMediaPlayerFragment);

        WebView portal = openPortal(activity);
        assertEquals(PORTAL_URL, shadowOf(portal).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The splash stays until the portal reports that it has loaded
        assertNotNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH"));
        callPortal(portal, "onPortalLoaded");
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH"));
    }

    @Test
    public void hybridFullTestOpensThePortalScreenAfterLogin() {
        setRenderingMethod(RenderingMethod.HYBRID_FULL_TEST);
        Intent next = logIn("anna", "anna-pass");
        assertEquals(MainHybridMultiscreenTestActivity.class.getName(), next.getComponent().getClassName());

        AbstractMultiscreenActivity activity = Robolectric.buildActivity(MainHybridMultiscreenTestActivity.class, next).setup().get();
        WebView portal = openPortal(activity);
        assertEquals(PORTAL_URL, shadowOf(portal).getLastLoadedUrl());
        // After a login, the portal can ask for the login password.
        assertEquals("anna-pass", callPortal(portal, "getWebloginPassword"));

        // A form of the portal posts to another host: that page gets no password
        WebViewClient webViewClient = shadowOf(portal).getWebViewClient();
        // onPageStarted is called directly: a page on another host gets an empty password, and
        // starting a page under the portal URL again restores it, so the answer follows the page
        // last started.
        webViewClient.onPageStarted(portal, "http://example.com/form", null);
        assertEquals("", callPortal(portal, "getWebloginPassword"));
        webViewClient.onPageStarted(portal, PORTAL_URL + "tv/", null);
        assertEquals("anna-pass", callPortal(portal, "getWebloginPassword"));
    }

    @Test
    public void linksToThePortalsHostStayInThePortalAndOthersOpenInTheBrowser() {
        AbstractMultiscreenActivity activity = startHybridFull().get();
        WebView portal = openPortal(activity);
        WebViewClient webViewClient = shadowOf(portal).getWebViewClient();
        // false lets the WebView load the portal's own link; true means the screen handled it by
        // starting an ACTION_VIEW intent for the browser.
        assertFalse(webViewClient.shouldOverrideUrlLoading(portal, "http://localhost:18089/fokuson/portal/tv/"));
        assertTrue(webViewClient.shouldOverrideUrlLoading(portal, "http://example.com/help"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/help", browser.getDataString());
    }

    @Test
    public void portalDownloadsGoThroughTheDownloadManager() throws Exception {
        WebView portal = openPortal(startHybridFull().get());
        JSONObject movie = new JSONObject().put("uuid", "movie-1").put("title", "Movie").put("type", "vod")
                .put("duration", 5400000).put("metadata", new JSONObject().put("genre", "Film"))
                .put("imageUrl", "http://localhost:18089/images/movie-1.png")
                .put("originUrl", "http://localhost:18089/media/movie-1.mp4");

        // The call id "1" comes back in the reply; the payload gives the ids of two
        // DownloadManager requests, the file and its image, so two requests are queued.
        callPortal(portal, "startDownload", "1", movie.toString());
        JSONObject started = new JSONObject(reply(portal, "1", 1));
        long fileId = started.getLong("id");
        long imageId = started.getLong("imageId");
        DownloadManager.Request file = shadowOf(downloadManager()).getRequest(fileId);
        assertEquals("http://localhost:18089/media/movie-1.mp4", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(file)).getUri().toString());
        assertEquals(2, shadowOf(downloadManager()).getRequestCount());

        callPortal(portal, "listDownloads", "2", "");
        JSONArray listed = new JSONArray(reply(portal, "2", 1));
        assertEquals(1, listed.length());
        assertEquals("movie-1", listed.getJSONObject(0).getString("uuid"));
        // While its requests are pending, the listed download has status 1.
        assertEquals(1, listed.getJSONObject(0).getInt("downloadStatus"));

        // The portal stores where the viewer stopped, using the object it was given
        JSONObject watched = listed.getJSONObject(0).put("lastPosition", 60000);
        // The portal sends back the listed object with lastPosition set, and the update is kept
        // for the listing after completion.
        callPortal(portal, "updateDownload", "3", watched.toString());
        reply(portal, "3", 1);

        // The DownloadManager finishes both files
        for (long id : new long[] {fileId, imageId}) {
            ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloadManager()).getRequest(id))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        callPortal(portal, "listDownloads", "4", "");
        JSONObject done = new JSONArray(reply(portal, "4", 1)).getJSONObject(0);
        assertEquals(100, done.getInt("downloadProgress"));
        // After both requests succeed, progress is 100, the status is 0, lastPosition is kept, and
        // the local paths end with the file names.
        assertEquals(0, done.getInt("downloadStatus"));
        assertEquals(60000, done.getLong("lastPosition"));
        assertTrue(done.getString("assetUrl").endsWith("movie-1.mp4"));
        assertTrue(done.getString("imageAssetUrl").endsWith("movie-1.png"));

        callPortal(portal, "deleteDownload", "5", done.toString());
        reply(portal, "5", 1);
        // Deleting removes both requests from the DownloadManager, and the next listing is the
        // empty array "[]".
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
        callPortal(portal, "listDownloads", "6", "");
        assertEquals("[]", reply(portal, "6", 1));
    }

    @Test
    public void offlinePortalIsLoadedAndLeftForTheOnlinePortal() throws Exception {
        AbstractMultiscreenActivity activity = startHybridFull().get();
        WebView portal = openPortal(activity);
        callPortal(portal, "onPortalLoaded");

        callPortal(portal, "loadOfflinePortal", "7", "");
        // loadOfflinePortal loads the packaged asset page before replying; opening the asset below
        // fails the test if the file is missing.
        assertEquals("file:///android_asset/offlineportal/index.html", portalLoads.get(0));
        reply(portal, "7", 1);
        context().getAssets().open("offlineportal/index.html").close();

        callPortal(portal, "loadOnlinePortal", "8", "");
        // loadOnlinePortal loads PORTAL_URL again before its reply.
        assertEquals(PORTAL_URL, portalLoads.get(0));
        reply(portal, "8", 1);
    }

    @Test
    public void thePortalHearsThePlayersStates() throws Exception {
        AbstractMultiscreenActivity activity = startHybridFull().get();
        WebView portal = openPortal(activity);
        callPortal(portal, "onPortalLoaded");

        // No player licence ships, so the stand-in player refuses the stream
        callPortal(portal, "play", "http://localhost:18089/media/movie-1.mp4");
        // Playing through the portal hits the missing licence; the portal hears it as state 11 and
        // no buffering view is shown.
        waitFor("the licence failure", 100, () -> "javascript:nativeTablet.onStateChanged(11,0,0);".equals(shadowOf(portal).getLastLoadedUrl()));
        assertTrue(latestToastText().startsWith(activity.getString(R.string.mediaplayer_internal_error)));
        assertFalse(activity.findViewById(R.id.player_buffer_container).isShown());

        // Past the licence, the SDK reports buffering, the first frame and the end of the stream
        VOCommonPlayerListener sdk = playerListener(activity);
        // Buffering start and stop change the buffer view at once, without idling the looper.
        sdk.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
        TextView bufferText = activity.findViewById(R.id.player_buffer_buffer_textview);
        assertTrue(activity.findViewById(R.id.player_buffer_container).isShown());
        assertEquals(activity.getString(R.string.player_buffering_text), bufferText.getText().toString());
        sdk.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null);
        assertFalse(activity.findViewById(R.id.player_buffer_container).isShown());
        sdk.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0, null);
        // Render start and play complete reach the portal through the main looper, so it is idled
        // before states 1 and 20 are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeTablet.onStateChanged(1,0,0);", shadowOf(portal).getLastLoadedUrl());
        sdk.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeTablet.onStateChanged(20,0,0);", shadowOf(portal).getLastLoadedUrl());
    }

    @Test
    public void networkChangesReachThePortal() {
        AbstractMultiscreenActivity activity = startHybridFull().get();
        WebView portal = openPortal(activity);
        callPortal(portal, "onPortalLoaded");
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);

        // An active mobile network is reported to the portal as state UP with type CELLULAR.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fokusEnv.device.fireEvent(\"onConnectionStateChanged\", [{state: \"UP\", type: \"CELLULAR\"}], 1);",
                shadowOf(portal).getLastLoadedUrl());
        callPortal(portal, "getConnectionState", "9", "");
        // getConnectionState replies with the same text the event carried.
        assertEquals("{state: \"UP\", type: \"CELLULAR\"}", reply(portal, "9", 1));

        // With no active network, the next broadcast reports DOWN with type NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fokusEnv.device.fireEvent(\"onConnectionStateChanged\", [{state: \"DOWN\", type: \"NONE\"}], 1);",
                shadowOf(portal).getLastLoadedUrl());
    }

    @Test
    public void aPortalThatFailedIsReloadedOnRetryAndWhenTheScreenComesBack() {
        ActivityController<MainHybridMultiscreenActivity> controller = startHybridFull();
        AbstractMultiscreenActivity activity = controller.get();
        WebView portal = openPortal(activity);
        callPortal(portal, "onPortalLoaded");

        // A portal that is still fresh is kept when the screen comes back
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(portal).getReloadInvocations());

        WebViewClient webViewClient = shadowOf(portal).getWebViewClient();
        // A host lookup error shows the error screen with the io message; its OK button reloads
        // the portal once, hides the error and shows the splash until onPortalLoaded.
        webViewClient.onReceivedError(portal, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", PORTAL_URL);
        shadowOf(Looper.getMainLooper()).idle();
        TextView errorText = activity.findViewById(R.id.fragmentErrorText);
        assertTrue(errorText.isShown());
        assertEquals(activity.getString(R.string.widgetportal_error_io), errorText.getText().toString());
        activity.findViewById(R.id.fragmentErrorButtonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(portal).getReloadInvocations());
        assertFalse(errorText.isShown());
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH").isVisible());
        callPortal(portal, "onPortalLoaded");

        // It fails again and the user leaves: the stale portal is reloaded when they come back
        webViewClient.onReceivedError(portal, WebViewClient.ERROR_TIMEOUT, "timeout", PORTAL_URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.widgetportal_error_timeout), errorText.getText().toString());
        assertEquals(activity.getString(R.string.generic_error), ((TextView) activity.findViewById(R.id.fragmentErrorHeadline)).getText().toString());
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(portal).getReloadInvocations());
        assertFalse(errorText.isShown());
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH").isVisible());
    }

    @Test
    public void backGoesToThePortalOnceItHandlesBack() {
        AbstractMultiscreenActivity activity = startHybridFull().get();
        WebView portal = openPortal(activity);
        // The portal declares nativeBackEventSupport, so back is handed to it as fireBackEvent
        // instead of closing the screen.
        callPortal(portal, "setWidgetPortalProperties", "{\"nativeBackEventSupport\": true}");
        callPortal(portal, "onPortalLoaded");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(portal).getLastLoadedUrl().contains("fokusEnv.widgetManager.fireBackEvent()"));
        assertFalse(activity.isFinishing());
        // The screen finishes only when the portal answers onBackEvent with true.
        callPortal(portal, "onBackEvent", true);
        assertTrue(activity.isFinishing());
    }

    /** Opens the portal screen as HYBRID_FULL does and returns its WebView once the player is ready. */
    private WebView openPortal(AbstractMultiscreenActivity activity) {
        // The WebView and its container are checked after the player surface exists, and a missing
        // or hidden portal fails here.
        createPlayerSurface(activity);
        WebView portal = activity.findViewById(R.id.widgetPortalWebView);
        assertNotNull("the portal's WebView", portal);
        assertTrue(activity.findViewById(R.id.fragment_webview_container).isShown());
        return portal;
    }

    /** The payload of the portal's async reply with the given id and status, the last url the WebView loaded. */
    private static String reply(WebView portal, String id, int status) {
        // Example: for id "9" and status 1, the URL javascript:nativeTablet.responseAsync(9, 1,
        // {state: "UP", type: "CELLULAR"}) yields {state: "UP", type: "CELLULAR"}, the text
        // between the prefix and the final ")".
        String url = shadowOf(portal).getLastLoadedUrl();
        String prefix = "javascript:nativeTablet.responseAsync(" + id + ", " + status + ", ";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        return url.substring(prefix.length(), url.length() - 1);
    }

    /** The media-player module's listener for the SDK's events. */
    private static VOCommonPlayerListener playerListener(AbstractMultiscreenActivity activity) throws Exception {
        Object player = activity.getFragmentManager().findFragmentById(R.id.fragment_mediaplayer_container);
        // The field name must match FoMediaPlayerFragment's own field, or getDeclaredField throws
        // NoSuchFieldException.
        Field listener = FoMediaPlayerFragment.class.getDeclaredField("mVoCommonPlayerListener");
        listener.setAccessible(true);
        return (VOCommonPlayerListener) listener.get(player);
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private ActivityController<MainHybridMultiscreenActivity> startHybridFull() {
        // The rendering method is set before the screen is built, so the screen is set up under
        // it; the activity is built without a starting intent.
        setRenderingMethod(RenderingMethod.HYBRID_FULL);
        return Robolectric.buildActivity(MainHybridMultiscreenActivity.class).setup();
    }
}
