/*
 * Robolectric tests that walk the account screens from end to end: the login form and automatic
 * login, routing refusal, forgot password, the device limit, logging out, debug settings, support
 * and about. Each test builds an activity, drives its views by id and advances the main looper. It
 * then checks toasts, dialogs, the intent the screen started, UserController and
 * SettingController, and the requests the inherited backend object recorded. Tests pass from one
 * screen to the next by reading the started intent and giving it to the next buildActivity call.
 * The private helpers at the end wait out the splash, fill and submit the form, wait for tagged
 * dialogs and find list rows by their text.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.activity.nativeviews.SupportActivity;
import com.evlazo.android.activity.nativeviews.UserSettingActivity;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AccountJobsTest extends AppTest {

    @Test
    public void logInLeadsToTheChannelListWithTheChannels() {
        // logIn hands back the intent the login started, and the test builds the channel list from
        // it, so the screen runs with the same extras the app gave it.
        Intent next = logIn("anna", "anna-pass");
        assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, which starts loading the list; the adapter fills
        // later, so waitFor keeps checking until it is set and holds four rows.
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        final ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void loginErrorPathsShowTheirToastsAndTheAuthFailureDialog() {
        StartupActivity activity = loginForm();
        // An empty username is refused on the form with a toast, before any request is made.
        submit(activity, "", "anna-pass");
        assertEquals(context().getString(R.string.login_username_missing), latestToastText());
        // A password of only spaces counts as missing, just as an empty one would.
        submit(activity, "anna", "   ");
        assertEquals(context().getString(R.string.login_password_missing), latestToastText());
        // Neither validation failure leaves the form, so the login button is still on screen.
        assertTrue(activity.findViewById(R.id.loginButton).isShown());

        // A wrong password does reach the backend, and its refusal comes back later as a dialog
        // fragment tagged "Network_dialog", so the test waits for the fragment instead of
        // asserting at once.
        submit(activity, "anna", "wrong-pass");
        AlertDialog dialog = waitForDialog(activity, "Network_dialog");
        assertEquals(context().getString(R.string.volley_auth_failure_title), shadowOf(dialog).getTitle().toString());
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        // The auth failure leaves the startup screen open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void staySignedInLogsInOnTheNextStartWithoutTheForm() {
        // logIn leaves the "stay signed in" box as it is, unlike logInWithoutStayingSignedIn,
        // which unchecks it, so the new StartupActivity below signs in without the form.
        logIn("anna", "anna-pass");
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitFor("the automatic login", 100, activity::isFinishing);
        // The login fragment was never added, which shows the form was skipped and not just
        // hidden.
        assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_LOGIN"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
        // getBooleanExtra defaults to false here, so the assertion fails if the automatic path
        // leaves out KEY_VALIDATE_LOGIN.
        assertTrue(next.getBooleanExtra("KEY_VALIDATE_LOGIN", false));
    }

    @Test
    public void aRoutingRefusalThatComesWhileTheAppIsAwayIsShownOnItsReturn() {
        logIn("anna", "anna-pass");
        // The routing status is changed after the first login, so only the second start sees the
        // refusal whose text is checked below.
        backend.setRoutingStatus(1);
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        // The app goes to the background during the splash; the routing answer comes after
        startup.pause().saveInstanceState(new Bundle()).stop();
        // The dialog fragment is added while the activity is stopped; waiting for it proves the
        // answer arrived during the absence, before the app returns.
        waitFor("the routing answer", 100, () -> startup.get().getFragmentManager().findFragmentByTag("Network_dialog") != null);

        // restart() then resume() brings the activity back to the foreground, where the dialog
        // added in the background must now be showing.
        startup.restart().resume();
        AlertDialog dialog = waitForDialog(startup.get(), "Network_dialog");
        assertTrue(dialog.isShowing());
        assertEquals("No service for this app", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void forgotPasswordSendsTheAddressAndClosesTheScreen() {
        StartupActivity activity = loginForm();
        activity.findViewById(R.id.loginForgotPassword).performClick();
        // Idling the main looper runs the fragment transaction the click queued, so the
        // forgot-password fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_FORGOT_PASSWORD").isVisible());

        // The fragment uses the id usernameEt, as the login form does, so the field is looked up
        // through the fragment's own view; activity.findViewById could return the login form's
        // field.
        EditText address = activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_FORGOT_PASSWORD").getView().findViewById(R.id.usernameEt);
        address.setText("anna@example.com");
        activity.findViewById(R.id.forgotPasswordResendButton).performClick();
        // The screen is removed only after the backend answers, so waitFor keeps checking until
        // the tag is gone.
        waitFor("the screen to close", () -> activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_FORGOT_PASSWORD") == null);
        assertEquals("anna@example.com", backend.forgotPasswordRequests().get(0));
        assertEquals(context().getString(R.string.forgotpassword_sending_success), latestToastText());
        // Closing the forgot-password screen returns the user to the login form.
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void forgotPasswordErrorPathsKeepTheScreenWithTheirToasts() {
        StartupActivity activity = loginForm();
        activity.findViewById(R.id.loginForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText address = activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_FORGOT_PASSWORD").getView().findViewById(R.id.usernameEt);

        // A value that is not an email address is rejected on the screen: the toast is already
        // there on return, and no request is recorded.
        address.setText("anna");
        activity.findViewById(R.id.forgotPasswordResendButton).performClick();
        assertEquals(context().getString(R.string.forgotpassword_sending_invalid_username), latestToastText());
        assertTrue(backend.forgotPasswordRequests().isEmpty());

        // A well-formed but unknown address is sent, and the refusal comes back as a toast
        // formatted with that address while the screen stays open.
        address.setText("nobody@example.com");
        activity.findViewById(R.id.forgotPasswordResendButton).performClick();
        String unknown = context().getString(R.string.forgotpassword_sending_unknown_username, "nobody@example.com");
        waitFor("the unknown address toast", () -> unknown.equals(latestToastText()));
        // Index 0 holds this address because the earlier invalid value was never sent.
        assertEquals("nobody@example.com", backend.forgotPasswordRequests().get(0));
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_FORGOT_PASSWORD").isVisible());
        assertTrue(activity.findViewById(R.id.forgotPasswordResendButton).isShown());
    }

    @Test
    public void aSecondDevicePastTheLimitShowsTheTooManyDevicesDialog() {
        // The first login registers this device without staying signed in, so the next start shows
        // the form again for the second device.
        logInWithoutStayingSignedIn("ben", "ben-pass");
        assertEquals(1, backend.deviceCount("ben"));

        // Util.getSerial falls back to ANDROID_ID, as Robolectric's Build.SERIAL is "unknown".
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
        // With ANDROID_ID changed, this start logs in with a different device serial for the same
        // account.
        StartupActivity second = loginForm();
        submit(second, "ben", "ben-pass");
        AlertDialog dialog = waitForDialog(second, "Network_dialog");
        assertEquals(context().getString(R.string.ooh_too_many_registred_devices_title), shadowOf(dialog).getTitle().toString());
        // The count stays at 1, so the refused device was not registered, and no user is left
        // active.
        assertEquals(1, backend.deviceCount("ben"));
        assertNull(UserController.getInstance(context()).getActiveUser());
    }

    @Test
    public void logOutFromTheUserSettingsReturnsToStartupWithNoActiveUser() {
        // The settings screen is reached through the channel list's drawer, as a user would open
        // it.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, fromTheDrawer(R.id.navigation_settings, UserSettingActivity.class)).setup().get();
        // The general settings row opens the screen whose menu holds the logout action;
        // clickMenuItem returns false if nothing handles the item.
        clickRow(settings.findViewById(R.id.listView), context().getString(R.string.usersetting_menu_general_settings));
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_usersetting_logout));
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out first asks for confirmation in a DialogFragment; only its positive button
        // goes on to log out.
        DialogFragment confirm = (DialogFragment) settings.getFragmentManager().findFragmentByTag(UserSettingActivity.FRAGMENT_DIALOG_LOGOUT_TAG);
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The confirmed logout starts StartupActivity, finishes the settings screen and clears the
        // active user.
        assertNull(UserController.getInstance(context()).getActiveUser());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, next).setup().get();
        // Advancing the main looper's clock by one second gets past the splash, as loginForm does,
        // so the login form is shown for a start with no user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(startup.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void debugSettingsOpenForTheAdminAndStoreAValidPortalUrl() {
        // A login without staying signed in makes the next start show the form, where the admin
        // credentials are entered.
        logInWithoutStayingSignedIn("anna", "anna-pass");
        StartupActivity startup = loginForm();
        // The admin credentials lead to the debug settings screen, not to a normal login.
        submit(startup, "admin", "DEBUG_PASSWORD_PLACEHOLDER");
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), next.getComponent().getClassName());

        DebugSettingActivity debug = recreated(Robolectric.buildActivity(DebugSettingActivity.class, next).setup(), R.id.fragment_container);
        EditText url = debug.findViewById(R.id.fragment_debug_setting_portalurl_et);
        // A URL containing a space is refused with a toast, and the screen stays open.
        url.setText("http://not a url");
        debug.findViewById(R.id.fragment_debug_setting_save).performClick();
        assertEquals(context().getString(R.string.debugsetting_toast_error_invalidclientportal), latestToastText());
        assertFalse(debug.isFinishing());

        url.setText("http://localhost:18089/other");
        // The last rendering method: hybrid with the native login
        ((Spinner) debug.findViewById(R.id.fragment_debug_setting_renderingmethod)).setSelection(6);
        // A valid save stores the portal URL and the rendering method, clears the active user,
        // finishes the screen and starts StartupActivity.
        debug.findViewById(R.id.fragment_debug_setting_save).performClick();
        Setting setting = SettingController.getInstance(context()).getSetting();
        assertEquals("http://localhost:18089/other", setting.getPortalClientUrl());
        assertEquals(RenderingMethod.HYBRID_FULL_TEST, setting.getRenderingMethod());
        assertNull(UserController.getInstance(context()).getActiveUser());
        assertTrue(debug.isFinishing());
        assertEquals(StartupActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        // A new debug screen built from the same intent reads the stored setting back, so its
        // spinner starts at position 6.
        DebugSettingActivity again = Robolectric.buildActivity(DebugSettingActivity.class, next).setup().get();
        assertEquals(6, ((Spinner) again.findViewById(R.id.fragment_debug_setting_renderingmethod)).getSelectedItemPosition());
    }

    @Test
    public void supportRowsDialMailAndBrowseTheValuesShown() {
        // The support screen is opened from the drawer's help item.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, fromTheDrawer(R.id.navigation_help, SupportActivity.class)).setup().get();
        ListView list = support.findViewById(R.id.supportListView);

        // Rows are matched by their full formatted text; the phone row dials the shown number
        // exactly, spaces included, through ACTION_DIAL.
        clickRow(list, context().getString(R.string.fragment_support_phone, "+1 555 0100"));
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getDataString());

        clickRow(list, context().getString(R.string.fragment_support_email, "support@example.com"));
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // startsWith is used so that anything the mail intent adds after the address does not fail
        // the test.
        assertTrue(mail.getDataString().startsWith("mailto:support@example.com"));

        // This row's label takes no argument, so the URL it opens is checked only in the started
        // intent.
        clickRow(list, context().getString(R.string.fragment_support_weburl));
        Intent web = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/support", web.getDataString());
    }

    @Test
    public void aboutShowsTheUserCustomerNumberAndVersions() {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, fromTheDrawer(R.id.navigation_settings, UserSettingActivity.class)).setup().get();
        clickRow(settings.findViewById(R.id.listView), context().getString(R.string.usersetting_menu_about));

        // Each About field is a label followed by the value for the logged-in user or the build,
        // and the assertions compare the whole text.
        assertEquals("Username: anna", text(settings, R.id.fragmentAboutUsername));
        assertEquals("Customer number: C-1001", text(settings, R.id.fragmentAboutCustomerNumber));
        assertEquals("App version: 3.5.2", text(settings, R.id.fragmentAboutAppVersion));
        assertEquals("Player version: VisualOn 3.20.10_B93742", text(settings, R.id.fragmentAboutPlayerVersion));
        assertEquals("Server version: 31502", text(settings, R.id.fragmentAboutFokusOnVersion));
    }

    /** Starts the app and waits out the splash to the login form. */
    private static StartupActivity loginForm() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Robolectric's main looper does not move on by itself; advancing its clock by one second
        // runs the splash's delayed work, which shows the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Logs in as anna and picks the item in the channel list's navigation drawer; returns the intent of the screen it opens. */
    private static Intent fromTheDrawer(int itemId, Class<?> screen) {
        // Each call logs in again and builds a new channel list, so the drawer belongs to a
        // signed-in session.
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, logIn("anna", "anna-pass")).setup().get();
        NavigationView navigation = channels.findViewById(R.id.navigation);
        // The item must be visible for this account before it is picked; a hidden item would make
        // the test fail here.
        assertTrue(navigation.getMenu().findItem(itemId).isVisible());
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Advancing the clock by 250 ms lets work the drawer posted with a delay run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent next = shadowOf(channels).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs in on the login form with "stay signed in" unchecked, so the next start shows the form again. */
    private static void logInWithoutStayingSignedIn(String username, String password) {
        StartupActivity activity = loginForm();
        ((CheckBox) activity.findViewById(R.id.loginStaySignedInCb)).setChecked(false);
        submit(activity, username, password);
        waitFor("the login", activity::isFinishing);
        // Takes the channel list intent off the queue of started activities, so a later
        // getNextStartedActivity call gets the intent the test expects, such as the debug screen's
        // after the admin login.
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fills both fields and clicks without idling, so callers either check results that appear at
     * once, such as validation toasts, or wait for later ones.
     */
    private static void submit(StartupActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.usernameEt)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Waits for the tag and then casts; a fragment that is not a DialogFragment holding an
     * AlertDialog throws ClassCastException.
     */
    private static AlertDialog waitForDialog(Activity activity, String tag) {
        waitFor("the dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks the list row that shows the given text, as a user taps it. */
    private static void clickRow(ListView list, String title) {
        // Only rows the list has laid out as children are searched, so a row scrolled out of view
        // would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = findText(list.getChildAt(i), title);
            if (shown != null) {
                // performItemClick is given the row's view, position and id, the same arguments
                // the list's item click listener receives for a tap.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the target, so a
     * partial match is not enough.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
