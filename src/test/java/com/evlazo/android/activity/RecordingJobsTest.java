/*
 * Drives the recordings and scheduled-recordings screens: each test logs in, reaches a list
 * through the navigation drawer's menu and waits for the backend's rows to load, then either
 * enters edit mode and deletes a row or checks the row's date label. openFromDrawer reads the
 * Intent the drawer started and builds the target activity from it, so the screen gets the same
 * extras the app would pass. openEditMode waits for quiet before it picks the menu item and
 * returns the editor after one recreation. rowsAreDatedByTheDevicesDay changes the JVM-wide
 * default zone, so it restores the saved zone in a finally block.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.RecordingListActivity;
import com.evlazo.android.activity.nativeviews.RecordingListEditActivity;
import com.evlazo.android.activity.nativeviews.RecordingScheduledListActivity;
import com.evlazo.android.activity.nativeviews.RecordingScheduledListEditActivity;
import com.evlazo.android.fokusonlibrary.model.Recording;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The recordings and scheduled recordings lists, opened from the drawer, and their edit mode. */
public class RecordingJobsTest extends AppTest {

    @Test
    public void editModeDeletesTheChosenRecordingOnTheStandInToo() {
        // The one-argument helper logs in first, so the list starts from a fresh channel list.
        Activity recordings = openFromDrawer(R.id.navigation_npvr_recordings, RecordingListActivity.class);
        final ListView list = recordings.findViewById(R.id.recordingListView);
        // The account has exactly one finished recording, so a single row means the load is
        // complete.
        waitFor("the finished recording", () -> list.getChildCount() == 1);
        // The row's title only has to be one of the backend's programme titles, not a particular
        // one.
        assertTrue(title(list.getChildAt(0)).matches("Morning News|Talk Today|Weather|Documentary Hour"));

        Activity editor = openEditMode(recordings, RecordingListEditActivity.class);
        // The edit screen keeps the recordings item checked in its own drawer, so it still belongs
        // to the same section.
        assertTrue(((NavigationView) editor.findViewById(R.id.navigation)).getMenu().findItem(R.id.navigation_npvr_recordings).isChecked());
        final ListView editList = editor.findViewById(R.id.recordingListView);
        waitFor("the recording in edit mode", () -> editList.getChildCount() == 1);
        // The delete control sits on the row itself, not in a menu.
        editList.getChildAt(0).findViewById(R.id.recordingItemDelete).performClick();
        // The account starts with two recordings, one finished and one scheduled, so a count of
        // one plus an empty edit list shows that exactly this recording went, both on the server
        // and on screen.
        waitFor("the deletion", () -> backend.recordingCount("anna") == 1 && editList.getChildCount() == 0);
    }

    @Test
    public void editModeDeletesTheChosenScheduledRecordingOnTheStandInToo() {
        // Same flow as the previous test, reached through the scheduled item of the drawer.
        Activity scheduled = openFromDrawer(R.id.navigation_npvr_recordings_scheduled, RecordingScheduledListActivity.class);
        final ListView list = scheduled.findViewById(R.id.recordingScheduledListView);
        waitFor("the scheduled recording", () -> list.getChildCount() == 1);
        assertTrue(title(list.getChildAt(0)).matches("Feature Film|Short Films|Trailers"));

        Activity editor = openEditMode(scheduled, RecordingScheduledListEditActivity.class);
        final ListView editList = editor.findViewById(R.id.recordingScheduledListView);
        waitFor("the scheduled recording in edit mode", () -> editList.getChildCount() == 1);
        editList.getChildAt(0).findViewById(R.id.recordingScheduledItemDelete).performClick();
        // Here the finished recording is the one that remains, so the count again ends at one.
        waitFor("the deletion", () -> backend.recordingCount("anna") == 1 && editList.getChildCount() == 0);
    }

    @Test
    public void rowsAreDatedByTheDevicesDay() {
        // Kept so the finally block can put the JVM back as other tests expect it.
        TimeZone zone = TimeZone.getDefault();
        // A zone whose date is not UTC's at this hour
        TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(ZoneOffset.UTC).getHour() >= 12 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        // At 15:00 UTC, for instance, Kiritimati (UTC+14) already reads 05:00 the next day; at
        // 03:00 UTC, Etc/GMT+12 (UTC−12) reads 15:00 the day before, so a label computed in UTC
        // would disagree with the device's day.
        try {
            Activity recordings = openFromDrawer(R.id.navigation_npvr_recordings, RecordingListActivity.class);
            final ListView list = recordings.findViewById(R.id.recordingListView);
            waitFor("the finished recording", () -> list.getChildCount() == 1);
            assertDatedByTheDevicesDay(list.getChildAt(0));

            // The scheduled list is opened from the recordings screen's own drawer, without
            // logging in again.
            Activity scheduled = openFromDrawer(recordings, R.id.navigation_npvr_recordings_scheduled, RecordingScheduledListActivity.class);
            final ListView plans = scheduled.findViewById(R.id.recordingScheduledListView);
            waitFor("the scheduled recording", () -> plans.getChildCount() == 1);
            assertDatedByTheDevicesDay(plans.getChildAt(0));
        } finally {
            // Restored even when an assertion fails, as the default zone is shared by every test
            // in the JVM.
            TimeZone.setDefault(zone);
        }
    }

    /** Opens anna's channel list and, through its drawer, the screen of the given item. */
    private static Activity openFromDrawer(int item, Class<? extends Activity> screen) {
        // openChannelList comes from AppTest and yields the first screen after login, whose drawer
        // is used here.
        return openFromDrawer(openChannelList("anna", "anna-pass"), item, screen);
    }

    /** Picks the item in the screen's drawer and opens the screen it leads to. */
    private static Activity openFromDrawer(Activity from, int item, Class<? extends Activity> screen) {
        ((NavigationView) from.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        // The screen starts once the drawer has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The drawer records the screen it started; its class is checked and its Intent is reused,
        // so the new screen gets the app's own extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its lists begin loading
        // at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The row's date reads today, tomorrow or the date of its recording's start, all in the device's zone. */
    private static void assertDatedByTheDevicesDay(View row) {
        // The expected text is worked out from the Recording tagged on the row, so the check holds
        // whichever recording the backend returned.
        Date start = ((Recording) row.getTag(R.id.tag_recording)).getStartTime();
        // The day is computed in the current default zone, which the calling test has moved away
        // from UTC's date.
        LocalDate day = start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Today and tomorrow use the app's localized strings; any other day is shown as weekday
        // name, two-digit day, short month name and four-digit year in the default locale.
        String expected = day.equals(LocalDate.now()) ? context().getString(R.string.generic_today)
                : day.equals(LocalDate.now().plusDays(1)) ? context().getString(R.string.generic_tomorrow)
                : new SimpleDateFormat("EEEE, dd. MMM yyyy", Locale.getDefault()).format(start);
        assertEquals(expected, ((TextView) row.findViewById(R.id.recordingDate)).getText().toString());
    }

    /**
     * Picks the list's edit menu item, once the list's own reload is done, and opens the edit
     * screen, turned once as the device turns.
     */
    private static Activity openEditMode(Activity list, Class<? extends Activity> editor) {
        // A reload still running on the list could otherwise finish after the edit screen opens.
        waitForQuiet();
        // clickMenuItem returns false when no item with this id handled the click.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_recording_open_editmode));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // The editor is returned after one recreation, so the delete checks run against the
        // rebuilt screen.
        return recreated(Robolectric.buildActivity(editor, intent).setup(), R.id.content_frame);
    }

    private static String title(View row) {
        // Reads the row's title field, used to check which programme the recording belongs to.
        return ((TextView) row.findViewById(R.id.recordingTitle)).getText().toString();
    }
}
