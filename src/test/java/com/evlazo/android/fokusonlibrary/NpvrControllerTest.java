package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** NpvrController's jobs against the backend stand-in, called as ProgramActivity and the recording lists call them. */
public class NpvrControllerTest extends AppTest {

    private NetworkStatus scheduled;
    private RecordingScheduleState scheduleState;
    private NetworkStatus deleted;

    private NpvrController npvrController() {
        NpvrController npvrController = NpvrController.getInstance(context());
        npvrController.registerOnRecordingSchedulingListener(new NpvrController.OnRecordingsSchedulingListener() {
            @Override
            public void onRecordingDeleted(NetworkStatus networkStatus) {
                deleted = networkStatus;
            }

            @Override
            public void onRecordingScheduled(NetworkStatus networkStatus, RecordingScheduleState state, Channel channel, Program program) {
                scheduled = networkStatus;
                scheduleState = state;
            }
        });
        return npvrController;
    }

    /** Channel ids of the recordings a recording list shows, read through its cursor loader. */
    private static List<Long> channelIds(android.content.CursorLoader loader) {
        Cursor cursor = loader.loadInBackground();
        NpvrTransformer transformer = new NpvrTransformer();
        List<Long> channelIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            channelIds.add(transformer.cursorToRecording(cursor).getChannelId());
        }
        cursor.close();
        return channelIds;
    }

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

    /** Logs in, loads the channels and the programmes of channel 3, and returns its next programme that is recordable. */
    private static Program nextRecordableProgramme() {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        loadPrograms(3, false);
        for (Program program : storedPrograms(3)) {
            if (program.getStartTime().getTime() > System.currentTimeMillis() && program.isRecordable()) {
                return program;
            }
        }
        throw new AssertionError("no coming programme on channel 3");
    }

    /** Logs in, loads the channels and the account's recordings as ChannelListActivity does. */
    private static NpvrController loadRecordings(NpvrController npvrController) {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        npvrController.loadRecordings(playerVersion());
        waitFor("recordings", () -> storedRecordingCount() == 2);
        return npvrController;
    }

    private static Channel channel(long channelId) {
        return new ChannelService(context()).getChannelFromChannelId(channelId);
    }

    @Test
    public void loadedRecordingsAreStoredForTheRecordingLists() {
        NpvrController npvrController = loadRecordings(NpvrController.getInstance(context()));

        // anna has a finished recording on channel 1 and a coming one on channel 2.
        assertEquals("[1]", channelIds(npvrController.getActiveRecordingListCursorLoader()).toString());
        assertEquals("[2]", channelIds(npvrController.getScheduledRecordingListCursorLoader()).toString());
    }

    @Test
    public void aScheduledRecordingIsStoredAndMarksItsProgramme() {
        Program program = nextRecordableProgramme();
        NpvrController npvrController = npvrController();
        npvrController.scheduleRecording(playerVersion(), program, channel(3));
        waitFor("scheduled recording", () -> npvrController.getRecording(program) != null);

        assertEquals(NetworkStatus.SUCCESS, scheduled);
        assertEquals(3, backend.recordingCount("anna"));
        Recording recording = npvrController.getRecording(program);
        assertTrue(recording.getCustomerRecordingId() > 0);
        assertEquals(program.getStartTime(), recording.getStartTime());
        assertEquals("[3]", channelIds(npvrController.getScheduledRecordingListCursorLoader()).toString());
        assertTrue(new ProgramService(context()).getProgram(program.getId()).isRecording());
    }

    @Test
    public void aDeletedRecordingIsGoneFromServerAndStore() {
        NpvrController npvrController = loadRecordings(npvrController());
        loadPrograms(2, false);
        Recording coming = null;
        for (Recording recording : storedRecordings()) {
            if (recording.getChannelId() == 2) {
                coming = recording;
            }
        }
        Program program = new ProgramService(context()).getProgram("" + coming.getProgramId(), 2);
        assertTrue(program.isRecording());

        npvrController.deleteRecording(npvrController.getRecording(program), playerVersion(), false);
        waitFor("deleted recording", () -> deleted != null);

        assertEquals(NetworkStatus.SUCCESS, deleted);
        assertEquals(1, backend.recordingCount("anna"));
        assertNull(npvrController.getRecording(program));
        assertFalse(new ProgramService(context()).getProgram(program.getId()).isRecording());
    }

    @Test
    public void aRefusedScheduleTellsWhyAndStoresNothing() {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        loadPrograms(1, false);
        Program notRecordable = null;
        for (Program program : storedPrograms(1)) {
            if (!program.isRecordable()) {
                notRecordable = program;
            }
        }

        npvrController().scheduleRecording(playerVersion(), notRecordable, channel(1));
        waitFor("refused schedule", () -> scheduled != null);

        assertEquals(NetworkStatus.BAD_REQUEST_ERROR, scheduled);
        assertEquals(RecordingScheduleState.PROGRAM_NOT_RECORDABLE, scheduleState);
        assertEquals(2, backend.recordingCount("anna"));
        assertEquals(0, storedRecordingCount());
    }

    @Test
    public void aFailedDeleteFromTheListPutsTheRecordingBack() {
        NpvrController npvrController = loadRecordings(npvrController());
        backend.stop();

        npvrController.deleteRecording(storedRecordings().get(0), playerVersion(), true);
        assertEquals(1, storedRecordingCount());
        waitFor("failed delete", () -> deleted != null);

        assertNotEquals(NetworkStatus.SUCCESS, deleted);
        assertEquals(2, storedRecordingCount());
    }
}
