package com.evlazo.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * What the playback tests share: the steps the player SDK takes around the app (its events) and
 * a look at the SDK stand-in's player.
 */
public abstract class PlayerTest extends AppTest {

    /** The SDK stand-in's player, which the media player fragment keeps in a static field. */
    protected static VOCommonPlayer sdkPlayer() {
        return (VOCommonPlayer) field(FoMediaPlayerFragment.class, null, "m_sdkPlayer");
    }

    /** The url of the stream the player was opened with, null when none is open. */
    protected static String streamUrl() {
        return sdkPlayer() == null ? null : (String) field(VOCommonPlayerImpl.class, sdkPlayer(), "mUrl");
    }

    /** Delivers an event to the listener the media player fragment set on the player, as the SDK does. */
    protected static void fireSdkEvent(VO_OSMP_CB_EVENT_ID id) {
        ((VOCommonPlayerListener) field(VOCommonPlayerImpl.class, sdkPlayer(), "mListener")).onVOEvent(id, 0, 0, null);
    }

    /** The message of the shown alert dialog fragment with that tag. */
    protected static String dialogMessage(FragmentManager fragmentManager, String tag) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts a stream of the account on another device, which holds one of its playback leases. */
    protected void watchOnAnotherDevice(String username, String password, String playPath, String device) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/auth/rs/" + playPath).openConnection();
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("X-Playback-Session-Id", device);
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException(playPath + " answered " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    /** The "METHOD path" requests the backend received for the path below /fokuson/auth/rs/. */
    protected boolean backendReceived(String method, String path) {
        return backend.requests().contains(method + " /fokuson/auth/rs/" + path);
    }

    /** Whether that request came after the backend's first {@code from} requests. */
    protected boolean backendReceived(int from, String method, String path) {
        List<String> requests = backend.requests();
        return requests.subList(from, requests.size()).contains(method + " /fokuson/auth/rs/" + path);
    }

    /** The intent of the next screen the activity started, once it has started one. */
    protected static Intent nextScreen(Activity activity) {
        waitFor("the next screen", 100, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
