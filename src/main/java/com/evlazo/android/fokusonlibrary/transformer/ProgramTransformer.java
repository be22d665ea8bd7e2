/*
 * Maps station schedule responses to Program objects and moves Programs to and from rows of a
 * programs table that also holds placeholder rows. Programs built from responses are written with
 * item_type 1. The two pagination methods write rows with item_type 2 or 3, a fixed title and a
 * starttime of Long.MAX_VALUE. cursorToProgram returns whichever row it is given, so callers tell
 * rows apart by item type. Booleans are stored as 1 or 0 and read back by comparing with 1, and
 * times are epoch milliseconds.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramTransformer {

    private static final String TAG = ProgramTransformer.class.getSimpleName();

    /**
     * Responses without an id are skipped, as are those whose dates cannot be parsed.
     */
    public List<Program> httpStationResponseListToProgramList(HttpStationResponse[] httpStationResponseList, long updateTimestamp) {
        List<Program> programList = new ArrayList<Program>();
        // The array must be non-null; the output keeps input order.
        for (HttpStationResponse httpStationResponse : httpStationResponseList) {
            try {
                if (httpStationResponse.getId() != null) {
                    Program program = new Program();
                    // Both times are parsed before anything is added, so one bad date skips the
                    // whole response through the catch below.
                    program.setEndTime(
                            new Date(Util.parseDateTime(httpStationResponse.getEndTime())));
                    program.setStartTime(
                            new Date(Util.parseDateTime(httpStationResponse.getStartTime())));
                    program.setGenre(httpStationResponse.getGenre());
                    program.setLongText(httpStationResponse.getLongText());
                    program.setShortText(httpStationResponse.getShortText());
                    program.setTitle(httpStationResponse.getTitle());
                    // The response id becomes the station id; the channel id is not set here.
                    program.setStationId(httpStationResponse.getId());
                    program.setUpdateTimestamp(updateTimestamp);
                    program.setHasImage(httpStationResponse.isHasImage());
                    // Item type 1 is used for every program built from a response, as against the
                    // 2 and 3 written by the pagination methods.
                    program.setItemType(1);
                    program.setRecordable(httpStationResponse.isRecordable());
                    program.setMinimumAge(httpStationResponse.getMinimumAge());

                    programList.add(program);
                }
            } catch (ParseException e) {
                Log.e(TAG, "Could not parse date", e);
            }
        }

        return programList;
    }

    /**
     * Writes none of _id, epg_station_id or ui_parental_locked, all of which cursorToProgram
     * reads; the lock goes through programLockToContentValues instead.
     */
    public ContentValues programToContentValues(Program program) {
        ContentValues cv = new ContentValues();
        cv.put("endtime", program.getEndTime().getTime());
        cv.put("genre", program.getGenre());
        cv.put("long_text", program.getLongText());
        cv.put("shorttext", program.getShortText());
        cv.put("starttime", program.getStartTime().getTime());
        cv.put("title", program.getTitle());
        cv.put("station_id", program.getStationId());
        cv.put("channel_id", program.getChannelId());
        cv.put("update_timestamp", program.getUpdateTimestamp());
        // cursorToProgram reads these flags back as true only when the stored value is 1.
        cv.put("has_image", program.isHasImage()?1:0);
        cv.put("recording", program.isRecording()?1:0);
        cv.put("recordable", program.isRecordable() ? 1 : 0);
        cv.put("item_type", 1);
        cv.put("minimum_age", program.getMinimumAge());

        return cv;
    }

    public ContentValues programLockToContentValues(Program program) {
        ContentValues cv = new ContentValues();
        cv.put("ui_parental_locked", program.isUiParentalLocked() ? 1 : 0);

        return cv;
    }

    /**
     * A starttime of Long.MAX_VALUE puts this row after every real program when rows are sorted by
     * starttime ascending. End time, station id and other program columns are left out.
     */
    public ContentValues paginationPaginateItemToContentValues(long channelId) {
        ContentValues cv = new ContentValues();

        cv.put("item_type", 2);
        cv.put("title", "Pagination item");
        cv.put("long_text", "Pagination item");
        cv.put("channel_id", channelId);
        cv.put("starttime", Long.MAX_VALUE);

        return cv;
    }

    /**
     * Has the same shape as the pagination row, but with item type 3 and its own title.
     */
    public ContentValues paginationBusyItemToContentValues(long channelId) {
        ContentValues cv = new ContentValues();

        cv.put("item_type", 3);
        cv.put("title", "Busy item");
        cv.put("long_text", "Busy item");
        cv.put("channel_id", channelId);
        cv.put("starttime", Long.MAX_VALUE);

        return cv;
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it leaves the cursor on its last row and
     * builds a Program from that row.
     */
    public Program cursorToProgramLastElement(Cursor cursor) {
        Program program = null;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                program = cursorToProgram(cursor);
            }
        }

        return program;
    }

    /**
     * The cursor must be on a row that contains every column read here. For placeholder rows,
     * columns the pagination methods never write come back as whatever the table holds for them.
     */
    public Program cursorToProgram(Cursor cursor) {
        Program program = new Program();
        program.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("endtime"))));
        program.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("starttime"))));
        program.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
        program.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        program.setLongText(cursor.getString(cursor.getColumnIndex("long_text")));
        program.setShortText(cursor.getString(cursor.getColumnIndex("shorttext")));
        program.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
        program.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        program.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
        program.setEpgStationId(cursor.getLong(cursor.getColumnIndex("epg_station_id")));
        program.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        program.setHasImage(cursor.getInt(cursor.getColumnIndex("has_image"))==1);
        program.setRecording(cursor.getInt(cursor.getColumnIndex("recording"))==1);
        program.setRecordable(cursor.getInt(cursor.getColumnIndex("recordable"))==1);
        program.setItemType(cursor.getInt(cursor.getColumnIndex("item_type")));
        program.setMinimumAge(cursor.getInt(cursor.getColumnIndex("minimum_age")));
        program.setUiParentalLocked(cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1);

        return program;
    }

}
