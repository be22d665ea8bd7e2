package com.evlazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Base of the app's tests: a fresh backend stand-in on the port that url_base_client_portal names,
 * and the library's singletons and static caches put back to their first state after each test,
 * since Robolectric gives every test a new application and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final int BACKEND_PORT = 18089;

    private static final String[] STATIC_STATE_PACKAGES = {
            "com/evlazo/android/fokusonlibrary/api", "com/evlazo/android/fokusonlibrary/service",
            "com/evlazo/android/fokusonlibrary/access/http", "com/evlazo/fokuson/mediaplayer/fragment"};

    private static Map<Field, Object> sFirstStaticState;

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        if (sFirstStaticState == null) {
            sFirstStaticState = readStaticState();
        }
        backend = BackendStub.start(BACKEND_PORT);
    }

    @After
    public void stopBackend() throws Exception {
        // The library's background tasks end here, so that none runs on into the next test's store
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The test's requests still open are cancelled, so that Volley delivers none of their answers
        // or failures (the stand-in stops next) into the next test, after the reset below
        VolleyQueueSingleton.getInstance(context()).getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        backend.stop();
        for (Map.Entry<Field, Object> entry : sFirstStaticState.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    private Map<Field, Object> readStaticState() throws Exception {
        Map<Field, Object> state = new HashMap<>();
        for (String pkg : STATIC_STATE_PACKAGES) {
            File dir = new File("target/classes/" + pkg);
            for (String file : dir.list()) {
                if (!file.endsWith(".class")) {
                    continue;
                }
                Class<?> c = Class.forName(pkg.replace('/', '.') + "." + file.replace(".class", ""), true, getClass().getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        state.put(field, field.get(null));
                    }
                }
            }
        }
        return state;
    }

    /** Runs the main looper (and the clock, by the given step) until the condition holds. */
    protected static void waitFor(String what, long clockStepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMillis));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 0, condition);
    }

    /** Logs in on the login form as a user does, and returns the intent of the screen it opens. */
    protected static Intent logIn(String username, String password) {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        StartupActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) activity.findViewById(R.id.usernameEt)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        waitFor("the login", activity::isFinishing);
        // The finished login screen goes away as the system takes it down (it stops listening for logins)
        controller.pause().stop().destroy();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Logs in as StartupActivity.onLogin does (routing call first, then UserController.login with
     * a new player fragment and "stay signed in" checked) and returns what the login listener got.
     */
    protected static NetworkStatus loginAs(final String user, final String password) {
        final UserController userController = UserController.getInstance(context());
        final NetworkStatus[] result = new NetworkStatus[1];
        userController.registerUserLoginListener(new UserController.OnUserLoginListener() {
            @Override
            public void onUserLogin(NetworkStatus networkStatus, User loggedIn) {
                result[0] = networkStatus;
            }
        });
        SettingController.getInstance(context()).loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
            @Override
            public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String message, boolean isPortalClientUrlValid) {
                if (isPortalClientUrlValid) {
                    userController.login(user, password, true, new FoMediaPlayerFragment());
                } else {
                    result[0] = networkStatus;
                }
            }
        });
        waitFor("login of " + user, () -> result[0] != null);
        userController.unRegisterUserLoginListener();
        return result[0];
    }

    /** The player version the screens send with their EPG and recording calls. */
    protected static String playerVersion() {
        return new FoMediaPlayerFragment().getFoPlayerVersion();
    }

    /**
     * Loads the channels as ChannelListActivity does (forceUpdate false from onResume, true from
     * its refresh) and returns the status the EPG loader listener got.
     */
    protected static NetworkStatus loadChannels(boolean forceUpdate) {
        final NetworkStatus[] result = new NetworkStatus[1];
        EpgController.OnEpgLoaderListener listener = new EpgController.OnEpgLoaderListener() {
            @Override
            public void onEpgChannelsLoaded(NetworkStatus status) {
                result[0] = status;
            }

            @Override
            public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel) {
            }
        };
        EpgController epgController = EpgController.getInstance(context());
        epgController.registerEpgLoaderListener(listener);
        epgController.validateParentalLockSession(null);
        epgController.loadChannels(playerVersion(), forceUpdate);
        waitFor("channels", () -> result[0] != null);
        epgController.unRegisterEpgLoaderListener(listener);
        return result[0];
    }

    /**
     * Loads a stored channel's programmes as ChannelProgramListActivity does (24 hours, no limit;
     * paginate when the list is scrolled to its end) and returns the status the EPG loader
     * listener got.
     */
    protected static NetworkStatus loadPrograms(long channelId, boolean paginate) {
        final NetworkStatus[] result = new NetworkStatus[1];
        EpgController.OnEpgLoaderListener listener = new EpgController.OnEpgLoaderListener() {
            @Override
            public void onEpgChannelsLoaded(NetworkStatus status) {
            }

            @Override
            public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel) {
                result[0] = status;
            }
        };
        EpgController epgController = EpgController.getInstance(context());
        epgController.registerEpgLoaderListener(listener);
        epgController.loadChannelPrograms(epgController.getChannelByChannelId(channelId), paginate, 24, -1);
        waitFor("programmes of channel " + channelId, () -> result[0] != null);
        epgController.unRegisterEpgLoaderListener(listener);
        return result[0];
    }

    /** The stored programmes of a channel in time order, without the day dividers the provider adds. */
    protected static List<Program> storedPrograms(long channelId) {
        Cursor cursor = new ProgramService(context()).getChannlProgramListCursor(channelId, 0, true);
        ProgramTransformer transformer = new ProgramTransformer();
        List<Program> programs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Program program = transformer.cursorToProgram(cursor);
            if (program.getItemType() == 1) {
                programs.add(program);
            }
        }
        cursor.close();
        return programs;
    }

    /** Logs in and opens the channel list it leads to, once the list shows the four channels. */
    protected static ChannelListActivity openChannelList(String username, String password) {
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, logIn(username, password)).setup().get();
        final ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channel list", () -> list.getChildCount() == 4);
        return channels;
    }

    /** Runs the main looper until the app has no request open and no store task of its library left. */
    protected static void waitForQuiet() {
        final RequestQueue queue = VolleyQueueSingleton.getInstance(context()).getRequestQueue();
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR;
        waitFor("the app to settle", () -> {
            final int[] open = {0};
            // A filter that keeps every request counts the open ones and cancels none.
            queue.cancelAll((RequestQueue.RequestFilter) request -> ++open[0] < 0);
            return open[0] == 0 && tasks.getTaskCount() == tasks.getCompletedTaskCount();
        });
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the last toast, which the app's ToastService shows in a layout of its own. */
    protected static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Stores the rendering method as the debug settings screen saves it (which marks the settings modified). */
    protected static void setRenderingMethod(RenderingMethod renderingMethod) {
        SettingController settingController = SettingController.getInstance(context());
        Setting setting = settingController.getSetting();
        setting.setRenderingMethod(renderingMethod);
        setting.setSettingsModified(true);
        settingController.update(setting);
    }

    /** Creates the player's video surface, as the window does once the player's screen is laid out. */
    protected static void createPlayerSurface(Activity activity) {
        SurfaceView surfaceView = activity.findViewById(com.evlazo.fokuson.mediaplayer.R.id.svMain);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the screen as a turn of the device does; the container still shows one page. */
    protected static <T extends Activity> T recreated(ActivityController<T> screen, int container) {
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(container)).getChildCount());
        return screen.get();
    }

    /** Types the PIN into the screen's shown PIN dialog and confirms it. */
    protected static AlertDialog enterPin(Activity activity, String pin) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_DIALOG_PASSWORD")).getDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.fragmentDialogPasswordEditText)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The urls the WebView loaded while the last callPortal ran the main looper, in order. */
    protected final List<String> portalLoads = new ArrayList<>();

    /**
     * Calls a method of the portal's JavaScript API object "Android" on a thread of its own, as the
     * page's script does through the WebView's JavaBridge thread (Robolectric runs no page script),
     * then runs the main looper task by task, noting each url the WebView loads. Returns the
     * method's answer.
     */
    protected Object callPortal(WebView webView, String method, Object... args) {
        Object api = shadowOf(webView).getJavascriptInterface("Android");
        Method found = null;
        for (Method m : api.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        final Method target = found;
        target.setAccessible(true);
        final Object[] answer = new Object[2];
        Thread bridge = new Thread(() -> {
            // The WebView's JavaBridge thread has a looper; what the app posts to it is not run here
            Looper.prepare();
            try {
                answer[0] = target.invoke(api, args);
            } catch (InvocationTargetException e) {
                answer[1] = e.getCause();
            } catch (IllegalAccessException e) {
                answer[1] = e;
            }
            Looper.myLooper().quit();
        }, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (answer[1] != null) {
            throw new AssertionError("Android." + method + " failed", (Throwable) answer[1]);
        }
        portalLoads.clear();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            // Each load hands the WebView a string of its own
            if (url != last) {
                portalLoads.add(url);
                last = url;
            }
        }
        return answer[0];
    }
}
