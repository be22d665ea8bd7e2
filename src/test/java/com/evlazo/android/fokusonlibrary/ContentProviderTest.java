/*
 * Checks the app's content provider through the channel, programme and recording services. Rows
 * written by the insert methods are read back through the services' cursors and getters, with the
 * order, filtering and joins those queries apply. The channel and program builders fill just the
 * fields these reads use.
 */
package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingType;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The content provider, registered by the manifest, as the services store and read through it. */
public class ContentProviderTest extends AppTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * The station id is derived as 100 plus the channel id, so channel 3 gets 103, as the first
     * test checks.
     */
    static Channel channel(long channelId, String name, int sortOrder) {
        Channel channel = new Channel();
        channel.setChannelId(channelId);
        channel.setName(name);
        channel.setEpgStationId(100 + channelId);
        channel.setIconImageRef("logo-" + channelId);
        channel.setSortOrderChannel(sortOrder);
        return channel;
    }

    /**
     * Programmes are looked up by station id together with channel id, as getProgram shows.
     */
    static Program program(long channelId, String stationId, long start, long end, String title) {
        Program program = new Program();
        program.setChannelId(channelId);
        program.setStationId(stationId);
        program.setStartTime(new Date(start));
        program.setEndTime(new Date(end));
        program.setTitle(title);
        program.setRecordable(true);
        return program;
    }

    @Test
    public void channelsAreStoredAndReturnedInTheirSortOrder() {
        ChannelService channelService = new ChannelService(context());
        channelService.insertChannel(channel(7, "Seven", 1));
        // Inserted out of order, so the cursor's order can only come from the sort order: Three
        // (0) before Seven (1).
        channelService.insertChannel(channel(3, "Three", 0));

        Cursor cursor = channelService.getChannelListCursor();
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        assertEquals("[Three, Seven]", names.toString());
        assertEquals(7, channelService.getChannelFromChannelId(7).getChannelId());
        assertEquals(103, channelService.getChannelFromChannelId(3).getEpgStationId());
    }

    @Test
    public void programmesComeBackWithADividerBeforeEachDay() {
        ProgramService programService = new ProgramService(context());
        // The real clock is used because a programme that has already ended is not stored.
        long now = System.currentTimeMillis();
        programService.insertProgram(program(1, "11", now, now + HOUR, "Today"));
        // Twenty-five hours on, the second programme falls on another day and so gets its own
        // divider.
        programService.insertProgram(program(1, "12", now + 25 * HOUR, now + 26 * HOUR, "Tomorrow"));
        programService.insertProgram(program(2, "21", now, now + HOUR, "Other channel"));
        // A programme that has ended is not stored.
        programService.insertProgram(program(1, "10", now - 2 * HOUR, now - HOUR, "Over"));

        Cursor cursor = programService.getChannlProgramListCursor(1, 0, false);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("item_type")) + ":" + cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        // Rows of item_type 4 are day dividers and rows of type 1 are programmes; each divider
        // carries the title of the programme that follows it, and neither the other channel nor
        // the ended programme appears.
        assertEquals("[4:Today, 1:Today, 4:Tomorrow, 1:Tomorrow]", rows.toString());
        assertEquals("Tomorrow", programService.getProgram("12", 1).getTitle());
    }

    @Test
    public void recordingsAreReadWithTheirOwnRowIdThroughTheChannelJoin() {
        ChannelService channelService = new ChannelService(context());
        channelService.insertChannel(channel(1, "One", 0));
        channelService.insertChannel(channel(2, "Two", 1));
        NpvrService npvrService = new NpvrService(context());
        long now = System.currentTimeMillis();

        Recording recording = new Recording();
        recording.setChannelId(2);
        recording.setCustomerRecordingId(9001);
        recording.setRecordingId("rec-1");
        recording.setProgramId(21);
        recording.setTitle("Film");
        recording.setStartTime(new Date(now - 3 * HOUR));
        recording.setEndTime(new Date(now - HOUR));
        recording.setPlayableFrom(new Date(now - HOUR));
        recording.setRecordingType(RecordingType.NETWORK_PVR);
        recording.setRecordingParentalLock(RecordingParentalLock.UNLOCKED);
        recording.setStatus("RECORDED");
        // insertRecording returns the recording with the row id it was stored under.
        long rowId = npvrService.insertRecording(recording).getId();

        Recording stored = npvrService.getRecording(rowId);
        assertEquals(rowId, stored.getId());
        assertEquals(2, stored.getChannelId());
        assertEquals(9001, stored.getCustomerRecordingId());
        assertEquals("rec-1", stored.getRecordingId());
        // The end time survives the round trip to the millisecond.
        assertEquals(now - HOUR, stored.getEndTime().getTime());
        // A recording of a channel that is not stored stays out of the join.
        recording.setChannelId(5);
        // A new customer recording id makes this a second row rather than a copy of the first.
        recording.setCustomerRecordingId(9002);
        npvrService.insertRecording(recording);
        Cursor cursor = npvrService.getAllRecordingsCursor();
        // Only the recording on channel 2 comes back, as no channel 5 is stored.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
