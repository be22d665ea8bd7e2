package com.evlazo.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * What the playback tests share: the steps the system and the player SDK take around the app
 * (the video surface, the SDK's events) and a look at the SDK stand-in's player.
 */
public abstract class PlayerTest extends AppTest {

    /** Logs in and opens the channel list with its favourite channels, as after the login form. */
    protected static ChannelListActivity logInToTheChannelList(String username, String password) {
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, logIn(username, password)).setup().get();
        final ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return channels;
    }

    /** Creates the video surface of the screen's media player, as the window does once it is shown. */
    protected static void createSurface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.svMain);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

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

    /** The text of the app's last toast (its own layout), null when none was shown. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The message of the shown alert dialog fragment with that tag. */
    protected static String dialogMessage(FragmentManager fragmentManager, String tag) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the password into the shown password dialog and presses OK. */
    protected static void enterPassword(FragmentManager fragmentManager, String password) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragmentManager.findFragmentByTag("TAG_FRAGMENT_DIALOG_PASSWORD")).getDialog();
        ((EditText) dialog.findViewById(R.id.fragmentDialogPasswordEditText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
