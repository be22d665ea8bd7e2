/*
 * Drives the settings screen end to end under Robolectric, as a user would. Each test logs in,
 * opens the channel list and reaches the settings through the navigation drawer. It then taps,
 * drags and presses Back, and checks what reaches the backend, the stored user and the screens
 * that follow. openSettings keeps the channel list and settings controllers in fields, so
 * backToChannelList can resume that same channel list after Back and recreated can rebuild the
 * settings. Saves and loads answer asynchronously, so between actions the main looper is idled or
 * a condition is polled until it holds.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.ChannelProgramListActivity;
import com.evlazo.android.activity.nativeviews.PlayerChannelActivity;
import com.evlazo.android.activity.nativeviews.UserSettingActivity;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The tests count on the backend offering users anna and ben with the passwords used below, and
 * four channels named One, Two, Three and Four whose ids are 1 to 4 in that order.
 */
public class UserSettingJobsTest extends AppTest {

    /** The channel list the settings were opened from. */
    private ActivityController<ChannelListActivity> channelList;
    /** The settings screen opened last. */
    private ActivityController<UserSettingActivity> settingsScreen;

    private UserSettingActivity openSettings() {
        // Uses anna's account; the parental-control tests enter the same password as her PIN.
        return openSettings("anna", "anna-pass");
    }

    private UserSettingActivity openSettings(String user, String password) {
        Intent next = logIn(user, password);
        // The channel list is built from the intent logIn returns, so it starts the way the app
        // starts it after a login.
        channelList = Robolectric.buildActivity(ChannelListActivity.class, next).setup();
        ChannelListActivity channels = channelList.get();
        final ListView list = channels.findViewById(R.id.channelListView);
        // The settings are opened only once all four channels are in the adapter, so later checks
        // on channel rows start from a full list.
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        NavigationView navigation = channels.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        // A second of idle time lets the posted drawer action run before the recorded start is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric only records the started intent; the settings activity is built from it by
        // hand below.
        Intent settings = shadowOf(channels).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Pausing and stopping the channel list follows the real lifecycle as the settings come to
        // the front, which restart() in backToChannelList needs.
        channelList.pause().stop();
        settingsScreen = Robolectric.buildActivity(UserSettingActivity.class, settings).setup();
        return settingsScreen.get();
    }

    /** Leaves the settings with Back, which brings the channel list to the front again. */
    private ChannelListActivity backToChannelList(UserSettingActivity settings) {
        // Back may first close open settings pages before it finishes the activity, so it is
        // pressed at most three times and the loop stops as soon as the activity is finishing;
        // idling after each press runs the fragment transactions it starts.
        for (int i = 0; i < 3 && !settings.isFinishing(); i++) {
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(settings.isFinishing());
        // Restarting the kept controller resumes the same channel list instance, so the checks see
        // how it reacts to the changes made in the settings.
        return channelList.restart().start().resume().get();
    }

    /** Taps the settings menu row with the given title. */
    private static void openPage(Activity activity, int title) {
        // Only laid-out rows are searched through getChildAt, so the title must be on screen; if
        // no row matches, the test fails and names the missing title.
        ListView menu = activity.findViewById(R.id.listView);
        String text = activity.getString(title);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(R.id.settingTitle)).getText())) {
                // The click goes through the list's item listener with the row's adapter id, and
                // idling runs the fragment change it triggers.
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    private static Switch switchOf(Activity activity, int row) {
        // Every settings row includes a switch with the shared id includeSwitch, so the row is
        // found first to tell the switches apart.
        return activity.findViewById(row).findViewById(R.id.includeSwitch);
    }

    @Test
    public void generalSettingsAreStoredAndShownAgain() {
        UserSettingActivity activity = openSettings();
        UserController users = UserController.getInstance(activity);
        User user = users.getActiveUser();
        // The profile and the power message are set through the controller before the page opens,
        // so the later checks show that a switch save keeps fields it does not touch.
        user.setStreamingProfile(FoMediaPlayerStreamingProfile.MEDIUM);
        user.setShowPowerMessageOnStartup(false);
        users.updateUser(user);

        openPage(activity, R.string.usersetting_menu_general_settings);
        Switch autoLogin = switchOf(activity, R.id.includeAutomaticLogin);
        Switch fairWarning = switchOf(activity, R.id.includeShowFairWarning);
        assertTrue(fairWarning.isShown());
        // The start state of automatic login is not fixed, so only its flip is checked.
        boolean autoLoginBefore = autoLogin.isChecked();
        assertTrue(fairWarning.isChecked());
        autoLogin.performClick();
        fairWarning.performClick();
        // Each click saves on its own, and the save is confirmed with a toast.
        assertEquals(activity.getString(R.string.usersetting_toast_save), latestToastText());

        // Automatic login is kept in the app setting, while the other switches are kept on the
        // active user.
        assertEquals(!autoLoginBefore, SettingController.getInstance(activity).getSetting().isAutomaticLogin());
        user = users.getActiveUser();
        assertFalse(user.isShowFairWarning());
        // Help on startup was never touched and stays true.
        assertTrue(user.isShowHelpOnStartUp());
        assertFalse(user.isShowPowerMessageOnStartup());
        assertEquals(FoMediaPlayerStreamingProfile.MEDIUM, user.getStreamingProfile());

        // Back returns to the menu; reopening builds the page afresh, so the switches show stored
        // values and not leftover view state.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openPage(activity, R.string.usersetting_menu_general_settings);
        assertEquals(!autoLoginBefore, switchOf(activity, R.id.includeAutomaticLogin).isChecked());
        assertFalse(switchOf(activity, R.id.includeShowFairWarning).isChecked());
        assertFalse(switchOf(activity, R.id.includeShowPower).isChecked());
        Spinner profile = activity.findViewById(R.id.includeStreamingProfile).findViewById(R.id.includeSpinner);
        // The spinner's selected row shows the profile name, "Medium" for MEDIUM.
        assertEquals("Medium", ((TextView) profile.getSelectedView().findViewById(R.id.itemStreamingprofileTv)).getText().toString());
    }

    @Test
    public void parentalControlAsksForThePinThenSavesTheAgeRatingAndChannelLocks() {
        UserSettingActivity activity = openSettings();
        openPage(activity, R.string.usersetting_menu_parentalcontrol);
        // The age rating control is not there until the PIN is accepted.
        assertNull(activity.findViewById(R.id.userSettingAgeRating));
        enterPin(activity, "anna-pass");

        final Spinner ages = activity.findViewById(R.id.userSettingAgeRating);
        final ListView locks = activity.findViewById(R.id.userSettingListView);
        // Five age levels are offered, and one row appears for each of the four channels.
        waitFor("the age levels", () -> ages.getAdapter() != null && ages.getAdapter().getCount() == 5);
        waitFor("the channels to lock", () -> locks.getChildCount() == 4);
        assertEquals("18", ages.getSelectedItem());
        // Position 2 is the age 12, as the next two waits show: both the backend's profile setting
        // and the stored user turn to 12.
        ages.setSelection(2);
        waitFor("the age rating on the stand-in", () -> "12".equals(backend.profileSetting("anna", "ageRating.ageLevels")));
        waitFor("the stored age rating", () -> UserController.getInstance(activity).getActiveUser().getAgeRating() == 12);
        // The lock sync that the new age rating starts is done before the next choice, as a user's next tap comes later
        waitForQuiet();

        // The second row is channel Two, whose id 2 is the key in the backend's lock map.
        CheckBox two = locks.getChildAt(1).findViewById(R.id.itemChannelLockedCheckBox);
        assertEquals("Two", two.getText().toString());
        assertFalse(two.isChecked());
        two.performClick();
        waitFor("the lock on the stand-in", () -> Boolean.TRUE.equals(backend.locks("anna").get(2L)));

        ChannelListActivity channels = backToChannelList(activity);
        final ListView list = channels.findViewById(R.id.channelListView);
        // On channel Two the lock icon takes the place of the play button, while channel One keeps
        // no lock icon.
        waitFor("channel Two shown locked", () -> list.getChildAt(1).findViewById(R.id.parentalLock).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.channelItemPlay).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.parentalLock).isShown());

        // Tapping the locked channel opens its guide; there, playing from the header starts
        // nothing until the PIN is entered.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent guide = shadowOf(channels).getNextStartedActivity();
        ChannelProgramListActivity programmes = Robolectric.buildActivity(ChannelProgramListActivity.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        programmes.findViewById(R.id.itemListHeader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(programmes).getNextStartedActivity());
        enterPin(programmes, "anna-pass");
        Intent player = shadowOf(programmes).getNextStartedActivity();
        assertEquals(PlayerChannelActivity.class.getName(), player.getComponent().getClassName());
        // The player is started with channel 2 as the serialized "CHANNEL" extra.
        assertEquals(2L, ((Channel) player.getSerializableExtra("CHANNEL")).getChannelId());
    }

    @Test
    public void aWrongPinIsRefusedAndWhatTheServerDoesNotTakeIsUndone() {
        UserSettingActivity activity = openSettings();
        openPage(activity, R.string.usersetting_menu_parentalcontrol);
        // The PIN is one letter short, so the dialog stays open and shows the wrong-password line.
        AlertDialog pin = enterPin(activity, "anna-pas");
        assertTrue(pin.isShowing());
        assertTrue(pin.findViewById(R.id.fragmentDialogPasswordWrongPassword).isShown());
        // Cancel closes the dialog without opening the page.
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pin.isShowing());
        assertNull(activity.findViewById(R.id.userSettingAgeRating));

        openPage(activity, R.string.usersetting_menu_parentalcontrol);
        enterPin(activity, "anna-pass");
        final Spinner ages = activity.findViewById(R.id.userSettingAgeRating);
        final ListView locks = activity.findViewById(R.id.userSettingListView);
        waitFor("the age levels", () -> ages.getAdapter() != null && ages.getAdapter().getCount() == 5);
        waitFor("the channels to lock", () -> locks.getChildCount() == 4);

        // With the backend stopped, the later requests fail.
        backend.stop();
        // Choosing 12 now fails: a toast reports it, the spinner goes back to 18 and the stored
        // user keeps 18.
        ages.setSelection(2);
        waitFor("the age rating failure", () -> activity.getString(R.string.usersetting_parental_control_agerating_change_failed).equals(latestToastText()));
        assertEquals("18", ages.getSelectedItem());
        assertEquals(18, UserController.getInstance(activity).getActiveUser().getAgeRating());

        ((CheckBox) locks.getChildAt(1).findViewById(R.id.itemChannelLockedCheckBox)).performClick();
        waitFor("the lock failure", () -> activity.getString(R.string.usersetting_parental_control_lock_channel_failed).equals(latestToastText()));
        // The wait also asks for four rows, so the check runs on the list as shown after the
        // failure, and the checkbox is unchecked again.
        waitFor("the lock undone", () -> locks.getChildCount() == 4
                && !((CheckBox) locks.getChildAt(1).findViewById(R.id.itemChannelLockedCheckBox)).isChecked());
    }

    @Test
    public void chosenAndSortedFavouritesAreSavedAndTheChannelListAndGuideFollowThem() {
        UserSettingActivity activity = openSettings();
        openPage(activity, R.string.usersetting_menu_favorites);
        final ListView choice = activity.findViewById(R.id.channelListView);
        waitFor("the channels to choose", () -> choice.getChildCount() == 4);
        // Channel Three starts as a favourite, and clicking it takes it off the list.
        CheckBox three = choice.getChildAt(2).findViewById(R.id.itemChannelLockedCheckBox);
        assertEquals("Three", three.getText().toString());
        assertTrue(three.isChecked());
        three.performClick();

        // The sort page lists only the chosen channels, so Three is gone.
        shadowOf(activity).clickMenuItem(R.id.action_usersetting_favorites_sort);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sort = activity.findViewById(R.id.recyclerView);
        assertEquals("[One, Two, Four]", namesOf(sort));
        // Dragging the first row onto the second swaps One and Two.
        drag(sort, 0, 1);
        assertEquals("[Two, One, Four]", namesOf(sort));

        // The first Back leaves the sort page and the second leaves the favourites page; only
        // after the second does the new order reach the backend, and a loading overlay shows until
        // the save ends.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the favourites on the stand-in", () -> backend.favouriteListOrder("anna").equals(Arrays.asList(2L, 1L, 4L)));
        waitFor("the saving overlay to go", () -> activity.findViewById(R.id.fragment_settings_loading_container).getVisibility() == View.GONE);

        ChannelListActivity channels = backToChannelList(activity);
        final ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channel list in the new order", () -> "[Two, One, Four]".equals(channelsOf(list)));
        // The main screen's first update clears and reloads the favourites; the guide is opened once that has settled
        waitForQuiet();
        waitFor("the channel list in the new order", () -> "[Two, One, Four]".equals(channelsOf(list)));

        // The tapped row 1 is channel One in the new order.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent guide = shadowOf(channels).getNextStartedActivity();
        ChannelProgramListActivity programmes = Robolectric.buildActivity(ChannelProgramListActivity.class, guide).setup().get();
        ViewPager pages = programmes.findViewById(R.id.pager);
        // The guide pages through the three favourites only, in their new order, and opens on the
        // tapped channel One at index 1 with Two before it and Four after.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("One", pages.getAdapter().getPageTitle(pages.getCurrentItem()));
        assertEquals("Two", pages.getAdapter().getPageTitle(0));
        assertEquals("Four", pages.getAdapter().getPageTitle(2));
    }

    @Test
    public void aFirstFavouriteListIsCreatedBySortingAloneAndAFailedSaveIsReported() {
        // ben starts with no favourite list.
        UserSettingActivity activity = openSettings("ben", "ben-pass");
        openPage(activity, R.string.usersetting_menu_favorites);
        final ListView choice = activity.findViewById(R.id.channelListView);
        waitFor("the channels to choose", () -> choice.getChildCount() == 4);
        // Channel Three shows as chosen even though ben has no list.
        assertTrue(((CheckBox) choice.getChildAt(2).findViewById(R.id.itemChannelLockedCheckBox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_usersetting_favorites_sort);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the order changes here; no checkbox is touched.
        drag((RecyclerView) activity.findViewById(R.id.recyclerView), 0, 1);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list created from sorting alone holds all four channels, with Two moved ahead of
        // One.
        waitFor("the new favourite list on the stand-in", () -> backend.favouriteListOrder("ben").equals(Arrays.asList(2L, 1L, 3L, 4L)));
        // The overlay is looked up once, and the same view is checked after the failed save below.
        View saving = activity.findViewById(R.id.fragment_settings_loading_container);
        waitFor("the saving overlay to go", () -> saving.getVisibility() == View.GONE);

        openPage(activity, R.string.usersetting_menu_favorites);
        final ListView again = activity.findViewById(R.id.channelListView);
        waitFor("the channels to choose", () -> again.getChildCount() == 4);
        // With the backend stopped, leaving the changed favourites page makes the save fail.
        backend.stop();
        again.getChildAt(0).findViewById(R.id.itemChannelLockedCheckBox).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the failure", () -> activity.getString(R.string.usersetting_favorites_saving_failed).equals(latestToastText()));
        // After the failure toast the overlay is hidden again.
        assertEquals(View.GONE, saving.getVisibility());
    }

    @Test
    public void withAnotherListSelectedEveryChannelStartsChosenAndAChoiceIsSavedOnce() throws Exception {
        UserSettingActivity activity = openSettings("ben", "ben-pass");
        // ben has chosen a list on another device, which names it with a capital F
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "/auth/rs/profiles/active/favoritelists").openConnection();
        // The POST goes straight to the backend with basic authentication for ben and stores a
        // selected list of channels 1, 2 and 3.
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ben:ben-pass".getBytes()));
        post.setDoOutput(true);
        post.getOutputStream().write("{\"name\": \"Favourites\", \"channelType\": \"TV\", \"selected\": true, \"sortOrder\": 0, \"favoriteListOrder\": [1, 2, 3]}".getBytes());
        assertEquals(200, post.getResponseCode());
        // Reloading the channels brings that list to the phone; channel 4 then counts as no
        // visible favourite.
        loadChannels(true);
        waitFor("the list on the phone", () -> !EpgController.getInstance(context()).getChannelByChannelId(4).isVisibleFavorite());

        openPage(activity, R.string.usersetting_menu_favorites);
        final ListView choice = activity.findViewById(R.id.channelListView);
        waitFor("the channels to choose", () -> choice.getChildCount() == 4);
        // Although the selected list leaves out channel 4, all four rows start checked.
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) choice.getChildAt(i).findViewById(R.id.itemChannelLockedCheckBox)).isChecked());
        }
        // Unchecking the fourth row, channel Four, is the only change.
        choice.getChildAt(3).findViewById(R.id.itemChannelLockedCheckBox).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved list has three entries and does not hold channel 4.
        waitFor("the favourites on the stand-in", () -> backend.favouriteListOrder("ben").size() == 3);
        assertFalse(backend.favouriteListOrder("ben").contains(4L));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onALargeScreenTheMenuAndTheChosenPageShowSideBySide() {
        UserSettingActivity activity = openSettings();
        View menu = activity.findViewById(R.id.fragment_settings_menu);
        View page = activity.findViewById(R.id.fragment_settings_container);
        // The menu ends at or before the left edge of the page.
        assertTrue(menu.getRight() <= page.getLeft());
        assertTrue(menu.findViewById(R.id.listView).isShown());
        // The general settings page is shown first, without a tap.
        assertTrue(page.findViewById(R.id.includeAutomaticLogin).isShown());

        openPage(activity, R.string.usersetting_menu_favorites);
        assertTrue(menu.findViewById(R.id.listView).isShown());
        assertTrue(page.findViewById(R.id.channelListView).isShown());
        // The favourites page takes the place of the general page in the same container.
        assertNull(page.findViewById(R.id.includeAutomaticLogin));

        // Another page from the sort page takes the place of both favourites pages
        shadowOf(activity).clickMenuItem(R.id.action_usersetting_favorites_sort);
        shadowOf(Looper.getMainLooper()).idle();
        openPage(activity, R.string.usersetting_menu_about);
        // The container holds one child, the about page, and not the favourites pages as well.
        assertEquals(1, ((ViewGroup) page).getChildCount());
        assertTrue(page.findViewById(R.id.fragmentAboutUsername).isShown());

        activity = recreated(settingsScreen, R.id.fragment_settings_container);
        // After the activity is recreated, the menu container still holds a single child, and one
        // Back finishes the activity.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_settings_menu)).getChildCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The channels of the channel list's rows, top to bottom. */
    private static String channelsOf(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The name comes from the Channel object tagged on each row's play button, and only
            // rows that are laid out are read.
            names.add(((Channel) list.getChildAt(i).findViewById(R.id.channelItemPlay).getTag(R.id.tag_channel)).getName());
        }
        return names.toString();
    }

    /** The names in the sort list, in its order. */
    private static String namesOf(RecyclerView recycler) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Every adapter position must have a laid-out holder, as
            // findViewHolderForAdapterPosition returns null otherwise.
            names.add(((TextView) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemFavoriteChannelSortName)).getText().toString());
        }
        return names.toString();
    }

    /** Drags a row by its handle onto the place of another row, as a finger does. */
    private static void drag(RecyclerView recycler, int from, int to) {
        View row = recycler.getChildAt(from);
        View handle = row.findViewById(R.id.itemFavoriteChannelSortHandle);
        // x and y are the centre of the handle in the list's coordinates, the row's offset plus
        // the handle's; for rows 100 high at tops 0 and 100 with the handle centred at 50, toY is
        // 50 + 100 - 0 + 25 = 175.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // A little past the other row's place, as a finger overshoots.
        float toY = y + recycler.getChildAt(to).getTop() - row.getTop() + row.getHeight() / 4f;
        long time = SystemClock.uptimeMillis();
        // The gesture is a down, ten moves and an up, with event times that advance as fast as the
        // idled clock, so the drag helper sees a steady finger.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each step moves a tenth of the way, so the tenth move lands on toY.
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, toY, 0));
        // A second of idle time lets the drop and its animation end before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
