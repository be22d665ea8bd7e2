package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractRecordings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The heartbeat and service-status loops that run while the channel list is resumed. */
public class MainScreenLoopsJobsTest extends AppTest {

    @Test
    public void heartbeatEventsReloadTheChannelsAndTheRecordings() {
        ChannelListActivity channels = openChannelList("anna", "anna-pass");
        final ListView list = channels.findViewById(R.id.channelListView);
        // Once the screen's own loads are done, the store loses channel Four and the recordings.
        waitForQuiet();
        context().getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, "channel_id=?", new String[] {"4"});
        context().getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, null, null);
        waitFor("the list without Four", () -> list.getChildCount() == 3);

        backend.queueEvent("anna", "ON_CHANNEL_DATA_CHANGED");
        backend.queueEvent("anna", "ON_RECORDING_CHANGED");
        // The next heartbeat is due within the 30 s interval the stand-in gives.
        waitFor("the reloaded channels and recordings", 1000, () -> list.getChildCount() == 4 && recordingCount() == 2);
    }

    @Test
    public void aChannelListLeftBeforeTheHeartbeatIntervalArrivesSendsNoHeartbeat() {
        ActivityController<ChannelListActivity> channels = Robolectric.buildActivity(ChannelListActivity.class, logIn("anna", "anna-pass")).create().start();
        // Resumed and paused at once: the interval is still on its way when the list stops its heartbeat.
        channels.get().onResume();
        channels.get().onPause();
        waitForQuiet();
        for (String request : backend.requests()) {
            assertFalse(request, request.endsWith("/heartbeat"));
        }
    }

    @Test
    public void aServiceStatusOtherThanOkShowsTheServiceDialog() {
        final ChannelListActivity channels = openChannelList("anna", "anna-pass");
        backend.setServiceStatus("maintenance");
        // A device hands its sticky connectivity broadcast to each new receiver; here the test sends it.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the service dialog", () -> channels.getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE") != null);
        DialogFragment dialog = (DialogFragment) channels.getFragmentManager().findFragmentByTag("TAG_OKKO_SERVICE");
        assertEquals(channels.getString(R.string.okko_service_alert_dialog_title), shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString());
    }

    private static int recordingCount() {
        Cursor cursor = context().getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
