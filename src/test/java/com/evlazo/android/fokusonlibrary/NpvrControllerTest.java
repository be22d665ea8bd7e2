/*
 * Checks that deleting a recording while the backend is down removes it from the local store at
 * once and puts it back when the delete fails. A listener on the controller from getInstance
 * copies the delete result into a field. The test polls the stored recording count, which is read
 * through the same cursor and transformer path the app uses.
 */
package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** NpvrController's jobs against the backend stand-in, called as ProgramActivity and the recording lists call them. */
public class NpvrControllerTest extends AppTest {

    /**
     * Last status passed to onRecordingDeleted. It stays null until a delete finishes, and the
     * test waits on exactly that change.
     */
    private NetworkStatus deleted;

    /**
     * Registers a listener on the controller from getInstance. Only the delete callback records
     * anything; the scheduling callback is left empty.
     */
    private NpvrController npvrController() {
        NpvrController npvrController = NpvrController.getInstance(context());
        npvrController.registerOnRecordingSchedulingListener(new NpvrController.OnRecordingsSchedulingListener() {
            @Override
            public void onRecordingDeleted(NetworkStatus networkStatus) {
                deleted = networkStatus;
            }

            @Override
            public void onRecordingScheduled(NetworkStatus networkStatus, RecordingScheduleState state, Channel channel, Program program) {
            }
        });
        return npvrController;
    }

    /**
     * Reads every stored recording row through NpvrService's cursor and NpvrTransformer, closing
     * the cursor after the last row; the list keeps the cursor's order.
     */
    private static List<Recording> storedRecordings() {
        Cursor cursor = new NpvrService(context()).getAllRecordingsCursor();
        NpvrTransformer transformer = new NpvrTransformer();
        List<Recording> recordings = new ArrayList<>();
        while (cursor.moveToNext()) {
            recordings.add(transformer.cursorToRecording(cursor));
        }
        cursor.close();
        return recordings;
    }

    private static int storedRecordingCount() {
        return storedRecordings().size();
    }

    /** Logs in, loads the channels and the account's recordings as ChannelListActivity does. */
    private static NpvrController loadRecordings(NpvrController npvrController) {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        npvrController.loadRecordings(playerVersion());
        // The account is expected to hold exactly two recordings, and waitFor polls the store
        // until both are saved.
        waitFor("recordings", () -> storedRecordingCount() == 2);
        return npvrController;
    }

    @Test
    public void aFailedDeleteFromTheListPutsTheRecordingBack() {
        NpvrController npvrController = loadRecordings(npvrController());
        // With the backend stopped the delete request cannot succeed, so the failure path runs.
        backend.stop();

        npvrController.deleteRecording(storedRecordings().get(0), playerVersion(), true);
        // The local row goes before the network answer arrives: the count drops from 2 to 1 right
        // after the call.
        assertEquals(1, storedRecordingCount());
        waitFor("failed delete", () -> deleted != null);

        assertNotEquals(NetworkStatus.SUCCESS, deleted);
        // After the non-success callback the removed recording is stored again, so the count is
        // back to 2.
        assertEquals(2, storedRecordingCount());
    }
}
