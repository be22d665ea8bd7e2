/*
 * Exercises the channel list, a channel's programme guide and a programme's details with its
 * recording. openChannelList logs in, openGuide clicks the first channel and builds
 * ChannelProgramListActivity from the started Intent, programmeList reaches the ListView inside a
 * ViewPager page's fragment, and clickUpcomingProgramme picks a future, recordable programme that
 * enterPin then unlocks. Tests change server data through the backend and local data straight
 * through the content provider, to mimic refreshes and drops. waitForQuiet comes before clicks
 * whose outcome an earlier reload could overwrite.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.ChannelProgramListActivity;
import com.evlazo.android.activity.nativeviews.ProgramActivity;
import com.evlazo.android.activity.nativeviews.RecordingScheduledListActivity;
import com.evlazo.android.adapter.ChannelSectionPagerAdapter;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel list, a channel's programme guide and a programme's details with its recording. */
public class TvGuideJobsTest extends AppTest {

    @Test
    public void channelListShowsTheChannelsWithLogosAndLocksAndOpensAChannelsGuide() {
        ChannelListActivity channels = openChannelList("anna", "anna-pass");
        final ListView list = channels.findViewById(R.id.channelListView);
        String[] names = {"One", "Two", "Three", "Four"};
        for (int i = 0; i < names.length; i++) {
            // Each row's play button carries its Channel as a tag, which is how the row's data is
            // read.
            Channel channel = (Channel) list.getChildAt(i).findViewById(R.id.channelItemPlay).getTag(R.id.tag_channel);
            assertEquals(names[i], channel.getName());
            // In the list the logo is the 70x55 size; for "Two" that is
            // ".../res/logo-two_i70x55.png".
            assertEquals(backend.baseUrl() + "/res/logo-" + names[i].toLowerCase() + "_i70x55.png", channel.getIconImageUrl());
        }
        // Only Four is parentally locked, and its mark appears after the lock state loads, so it
        // is waited for.
        waitFor("the lock mark on Four", () -> list.getChildAt(3).findViewById(R.id.parentalLock).isShown());
        for (int i = 0; i < 3; i++) {
            assertFalse(list.getChildAt(i).findViewById(R.id.parentalLock).isShown());
        }
        NavigationView drawer = channels.findViewById(R.id.navigation);
        // This account has the recording subscription, so both recording items show in the drawer.
        assertTrue(drawer.getMenu().findItem(R.id.navigation_npvr_recordings).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.navigation_npvr_recordings_scheduled).isVisible());

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent guide = shadowOf(channels).getNextStartedActivity();
        assertEquals(ChannelProgramListActivity.class.getName(), guide.getComponent().getClassName());
        // The channel read back from the store carries the logo URL of the one built from the server's answer.
        Point display = new Point();
        ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(display);
        Channel channel = (Channel) guide.getSerializableExtra(ChannelProgramListActivity.BUNDLE_KEY_CHANNEL);
        // A display of 480 by 800, for instance, gives "logo-one_i480x800.png", unlike the list's
        // fixed 70x55.
        assertEquals(backend.baseUrl() + "/res/logo-one_i" + display.x + "x" + display.y + ".png", channel.getIconImageUrl());
    }

    @Test
    public void theDrawerHasNoRecordingItemsWithoutTheRecordingSubscription() {
        // This account lacks the recording subscription.
        NavigationView drawer = openChannelList("ben", "ben-pass").findViewById(R.id.navigation);
        assertFalse(drawer.getMenu().findItem(R.id.navigation_npvr_recordings).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.navigation_npvr_recordings_scheduled).isVisible());
    }

    @Test
    public void pullToRefreshReloadsTheChannels() throws Exception {
        ChannelListActivity channels = openChannelList("anna", "anna-pass");
        final ListView list = channels.findViewById(R.id.channelListView);
        // Removing channel 4 from the content provider alone leaves the list with three rows,
        // while the server still has four.
        context().getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, "channel_id=?", new String[] {"4"});
        waitFor("the list without Four", () -> list.getChildCount() == 3);

        // The pull turns the spinner on and calls the layout's listener.
        final SwipeRefreshLayout refresh = channels.findViewById(R.id.fragment_channellist_swipe_refresh_layout);
        // setRefreshing only turns the spinner on and does not call the listener, so the private
        // mListener field is read by reflection and called as a real pull would.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The reload fetches all four channels from the server again and turns the spinner off.
        waitFor("the reloaded channels", () -> list.getChildCount() == 4 && !refresh.isRefreshing());
    }

    @Test
    public void theGuideListsTheChannelsProgrammesByDayAndLoadsTheNextDayFromItsLastRow() {
        final ListView programmes = programmeList(openGuide().get(), 0);
        // Page 0 is the first channel; more than five laid-out rows means the first day has
        // loaded.
        waitFor("the programmes", 100, () -> programmes.getChildCount() > 5);
        List<String> rows = rowTexts(programmes);
        assertEquals(context().getString(R.string.generic_today), rows.get(0));
        // After the today header, rows are programmes as "title HH:MM", or the tomorrow header
        // when the first 24 hours cross midnight.
        for (String row : rows.subList(1, rows.size())) {
            assertTrue(row, row.matches("(Morning News|Talk Today|Weather|Documentary Hour) \\d\\d:\\d\\d")
                    || row.equals(context().getString(R.string.generic_tomorrow)));
        }

        // Count before pagination, so the next day's arrival shows as more than 20 extra rows.
        final int firstDay = programmes.getCount();
        // Scrolled to its end, the list shows the pagination row, which asks for the next 24 hours.
        programmes.setSelection(firstDay - 2);
        waitFor("the next day's programmes", 100, () -> programmes.getCount() > firstDay + 20);
        List<String> sections = new ArrayList<>();
        // Section titles are collected in adapter order from views the adapter builds, so rows not
        // on screen count too.
        for (int i = 1; i < programmes.getCount() - 1; i++) {
            TextView section = programmes.getAdapter().getView(i, null, programmes).findViewById(R.id.programSectionTitle);
            if (section != null) {
                sections.add(section.getText().toString());
            }
        }
        assertEquals(Arrays.asList(context().getString(R.string.generic_today), context().getString(R.string.generic_tomorrow)),
                sections.subList(0, 2));
    }

    @Test
    public void swipingShowsTheNextChannelsGuideWhoseProgrammeOpensItsDetails() {
        ChannelProgramListActivity guide = openGuide().get();
        final ViewPager pager = guide.findViewById(R.id.pager);
        final ListView programmes = programmeList(guide, 1);
        pager.beginFakeDrag();
        // Dragging left by 80% of the width is past halfway, so the pager settles on the next
        // page.
        pager.fakeDragBy(-0.8f * pager.getWidth());
        pager.endFakeDrag();
        // The pager settles as it is drawn, frame by frame; then the next channel's programmes fill its page.
        waitFor("the next channel's programmes", 20, () -> {
            // Each poll advances the settle animation one step, as drawing a frame would.
            pager.computeScroll();
            return pager.getCurrentItem() == 1 && programmes.getCount() > 20;
        });
        // Stays -1 until a laid-out row titled Feature Film is found; the first match is kept.
        int feature = -1;
        for (int i = 0; i < programmes.getChildCount(); i++) {
            TextView title = programmes.getChildAt(i).findViewById(R.id.programTitle);
            if (title != null) {
                // Every programme on the second channel's page must be one of its three titles.
                assertTrue(title.getText().toString(), title.getText().toString().matches("Feature Film|Short Films|Trailers"));
                if (feature == -1 && "Feature Film".contentEquals(title.getText())) {
                    feature = i;
                }
            }
        }

        // Child indices count from the first visible row, so they are turned into adapter
        // positions.
        int position = programmes.getFirstVisiblePosition() + feature;
        programmes.performItemClick(programmes.getChildAt(feature), position, programmes.getItemIdAtPosition(position));
        Intent details = shadowOf(guide).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Two", ((Channel) details.getSerializableExtra(ProgramActivity.BUNDLE_KEY_CHANNEL)).getName());
        assertEquals("Feature Film", ((Program) details.getSerializableExtra(ProgramActivity.BUNDLE_KEY_PROGRAM)).getTitle());
    }

    @Test
    public void aProgrammesRecordingIsScheduledAndCancelledFromItsDetails() {
        ActivityController<ProgramActivity> controller = openUpcomingProgramme();
        // The details are checked after one recreation, so they must survive it.
        ProgramActivity details = recreated(controller, R.id.content_frame);
        Program program = (Program) details.getIntent().getSerializableExtra(ProgramActivity.BUNDLE_KEY_PROGRAM);
        String title = program.getTitle();
        assertEquals(title, ((TextView) details.findViewById(R.id.programTitle)).getText().toString());
        // Time reads start and end, for example "20:15 – 21:45".
        assertTrue(((TextView) details.findViewById(R.id.programTime)).getText().toString().matches("\\d\\d:\\d\\d – \\d\\d:\\d\\d"));
        // The description is the title, a colon, one lower-case word and " on One.".
        assertTrue(((TextView) details.findViewById(R.id.programDescription)).getText().toString().matches(title + ": [a-z]+ on One\\."));

        final View schedule = details.findViewById(R.id.programScheduleNewRecording);
        final View cancel = details.findViewById(R.id.programDeleteScheduledRecording);
        // No reload from before the scheduling may land after it.
        waitForQuiet();
        schedule.performClick();
        final NpvrController npvr = NpvrController.getInstance(details);
        // The account goes from two recordings to three, the cancel button shows and
        // NpvrController knows the programme's recording.
        waitFor("the scheduled recording", () -> backend.recordingCount("anna") == 3 && cancel.isShown() && npvr.getRecording(program) != null);
        assertFalse(schedule.isShown());
        // The recording keeps the programme's text in the store.
        assertEquals(((TextView) details.findViewById(R.id.programDescription)).getText().toString(), npvr.getRecording(program).getLongText());

        // The details screen is paused while the scheduled list is open, as when the user moves
        // between screens.
        controller.pause();
        ActivityController<RecordingScheduledListActivity> scheduled = Robolectric.buildActivity(RecordingScheduledListActivity.class).setup();
        final ListView list = scheduled.get().findViewById(R.id.recordingScheduledListView);
        // Two rows: the recording just scheduled and the account's existing scheduled one.
        waitFor("the scheduled list", () -> list.getChildCount() == 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.recordingTitle)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains(title));
        scheduled.pause().stop();

        // The list's reload is done before the cancel, so no answer from before it lands after it.
        waitForQuiet();
        controller.resume();
        cancel.performClick();
        // Cancelling brings the count back to two and shows the schedule button again.
        waitFor("the cancelled recording", () -> backend.recordingCount("anna") == 2 && schedule.isShown() && npvr.getRecording(program) == null);
        assertFalse(cancel.isShown());
    }

    @Test
    public void aProgrammeTheStandInWillNotRecordShowsItsToast() {
        ProgramActivity details = openUpcomingProgramme().get();
        Program program = (Program) details.getIntent().getSerializableExtra(ProgramActivity.BUNDLE_KEY_PROGRAM);
        // The backend now refuses to record this programme on channel 1.
        backend.setRecordable(1, program.getTitle(), false);

        details.findViewById(R.id.programScheduleNewRecording).performClick();
        waitFor("the toast", () -> latestToastText() != null);
        assertEquals(context().getString(R.string.fragment_schedule_toast_program_not_recordable), latestToastText());
        assertTrue(details.findViewById(R.id.programScheduleNewRecording).isShown());
        // The refusal leaves the account's count at two.
        assertEquals(2, backend.recordingCount("anna"));
    }

    @Test
    public void aGuidePageWhoseChannelIsDroppedStillAsksForThePinAndKeepsRunning() {
        ActivityController<ChannelProgramListActivity> controller = openGuide();
        ChannelProgramListActivity guide = controller.get();
        final ListView programmes = programmeList(guide, 0);
        waitFor("the programmes", 100, () -> programmes.getChildCount() > 5);
        // A refresh of the channels has dropped the page's channel.
        context().getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, "channel_id=?", new String[] {"1"});

        clickUpcomingProgramme(programmes);
        enterPin(guide, "anna-pass");
        Intent details = shadowOf(guide).getNextStartedActivity();
        // The details still name channel One, taken from the page's own data rather than from the
        // store.
        assertEquals("One", ((Channel) details.getSerializableExtra(ProgramActivity.BUNDLE_KEY_CHANNEL)).getName());
        // Back from the details; its programmes go too, and the next page's choice checks the locks again.
        controller.pause().resume();
        context().getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, "channel_id=?", new String[] {"1"});
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(1);
        waitForQuiet();
        // The guide must still be running after the pending work has finished.
        assertFalse(guide.isFinishing());
    }

    /** Opens the channel list and, from its first row, the first channel's guide. */
    private static ActivityController<ChannelProgramListActivity> openGuide() {
        ChannelListActivity channels = openChannelList("anna", "anna-pass");
        ListView list = channels.findViewById(R.id.channelListView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The guide is built from the Intent the channel list started, so it gets the chosen
        // channel as an extra.
        return Robolectric.buildActivity(ChannelProgramListActivity.class, shadowOf(channels).getNextStartedActivity()).setup();
    }

    /**
     * Opens the first channel's guide and, after the parental PIN that its unrated programmes ask
     * of anna, the details of its first upcoming programme that can be recorded.
     */
    private static ActivityController<ProgramActivity> openUpcomingProgramme() {
        ChannelProgramListActivity guide = openGuide().get();
        final ListView programmes = programmeList(guide, 0);
        // More than five laid-out rows means the first day's programmes are there to choose from.
        waitFor("the programmes", 100, () -> programmes.getChildCount() > 5);
        clickUpcomingProgramme(programmes);
        enterPin(guide, "anna-pass");
        Intent details = shadowOf(guide).getNextStartedActivity();
        return Robolectric.buildActivity(ProgramActivity.class, details).setup();
    }

    /** Clicks the first channel's first upcoming programme that can be recorded. */
    private static void clickUpcomingProgramme(ListView programmes) {
        // Stays -1 until a row is chosen.
        int row = -1;
        // True while no programme row has been seen; the first titled row is the one running now
        // and is never chosen.
        boolean current = true;
        for (int i = 0; i < programmes.getChildCount() && row == -1; i++) {
            TextView title = programmes.getChildAt(i).findViewById(R.id.programTitle);
            // Rows without a title and Weather rows are passed over. With rows [section, Morning
            // News, Weather, Talk Today]: row 1 is current and skipped, row 2 is Weather, row 3 is
            // chosen.
            if (title != null && !current && !"Weather".contentEquals(title.getText())) {
                row = i;
            }
            // Becomes false after the first titled row and stays false from then on.
            current &= title == null;
        }
        int position = programmes.getFirstVisiblePosition() + row;
        programmes.performItemClick(programmes.getChildAt(row), position, programmes.getItemIdAtPosition(position));
        // Runs the click's posted work, so the PIN dialog is up for enterPin.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView programmeList(ChannelProgramListActivity guide, int page) {
        // The pager's adapter keeps one fragment per channel; the channel at the page index
        // selects it.
        ChannelSectionPagerAdapter pages = (ChannelSectionPagerAdapter) ((ViewPager) guide.findViewById(R.id.pager)).getAdapter();
        // The fragment's view must already exist, so this is called once the guide is set up.
        return pages.getFragment(pages.getChannelsArray()[page]).getView().findViewById(R.id.programListView);
    }

    /** The shown rows below the logo header: a day section's title, or a programme's title and start. */
    private static List<String> rowTexts(ListView programmes) {
        // Rows with neither a section title nor a programme title, such as the header and the
        // pagination row, add nothing.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < programmes.getChildCount(); i++) {
            View row = programmes.getChildAt(i);
            TextView section = row.findViewById(R.id.programSectionTitle);
            TextView title = row.findViewById(R.id.programTitle);
            if (section != null) {
                texts.add(section.getText().toString());
            } else if (title != null) {
                texts.add(title.getText() + " " + ((TextView) row.findViewById(R.id.programTime)).getText());
            }
        }
        return texts;
    }

}
