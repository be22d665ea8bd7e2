/*
 * Plays the account's finished recording in PlayerRecordingActivity and checks the stream request,
 * the error paths, the server lease and the overlay controls. openThePlayerOfTheFinishedRecording
 * walks from login through the drawer to the recordings list, unlocks the parental lock with the
 * account password and builds the player from the Intent the list starts, keeping its Recording in
 * mRecording. Each test then creates the player surface and watches the outcome through the stream
 * URL, toasts, the dialog tagged TAG_OKKO_SERVICE and the requests the backend has received. Timed
 * behaviour such as the lease heartbeat is driven by advancing the main looper's clock, and SDK
 * callbacks are fired by hand.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.PlayerRecordingActivity;
import com.evlazo.android.activity.nativeviews.RecordingListActivity;
import com.evlazo.android.fokusonlibrary.api.PlayerRecordingController;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class RecordingPlaybackJobsTest extends PlayerTest {

    /**
     * Set from the play Intent by openThePlayerOfTheFinishedRecording, so it is null until that
     * helper has run.
     */
    private Recording mRecording;

    @Test
    public void watchingARecordingPlaysItsStreamKeepsItsLeaseAndEndsInTheLicenceFailure() {
        ActivityController<PlayerRecordingActivity> controller = openThePlayerOfTheFinishedRecording();
        // The stream is only asked for once the player has a surface, so this call comes after the
        // activity is set up.
        createPlayerSurface(controller.get());

        waitFor("the recording's stream", () -> streamUrl() != null);
        // The URL carries the backend's port, the recording id and its duration in seconds; a
        // recording of 3600 seconds ends in "?duration=3600".
        assertEquals("http://localhost:" + backend.port() + "/streams/rec/" + mRecording.getRecordingId() + ".m3u8?duration="
                + mRecording.getDurationSeconds(), streamUrl());

        // The project has no player licence: the SDK says so, the player stops and the screen tells.
        waitFor("the licence failure", 100, () -> latestToastText() != null);
        // The toast starts with the generic internal-error text and then carries the SDK's event
        // name, checked on the next line.
        assertTrue(latestToastText(), latestToastText().startsWith(controller.get().getString(R.string.mediaplayer_internal_error)));
        assertTrue(latestToastText(), latestToastText().contains("VO_OSMP_CB_LICENSE_FAIL"));
        // After the failure the player holds no stream URL any more.
        assertNull(streamUrl());

        // The same path is used for the lease renewal (PUT) and the release (DELETE).
        String playing = "recordings/" + mRecording.getRecordingId() + "/playing";
        // The stand-in's lease lasts 30 s: the heartbeat renews it halfway.
        assertFalse(backendReceived("PUT", playing));
        // Advancing the clock by 15 seconds, half of the 30-second lease, brings the first renewal
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the lease heartbeat", () -> backendReceived("PUT", playing));

        // A screen that fetches the controller again leaves the pending heartbeat where the release finds it.
        PlayerRecordingController.getInstance(controller.get());
        // Pausing releases the lease and finishes the screen, checked on the next two lines.
        controller.pause();
        waitFor("the lease release", () -> backendReceived("DELETE", playing));
        assertTrue(controller.get().isFinishing());
        // Requests from here on are the ones sent after the release; the later check starts
        // counting at this index.
        int released = backend.requests().size();
        // A full lease period would have triggered at least one more renewal if a heartbeat had
        // still been pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitForQuiet();
        assertFalse(backendReceived(released, "PUT", playing));

        // The finished player hears nothing more of the operator's service status
        backend.setServiceStatus("maintenance");
        // With the status now set to maintenance, a connectivity broadcast gives any listener
        // still registered a chance to react by showing the service dialog.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForQuiet();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE"));
    }

    @Test
    public void aRecordingBeyondTheAccountsConcurrentStreamsShowsTheTooManyStreamsMessage() throws Exception {
        ActivityController<PlayerRecordingActivity> controller = openThePlayerOfTheFinishedRecording();
        // Two other devices already stream channels on the same account, so the recording is one
        // stream too many.
        watchOnAnotherDevice("anna", "anna-pass", "channels/2/play", "tablet");
        watchOnAnotherDevice("anna", "anna-pass", "channels/3/play", "phone");
        createPlayerSurface(controller.get());

        // The error arrives as a dialog fragment, found by its tag once the request has been
        // answered.
        waitFor("the error dialog", () -> controller.get().getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE") != null);
        assertEquals(controller.get().getString(R.string.mediaplayer_too_many_concurrent_recording_streams_error),
                dialogMessage(controller.get().getFragmentManager(), "TAG_OKKO_SERVICE"));
        // No stream is opened when the server refuses the playback.
        assertNull(streamUrl());
    }

    @Test
    public void theOverlaysPlayPauseAndSeekBarActOnThePlayer() {
        PlayerRecordingActivity activity = openThePlayerOfTheFinishedRecording().get();
        // The player fragment is looked up by its tag to read its state directly.
        FoMediaPlayer player = (FoMediaPlayer) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER");
        ImageButton playPause = activity.findViewById(R.id.activity_player_recording_pauseplay_button);
        SeekBar seekBar = activity.findViewById(R.id.activity_player_recording_time_seekbar);
        createPlayerSurface(activity);
        waitFor("the recording's stream", () -> streamUrl() != null);

        // The SDK's part while the stream opens: it has opened, and (after start) renders.
        fireSdkEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);
        // Runs the work the event posted to the main thread, after which the player plays and the
        // controls are enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(playPause.isEnabled());
        assertTrue(seekBar.isEnabled());

        // A tap on the player area brings up the overlay with the seek controls.
        activity.findViewById(R.id.activity_player_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_player_recording_seek_container).getVisibility());

        // Each press toggles play and pause and swaps the icon to the action the next press would
        // take.
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_action_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_action_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // The drag is replayed through the bar's own listener: start tracking, move, stop
        // tracking.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(90);
        seeking.onStopTrackingTouch(seekBar);
        // Progress 90 gives a player position of 90000, a factor of 1000 from bar units to player
        // position.
        assertEquals(90000, player.getPosition());

        // At the end of the recording the player goes back to its start and the button to play.
        fireSdkEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
        // The completion event stops playback, rewinds to 0 and shows the play icon again.
        assertFalse(player.isPlaying());
        assertEquals(0, player.getPosition());
        assertEquals(R.drawable.ic_action_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    /**
     * Logs anna in, opens the recordings from the drawer and presses play on the finished
     * recording; unrated recordings are behind the parental PIN (the account password).
     */
    private ActivityController<PlayerRecordingActivity> openThePlayerOfTheFinishedRecording() {
        // Login as the account with recordings; the channel list is the start of the walk.
        ChannelListActivity channels = openChannelList("anna", "anna-pass");
        ((NavigationView) channels.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_npvr_recordings, 0);
        // nextScreen supplies the Intent the drawer started, so the recordings list gets its real
        // extras.
        RecordingListActivity recordings = Robolectric.buildActivity(RecordingListActivity.class, nextScreen(channels)).setup().get();
        final ListView list = recordings.findViewById(R.id.recordingListView);
        // A row view is built straight from the adapter each poll, so the check does not depend on
        // the list having laid out its children.
        waitFor("the finished recording behind its lock", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.recordingParentalLocked).getVisibility() == View.VISIBLE);

        // Play on a locked recording asks for the PIN first; the account password unlocks it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.recordingItemPlay).performClick();
        enterPin(recordings, "anna-pass");
        Intent play = nextScreen(recordings);
        // The Recording is taken from the player's Intent, so later checks use the exact id and
        // duration the player was given.
        mRecording = (Recording) play.getSerializableExtra(PlayerRecordingActivity.BUNDLE_KEY_RECORDING);
        // The controller is returned rather than the activity so tests can drive its lifecycle, as
        // the lease test does with pause.
        return Robolectric.buildActivity(PlayerRecordingActivity.class, play).setup();
    }
}
