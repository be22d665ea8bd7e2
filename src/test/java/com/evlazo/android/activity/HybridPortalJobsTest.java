/*
 * Checks how the app hands control to the web portal after login and how the portal and the native
 * code talk. Each test logs in a user through the shared helpers, builds the hybrid phone or
 * tablet activity from the intent the login produced, and reaches the portal WebView through
 * openPortal. The portal's calls go in through callPortal, and the app's answers are read back as
 * the last JavaScript URL the WebView loaded. Drawer items are driven through pick, which returns
 * the screen an item starts.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.hybridviews.MainHybridPhoneActivity;
import com.evlazo.android.activity.hybridviews.MainHybridTabletActivity;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.RecordingListActivity;
import com.evlazo.android.activity.nativeviews.RecordingScheduledListActivity;
import com.evlazo.android.activity.nativeviews.SupportActivity;
import com.evlazo.android.activity.nativeviews.UserSettingActivity;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The hybrid phone and tablet screens: the portal in the WebView over the player, the portal's
 * JavaScript API "Android", and the drawer's way to the native screens.
 */
public class HybridPortalJobsTest extends AppTest {

    /**
     * The address the tablet portal loads for every user in these tests, compared against the
     * WebView's last loaded URL.
     */
    private static final String PORTAL_URL = "http://localhost:18089/fokuson/portal/";
    /**
     * The start of the JavaScript URL the app loads to send the portal a key; tests append the key
     * name and the closing "));" to get the full expected URL.
     */
    private static final String KEY_EVENT = "javascript:fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.";

    /**
     * Runs with no screen qualifier, so the tablet portal here follows from the HYBRID setting
     * alone and not from the screen size.
     */
    @Test
    public void hybridRenderingOpensTheTabletPortalAfterLogin() {
        setRenderingMethod(RenderingMethod.HYBRID);
        Intent next = logIn("anna", "anna-pass");
        assertEquals(MainHybridTabletActivity.class.getName(), next.getComponent().getClassName());
        MainHybridTabletActivity activity = Robolectric.buildActivity(MainHybridTabletActivity.class, next).setup().get();
        // The tablet activity loads PORTAL_URL as soon as it is set up, with no portal call needed
        // first.
        assertEquals(PORTAL_URL, shadowOf(openPortal(activity)).getLastLoadedUrl());
    }

    /**
     * The sw600dp qualifier makes Robolectric report a smallest width of 600 dp, so AUTOMATIC has
     * to choose the tablet activity from the screen size alone.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void automaticRenderingOnATabletOpensTheTabletPortalAfterLogin() {
        setRenderingMethod(RenderingMethod.AUTOMATIC);
        Intent next = logIn("anna", "anna-pass");
        assertEquals(MainHybridTabletActivity.class.getName(), next.getComponent().getClassName());
        MainHybridTabletActivity activity = Robolectric.buildActivity(MainHybridTabletActivity.class, next).setup().get();
        assertEquals(PORTAL_URL, shadowOf(openPortal(activity)).getLastLoadedUrl());
    }

    @Test
    public void onDemandInTheNativeDrawerOpensThePhonePortal() {
        // cleo has the video shop
        Intent next = logIn("cleo", "cleo-pass");
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        NavigationView nativeDrawer = channels.findViewById(R.id.navigation);
        // Picking must wait until the item is visible for cleo, because only then does it lead
        // anywhere.
        waitFor("on demand in the drawer", () -> nativeDrawer.getMenu().findItem(R.id.navigation_vod).isVisible());
        assertEquals(MainHybridPhoneActivity.class, pick(channels, nativeDrawer, R.id.navigation_vod));

        // pick returns only the class of the started screen, so the phone activity is built from a
        // fresh intent of its own.
        MainHybridPhoneActivity activity = Robolectric.buildActivity(MainHybridPhoneActivity.class,
                new Intent(channels, MainHybridPhoneActivity.class)).setup().get();
        WebView portal = openPortal(activity);
        // The phone portal has its own path and passes the device as a query parameter, unlike the
        // tablet's PORTAL_URL.
        assertEquals("http://localhost:18089/fokuson/phones25/?device=android", shadowOf(portal).getLastLoadedUrl());
        callPortal(portal, "onPortalLoaded");
        // Once the portal reports it has loaded, the phone activity that was opened for on demand
        // sends it the on-demand key.
        assertEquals(KEY_EVENT + "KEY_ON_DEMAND));", shadowOf(portal).getLastLoadedUrl());
    }

    @Test
    public void thePortalDrivesThePlayer() {
        MainHybridTabletActivity activity = startTablet();
        WebView portal = openPortal(activity);
        // This portal is ready once it has asked for the build version
        callPortal(portal, "getBuildVersion");
        FoMediaPlayerFragment player = (FoMediaPlayerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_mediaplayer_container);

        // No player licence ships, so the stand-in player refuses the stream; the portal's other
        // controls then leave the player stopped
        callPortal(portal, "play", "http://localhost:18089/media/movie-1.mp4");
        // The exact state callback string is polled because the failure arrives asynchronously
        // after the play call.
        waitFor("the licence failure", 100, () -> "javascript:nativeTablet.onStateChanged(11,0,0);".equals(shadowOf(portal).getLastLoadedUrl()));
        assertTrue(latestToastText().startsWith(activity.getString(R.string.mediaplayer_internal_error)));
        callPortal(portal, "pause");
        callPortal(portal, "resume", 30000L);
        callPortal(portal, "setPosition", 15000);
        // isPlaying and getCurrentPosition are compared with boxed values (false, 0L), so the Long
        // literal matters: an int 0 would box to Integer and never equal a Long result.
        assertEquals(false, callPortal(portal, "isPlaying"));
        assertEquals(0L, callPortal(portal, "getCurrentPosition"));
        callPortal(portal, "stop");
        assertFalse(activity.findViewById(R.id.player_buffer_container).isShown());

        // The portal places the video in density-independent pixels, below the 70 dp bar
        float density = activity.getResources().getDisplayMetrics().density;
        // Worked case for density 1.5: x = (int)15.0 = 15 and y = (int)30.0 + (int)105.0 = 135.
        // Each product is truncated on its own before the sum, exactly as the app computes it. The
        // expected Rect then takes the scaled 320 and 180 as its third and fourth values.
        callPortal(portal, "setVideo", 10, 20, 320, 180, 0);
        int x = (int) (10 * density);
        int y = (int) (20 * density) + (int) (70 * density);
        assertEquals(new Rect(x, y, (int) (320 * density), (int) (180 * density)), player.getVideoViewSize());
        RelativeLayout.LayoutParams buffer = (RelativeLayout.LayoutParams) activity.findViewById(R.id.player_buffer_container).getLayoutParams();
        assertEquals(x, buffer.leftMargin);
        assertEquals(y, buffer.topMargin);
        // fullscreen moves the video to the top left corner, so the 70 dp bar offset no longer
        // applies.
        callPortal(portal, "fullscreen", 0);
        assertEquals(0, player.getVideoViewSize().left);
        assertEquals(0, player.getVideoViewSize().top);
    }

    @Test
    public void thePortalReadsTheDeviceAndOpensTheDebugSettings() {
        MainHybridTabletActivity activity = startTablet();
        WebView portal = openPortal(activity);

        // The serial number the portal gets is read from ANDROID_ID, so the test sets that value
        // in Robolectric's secure settings first.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5e71a1");
        assertEquals("5e71a1", callPortal(portal, "getSerialNumber"));
        // The MAC address the backend gave this device at login
        String mac = SettingController.getInstance(context()).getSetting().getMacAddress();
        assertTrue(mac, mac.startsWith("02:00:00:"));
        assertEquals(mac, callPortal(portal, "getMacAddress"));
        assertTrue(((String) callPortal(portal, "getName")).endsWith(Build.MODEL));
        // The answer is not returned but loaded later into the WebView as responseAsync, and it
        // carries the request id "3" back as its first argument.
        callPortal(portal, "getConnectionState", "3", "");
        assertEquals("javascript:nativeTablet.responseAsync(3, 1, {state: \"UP\", type: \"CELLULAR\"})", shadowOf(portal).getLastLoadedUrl());

        assertEquals(true, callPortal(portal, "openDebugSettings"));
        Intent debug = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), debug.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, so the activity must put
        // false explicitly to skip the password prompt.
        assertFalse(debug.getBooleanExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, true));
    }

    @Test
    public void thePhoneDrawerOpensTheNativeScreens() {
        logIn("anna", "anna-pass");
        MainHybridPhoneActivity activity = Robolectric.buildActivity(MainHybridPhoneActivity.class,
                new Intent(context(), MainHybridPhoneActivity.class)).setup().get();
        NavigationView drawer = activity.findViewById(R.id.navigation);
        waitFor("the recordings in the drawer", () -> drawer.getMenu().findItem(R.id.navigation_npvr_recordings).isVisible());

        assertEquals(RecordingListActivity.class, pick(activity, drawer, R.id.navigation_npvr_recordings));
        assertEquals(RecordingScheduledListActivity.class, pick(activity, drawer, R.id.navigation_npvr_recordings_scheduled));
        assertEquals(UserSettingActivity.class, pick(activity, drawer, R.id.navigation_settings));
        assertEquals(SupportActivity.class, pick(activity, drawer, R.id.navigation_help));
        // On the phone portal, picking on demand starts no screen and leaves the activity running.
        assertNull(pick(activity, drawer, R.id.navigation_vod));
        assertFalse(activity.isFinishing());
        // Picking the TV guide is the only item here that also finishes the phone activity, which
        // is what the isFinishing checks on either side show.
        assertEquals(ChannelListActivity.class, pick(activity, drawer, R.id.navigation_tvguide));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTabletDrawerSwitchesThePortalAndOpensTheNativeScreens() {
        setRenderingMethod(RenderingMethod.HYBRID);
        MainHybridTabletActivity activity = Robolectric.buildActivity(MainHybridTabletActivity.class, logIn("cleo", "cleo-pass")).setup().get();
        WebView portal = openPortal(activity);
        NavigationView drawer = activity.findViewById(R.id.navigation);
        waitFor("on demand in the drawer", () -> drawer.getMenu().findItem(R.id.navigation_vod).isVisible());

        // On demand waits for the portal, then switches it in place, as the TV guide does
        assertNull(pick(activity, drawer, R.id.navigation_vod));
        assertEquals(activity.getString(R.string.widgetportal_portal_not_ready), latestToastText());
        callPortal(portal, "onPortalLoaded");
        assertNull(pick(activity, drawer, R.id.navigation_vod));
        assertEquals(KEY_EVENT + "KEY_ON_DEMAND));", shadowOf(portal).getLastLoadedUrl());
        // Switching to on demand hides the action bar, and switching to the TV guide shows it
        // again.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNull(pick(activity, drawer, R.id.navigation_tvguide));
        assertEquals(KEY_EVENT + "KEY_TV));", shadowOf(portal).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());

        assertEquals(UserSettingActivity.class, pick(activity, drawer, R.id.navigation_settings));
        assertEquals(SupportActivity.class, pick(activity, drawer, R.id.navigation_help));
        // Every item the tablet's drawer shows does something
        assertNull(drawer.getMenu().findItem(R.id.navigation_npvr_recordings));
        assertNull(drawer.getMenu().findItem(R.id.navigation_npvr_recordings_scheduled));
    }

    /**
     * Uses the HYBRID setting and anna's login, so the intent the login returns opens the tablet
     * activity.
     */
    private static MainHybridTabletActivity startTablet() {
        setRenderingMethod(RenderingMethod.HYBRID);
        Intent next = logIn("anna", "anna-pass");
        return Robolectric.buildActivity(MainHybridTabletActivity.class, next).setup().get();
    }

    /**
     * Prepares the player surface through the shared helper before handing back the portal
     * WebView. Every test that calls into the portal gets it through here.
     */
    private static WebView openPortal(Activity activity) {
        createPlayerSurface(activity);
        return activity.findViewById(R.id.widgetPortalWebView);
    }

    /** Picks a drawer item as the user does and returns the screen it opens, or null. */
    private static Class<?> pick(Activity activity, NavigationView drawer, int itemId) {
        // performIdentifierAction goes through the same menu callback as a tap on the item.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        // Runs main-looper tasks that are queued or delayed by up to 250 ms, so navigation the
        // drawer posts for later happens before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // getNextStartedActivity removes the intent it returns, so each later pick on the same
        // activity sees only the screen it started itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded points to a broken test setup rather than a
            // result, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
