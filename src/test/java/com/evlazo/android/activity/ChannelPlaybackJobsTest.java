/*
 * Robolectric tests for live channel playback, built on PlayerTest. A test opens the channel list
 * for the account, waits until it shows the programme on air and the locked channel, and presses
 * play on the first channel. It answers the parental PIN and builds PlayerChannelActivity from the
 * started intent; playback only starts once createPlayerSurface runs. The tests then check the
 * stream URL, the lease requests the backend received, PIN handling on a swipe, the subtitle
 * picker, the limit on concurrent streams, the operator's service warning and the statistics sent
 * in a batch or kept locally. Time moves by advancing the main looper, and results that arrive
 * over the network are awaited with waitFor.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.PlayerChannelActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.api.PlayerChannelController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.evlazo.android.fragment.PlayerChannelFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelPlaybackJobsTest extends PlayerTest {

    @Test
    public void watchingAChannelFromTheListPlaysItsStreamKeepsItsLeaseAndEndsInTheLicenceFailure() {
        ActivityController<PlayerChannelActivity> controller = playTheFirstChannelOfTheList();
        PlayerChannelActivity activity = controller.get();
        ViewPager pages = activity.findViewById(R.id.player_channel_pager);
        // The pager holds four pages, one for each channel in the list, and starts on the first.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        // A tap shows the overlay: the favourite channels as pages, the playing one in front.
        activity.findViewById(R.id.activity_player_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pages.getVisibility());
        // The page in front is channel 1, the one whose play button was pressed.
        assertEquals(1, channelOf(shownPage(activity)));
        // The stream is requested only after the player surface exists, so the URL is awaited
        // after this call.
        createPlayerSurface(activity);

        waitFor("the channel's stream", () -> streamUrl() != null);
        // The stream URL uses the backend's port and lists the subtitles as a query, the same two
        // languages the subtitle picker offers in a later test.
        assertEquals("http://localhost:" + backend.port() + "/streams/1/live.m3u8?subtitles=en,de", streamUrl());

        // No licence is present, so the player fails: the toast starts with the internal error
        // text and names the SDK's licence event, and the stream URL is cleared.
        waitFor("the licence failure", 100, () -> latestToastText() != null);
        assertTrue(latestToastText(), latestToastText().startsWith(activity.getString(R.string.mediaplayer_internal_error)));
        assertTrue(latestToastText(), latestToastText().contains("VO_OSMP_CB_LICENSE_FAIL"));
        assertNull(streamUrl());

        // The stand-in's lease lasts 30 s: the heartbeat renews it halfway.
        assertFalse(backendReceived("PUT", "channels/1/playing"));
        // Fifteen seconds of looper time reaches the halfway point of the lease; the renewal PUT
        // goes out over the network, so waitFor keeps checking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the lease heartbeat", () -> backendReceived("PUT", "channels/1/playing"));

        // A screen that fetches the controller again leaves the pending heartbeat where the release finds it.
        PlayerChannelController.getInstance(activity);
        // Pausing the player releases the lease with a DELETE and finishes the activity.
        controller.pause();
        waitFor("the lease release", () -> backendReceived("DELETE", "channels/1/playing"));
        assertTrue(activity.isFinishing());
        // The request count marks the release, so the check below only looks at requests made
        // after it.
        int released = backend.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForQuiet();
        // Thirty more seconds pass with no PUT after the mark, so a released lease is not renewed.
        assertFalse(backendReceived(released, "PUT", "channels/1/playing"));
    }

    @Test
    public void swipingToALockedChannelAsksForThePinAndSwitchesToIt() throws Exception {
        PlayerChannelActivity activity = playTheFirstChannelOfTheList().get();
        ViewPager pages = activity.findViewById(R.id.player_channel_pager);
        createPlayerSurface(activity);
        // The first channel's start must fail before the swipe, so the switch begins from a
        // settled player.
        waitFor("the licence failure", 100, () -> latestToastText() != null);

        // A swipe comes later than the player's 50 ms gate between two channel starts.
        Thread.sleep(60);
        // Page 3 is the fourth channel, which is locked; moving to it releases the first channel's
        // lease before the PIN is asked.
        pages.setCurrentItem(3);
        waitFor("the first channel's lease release", () -> backendReceived("DELETE", "channels/1/playing"));
        // A wrong PIN keeps the locked channel from starting, so no play request reaches the
        // backend.
        enterPin(activity, "wrong");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backendReceived("GET", "channels/4/play"));
        // The account password unlocks the channel; its stream URL has no subtitle query, unlike
        // channel 1's.
        enterPin(activity, "anna-pass");
        waitFor("the locked channel's stream", () -> streamUrl() != null);
        assertEquals("http://localhost:" + backend.port() + "/streams/4/live.m3u8", streamUrl());
        activity.findViewById(R.id.activity_player_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerChannelFragment page = shownPage(activity);
        assertEquals(4, channelOf(page));
        // Once the channel is unlocked, its page hides the parental lock overlay.
        assertEquals(View.GONE, page.getView().findViewById(R.id.playerParentallockcontainer).getVisibility());
    }

    @Test
    public void theSubtitlePickerOffersTheStreamsSubtitlesAndSetsTheChoice() {
        PlayerChannelActivity activity = playTheFirstChannelOfTheList().get();
        createPlayerSurface(activity);
        waitFor("the channel's stream", () -> streamUrl() != null);
        // The player is told that the source has opened, as the SDK would report it, before the
        // picker is opened.
        fireSdkEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);

        Spinner choices = pickSubtitles(activity);
        // Three choices: "none" first, then the two languages from the stream's subtitle query, in
        // order.
        assertEquals(3, choices.getCount());
        assertEquals(activity.getString(R.string.mediaplayer_subtitles_none), choices.getItemAtPosition(0));
        assertEquals("en", choices.getItemAtPosition(1));
        assertEquals("de", choices.getItemAtPosition(2));
        choices.setSelection(2);
        pressOk(activity);
        // Position 2 ("de") becomes subtitle index 1: the picker's positions are one ahead because
        // "none" comes first.
        assertEquals(1, sdkPlayer().getPlayingAsset().getSubtitleIndex());

        pickSubtitles(activity).setSelection(0);
        pressOk(activity);
        // Choosing "none" sets the subtitle index to -1.
        assertEquals(-1, sdkPlayer().getPlayingAsset().getSubtitleIndex());
    }

    @Test
    public void aChannelBeyondTheAccountsConcurrentStreamsShowsTheLeaseLimitMessage() throws Exception {
        PlayerChannelActivity activity = playTheFirstChannelOfTheList().get();
        // Two other devices of the same account start channels 2 and 3 before this screen's
        // surface exists, so this start goes over the account's limit.
        watchOnAnotherDevice("anna", "anna-pass", "channels/2/play", "tablet");
        watchOnAnotherDevice("anna", "anna-pass", "channels/3/play", "phone");
        createPlayerSurface(activity);

        waitFor("the error dialog", () -> activity.getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE") != null);
        // The expected message is the format string filled in with the number 2.
        assertEquals(activity.getString(R.string.mediaplayer_max_playback_leases_exceeded_concurrent, 2),
                dialogMessage(activity.getFragmentManager(), "TAG_OKKO_SERVICE"));
        assertNull(streamUrl());
    }

    @Test
    public void theOperatorsServiceWarningKeepsTheChannelFromPlaying() {
        PlayerChannelActivity activity = playTheFirstChannelOfTheList().get();
        // The backend reports maintenance, and the connectivity broadcast makes the screen check
        // again and show the warning dialog.
        backend.setServiceStatus("maintenance");
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor("the service warning", () -> activity.getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE") != null);
        assertEquals(activity.getString(R.string.okko_service_alert_dialog_text),
                dialogMessage(activity.getFragmentManager(), "TAG_OKKO_SERVICE"));
        // With the warning in place, creating the surface shows the warning as a toast, and no
        // play request or stream follows.
        createPlayerSurface(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.okko_service_alert_dialog_text), latestToastText());
        assertFalse(backendReceived("GET", "channels/1/play"));
        assertNull(streamUrl());
    }

    @Test
    public void watchingAChannelSendsItsLiveUsageWithTheLoginInTheNextStatisticsBatch() {
        // The automatic-login start is used, and the player is opened from its channel list.
        ActivityController<ChannelListActivity> channels = startAgainSignedIn();
        ActivityController<PlayerChannelActivity> player = playTheFirstChannelOf(channels.get());
        createPlayerSurface(player.get());
        waitFor("the channel's stream", () -> streamUrl() != null);
        // Eleven seconds of looper time make the view's length, which appears below as a duration
        // of 11000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        player.pause();
        // The player stops, then the channel list is paused and resumed, as when the user returns
        // to it.
        channels.pause().resume();
        // A subscription without an operator reference is stored with an empty one, after anna's.
        waitForQuiet();
        Product withoutReference = new Product();
        withoutReference.setOperatorRef("");
        // The product with an empty reference is stored, yet the batch's group references still
        // read "[npvr-20h]", so empty references are left out.
        new ProductService(context()).insertProduct(withoutReference);

        // Five minutes of looper time let the batch become due, and waitFor then waits for its
        // upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor("the statistics batch", () -> !backend.statistics().isEmpty());
        JsonObject batch = backend.statistics().get(0);
        assertEquals("C-1001", batch.getAsJsonObject("masterData").get("cusRef").getAsString());
        assertEquals("[npvr-20h]", batch.getAsJsonObject("masterData").get("cusGroupRefs").getAsString());
        JsonArray events = batch.getAsJsonArray("events");
        // The batch carries two events, the login and then the live usage, with the name and
        // reference of channel 1.
        assertEquals(2, events.size());
        assertEquals("AndroidLogin", events.get(0).getAsJsonObject().get("type").getAsString());
        JsonObject liveUsage = events.get(1).getAsJsonObject();
        assertEquals("LiveUsage", liveUsage.get("type").getAsString());
        assertEquals(11000, liveUsage.get("duration").getAsLong());
        assertEquals("One", liveUsage.get("name").getAsString());
        assertEquals("ch-one", liveUsage.get("ref").getAsString());
        // Events that were sent are removed from local storage.
        assertTrue(storedStatisticTypes().isEmpty());
    }

    @Test
    public void aViewOfTheMinimumDurationIsNotRecorded() {
        PlayerChannelActivity activity = playTheFirstChannelOf(startAgainSignedIn().get()).get();
        createPlayerSurface(activity);
        waitFor("the channel's stream", () -> streamUrl() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // onPause is called directly; after a 10 s view only the login event is stored, so a view
        // of that length is not recorded.
        activity.onPause();
        assertEquals(Collections.singletonList("AndroidLogin"), storedStatisticTypes());
    }

    /**
     * Logs anna in, then starts the app again, which signs her in without the form, and opens the
     * channel list it leads to.
     */
    private ActivityController<ChannelListActivity> startAgainSignedIn() {
        openChannelList("anna", "anna-pass");
        ActivityController<StartupActivity> start = Robolectric.buildActivity(StartupActivity.class).setup();
        waitFor("the automatic login", 100, start.get()::isFinishing);
        // The startup activity is taken down after it has recorded its started intent, which the
        // channel list is then built from.
        start.pause().stop().destroy();
        return Robolectric.buildActivity(ChannelListActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup();
    }

    private static List<String> storedStatisticTypes() {
        List<String> types = new ArrayList<>();
        // Reads at most 10 stored events, enough for the cases these tests store.
        for (StatisticEvent event : new StatisticsService(context()).getStatisticEvents(context(), 10)) {
            types.add(event.getType());
        }
        return types;
    }

    private ActivityController<PlayerChannelActivity> playTheFirstChannelOfTheList() {
        return playTheFirstChannelOf(openChannelList("anna", "anna-pass"));
    }

    /**
     * Presses play on the first channel of anna's list once the list shows what is on air; her
     * programmes without an age rating are behind the parental PIN (the account password), as is
     * channel 4, which she has locked.
     */
    private ActivityController<PlayerChannelActivity> playTheFirstChannelOf(ChannelListActivity channels) {
        final ListView list = channels.findViewById(R.id.channelListView);
        // getView(i, null, list) builds each row anew from the adapter, so the checks read the
        // adapter's current data and not rows already on screen.
        waitFor("the programme on air and the locked channel", () -> list.getAdapter().getCount() == 4
                && list.getAdapter().getView(0, null, list).findViewById(R.id.programNowTitle).getVisibility() == View.VISIBLE
                && list.getAdapter().getView(3, null, list).findViewById(R.id.parentalLock).getVisibility() == View.VISIBLE);
        // The click goes to the play button of a row view built fresh for position 0, whose
        // listener comes from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.channelItemPlay).performClick();
        // The PIN dialog must be answered before the player intent is started.
        enterPin(channels, "anna-pass");
        Intent play = nextScreen(channels);
        assertEquals(1, ((Channel) play.getSerializableExtra(PlayerChannelActivity.BUNDLE_KEY_CHANNEL)).getChannelId());
        return Robolectric.buildActivity(PlayerChannelActivity.class, play).setup();
    }

    private static PlayerChannelFragment shownPage(PlayerChannelActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // A ViewPager adapter marks its current page with the user-visible hint, so the
            // matching fragment is the page in front.
            if (fragment instanceof PlayerChannelFragment && fragment.getUserVisibleHint()) {
                return (PlayerChannelFragment) fragment;
            }
        }
        throw new AssertionError("no channel page is shown");
    }

    private static long channelOf(PlayerChannelFragment page) {
        return ((Channel) page.getArguments().getSerializable(PlayerChannelFragment.BUNDLE_KEY_CHANNEL)).getChannelId();
    }

    private static Spinner pickSubtitles(PlayerChannelActivity activity) {
        // onOptionsItemSelected is called directly with a RoboMenuItem instead of opening the
        // menu; idling runs the dialog fragment's transaction.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_player_subtitle));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_DIALOG_SUBTITLES");
        return picker.getDialog().findViewById(R.id.assetPlayerPickerSubtitlesSpinner);
    }

    private static void pressOk(PlayerChannelActivity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_FRAGMENT_DIALOG_SUBTITLES");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
