/*
 * Builds Recording objects from server recording responses or from a program and channel chosen on
 * the device, and converts them to and from rows of a recordings table. Server data goes through
 * httpRecordingListResponseToRecordingList, which drops entries that the single-item converter
 * returns null for. Those recordings, or ones built by programAndChannelToRecording, go to
 * recordingToContentValues for writing, and cursorToRecording reads them back. Enum fields are
 * stored by name and times as epoch milliseconds, so the writer and reader must agree on both
 * column names and encodings. The ui_parental_locked column is written only by
 * recordingUiParentalLockToContentValues, apart from the rest of the row.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingType;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class handle transformations between Recording models and ContentProvider models. (DB)
 */
public class NpvrTransformer {

    private static final String TAG = NpvrTransformer.class.getSimpleName();

    /**
     * Keeps input order and skips null results, so the returned list can be shorter than the
     * array; an empty array gives an empty list. The array itself must be non-null.
     */
    public List<Recording> httpRecordingListResponseToRecordingList (HttpRecordingResponse[] httpRecordingResponses, long updateTimestamp) {
        List<Recording> recordingList = new ArrayList<>();

        for (HttpRecordingResponse httpRecordingResponse : httpRecordingResponses) {
            Recording recording = httpRecordingResponseToRecording(httpRecordingResponse, updateTimestamp);
            if (recording != null) {
                recordingList.add(recording);
            }
        }

        return recordingList;
    }

    /**
     * Only network PVR recordings are transformed; any other type yields null.
     */
    public Recording httpRecordingResponseToRecording(HttpRecordingResponse httpRecordingResponse, long updateTimestamp) {
        // The response's nested recording must be non-null, because it is read before any check
        // and only ParseException is caught; other exceptions reach the caller.
        Recording recording = null;
        try {
            if (httpRecordingResponse.getRecording().getRecordingType() != null) {
                if (httpRecordingResponse.getRecording().getRecordingType() == RecordingType.NETWORK_PVR) {
                    recording = new Recording();
                    recording.setChannelId(httpRecordingResponse.getRecording().getChannelId());
                    recording.setDurationSeconds(httpRecordingResponse.getRecording().getDurationSeconds());
                    // Start, end and playable-from strings go through Util.parseDateTime. A
                    // failure on any of them discards the whole recording through the catch below,
                    // even though earlier fields were already set.
                    recording.setEndTime(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getEndTime())));
                    recording.setFinishLateSeconds(httpRecordingResponse.getRecording().getFinishLateSeconds());
                    recording.setRecordingId(httpRecordingResponse.getRecording().getId());
                    if (httpRecordingResponse.getRecording().getPlayableFrom() != null) {
                        recording.setPlayableFrom(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getPlayableFrom())));
                    } else {
                        // With no playable-from time, the date is set to Long.MAX_VALUE
                        // milliseconds, later than any real clock time, so a check of whether the
                        // current time has reached it is false.
                        recording.setPlayableFrom(new Date(Long.MAX_VALUE));
                    }

                    recording.setProgramId(httpRecordingResponse.getRecording().getProgramId());
                    recording.setRecordingType(httpRecordingResponse.getRecording().getRecordingType());
                    recording.setStartEarlySeconds(httpRecordingResponse.getRecording().getStartEarlySeconds());
                    recording.setTitle(httpRecordingResponse.getRecording().getTitle());
                    recording.setStartTime(new Date(Util.parseDateTime(httpRecordingResponse.getRecording().getStartTime())));
                    // The long text is not taken from the response; it is set to an empty string,
                    // so the long_text column gets "" rather than null.
                    recording.setLongText("");
                    recording.setUpdateTimestamp(updateTimestamp);
                    // Two identifiers are kept: the outer response id becomes the customer
                    // recording id, while the nested recording id becomes the recording id.
                    recording.setCustomerRecordingId(httpRecordingResponse.getId());
                    recording.setMinimumAge(httpRecordingResponse.getRecording().getMinimumAge());
                    recording.setStatus(httpRecordingResponse.getStatus());
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "ParseException", e);
            recording = null;
        }

        return recording;
    }

    /**
     * Server-only values take fixed defaults here: no early start or late finish, an empty
     * recording id and a playable-from date that no clock reaches. The type is always NETWORK_PVR.
     */
    public Recording programAndChannelToRecording(Program program, Channel channel, long customerRecordingId, long updateTimestamp, RecordingParentalLock recordingParentalLock, String status) {
        Recording recording = new Recording();
        recording.setChannelId(channel.getChannelId());
        recording.setCustomerRecordingId(customerRecordingId);
        // Duration is in whole seconds, truncated. For example, 10:00:00 to 10:45:30 is 2,730,000
        // ms, which gives 2730 s. An end before the start gives a negative value.
        recording.setDurationSeconds((program.getEndTime().getTime() - program.getStartTime().getTime())/1000);
        recording.setEndTime(program.getEndTime());
        recording.setFinishLateSeconds(0);
        recording.setPlayableFrom(new Date(Long.MAX_VALUE));
        // The program's station id is a String parsed by Long.valueOf, which throws
        // NumberFormatException if it is not a decimal number.
        recording.setProgramId(Long.valueOf(program.getStationId()));
        recording.setRecordingType(RecordingType.NETWORK_PVR);
        recording.setStartEarlySeconds(0);
        recording.setStartTime(program.getStartTime());
        recording.setTitle(program.getTitle());
        recording.setUpdateTimestamp(updateTimestamp);
        recording.setRecordingId("");
        recording.setLongText(program.getLongText());
        recording.setMinimumAge(program.getMinimumAge());
        recording.setRecordingParentalLock(recordingParentalLock);
        recording.setStatus(status);

        return recording;
    }

    /**
     * Writes every column except _id and ui_parental_locked. The recording type and
     * parental lock must be non-null, or name() throws. Column names must match cursorToRecording.
     */
    public ContentValues recordingToContentValues(Recording recording) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("channel_id", Long.valueOf(recording.getChannelId()));
        contentValues.put("duration_seconds", Long.valueOf(recording.getDurationSeconds()));
        contentValues.put("end_time", Long.valueOf(recording.getEndTime().getTime()));
        contentValues.put("finish_late_seconds", Long.valueOf(recording.getFinishLateSeconds()));
        contentValues.put("playable_from", Long.valueOf(recording.getPlayableFrom().getTime()));
        contentValues.put("program_id", Long.valueOf(recording.getProgramId()));
        contentValues.put("recording_id", recording.getRecordingId());
        contentValues.put("recording_type", recording.getRecordingType().name());
        contentValues.put("start_early_seconds", Long.valueOf(recording.getStartEarlySeconds()));
        contentValues.put("start_time", Long.valueOf(recording.getStartTime().getTime()));
        contentValues.put("title", recording.getTitle());
        contentValues.put("long_text", recording.getLongText());
        contentValues.put("customer_recording_id",recording.getCustomerRecordingId());
        contentValues.put("update_timestamp", Long.valueOf(recording.getUpdateTimestamp()));
        contentValues.put("minimum_age", recording.getMinimumAge());
        contentValues.put("status", recording.getStatus());
        contentValues.put("recording_parental_locked", recording.getRecordingParentalLock().name());

        return contentValues;
    }

    /**
     * Returns the same full row as recordingToContentValues, with recording_parental_locked put
     * again from the same recording.
     */
    public ContentValues recordingParentalLockToContentValues(Recording recording) {
        ContentValues contentValues = recordingToContentValues(recording);
        contentValues.put("recording_parental_locked", recording.getRecordingParentalLock().name());
        return contentValues;
    }

    /**
     * Holds only ui_parental_locked, so an update with it changes just that column;
     * recordingToContentValues never writes it.
     */
    public ContentValues recordingUiParentalLockToContentValues(Recording recording) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ui_parental_locked", recording.isUiParentalLocked());
        return contentValues;
    }

    /**
     * The cursor must already be on a row and include every column read here, including _id and
     * ui_parental_locked, which recordingToContentValues does not write. getColumnIndex returns -1
     * for a missing column.
     */
    public Recording cursorToRecording(Cursor cursor) {
        Recording recording = new Recording();
        recording.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        recording.setDurationSeconds(cursor.getLong(cursor.getColumnIndex("duration_seconds")));
        recording.setEndTime(new Date(cursor.getLong(cursor.getColumnIndex("end_time"))));
        recording.setFinishLateSeconds(cursor.getLong(cursor.getColumnIndex("finish_late_seconds")));
        recording.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        recording.setPlayableFrom(new Date(cursor.getLong(cursor.getColumnIndex("playable_from"))));
        recording.setProgramId(cursor.getLong(cursor.getColumnIndex("program_id")));
        recording.setRecordingId(cursor.getString(cursor.getColumnIndex("recording_id")));
        // Reverses the name() stored by recordingToContentValues; valueOf throws on a null or
        // unknown name.
        recording.setRecordingType(RecordingType.valueOf(cursor.getString(cursor.getColumnIndex("recording_type"))));
        recording.setStartEarlySeconds(cursor.getLong(cursor.getColumnIndex("start_early_seconds")));
        recording.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("start_time"))));
        recording.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        recording.setLongText(cursor.getString(cursor.getColumnIndex("long_text")));
        recording.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
        recording.setCustomerRecordingId(cursor.getLong(cursor.getColumnIndex("customer_recording_id")));
        recording.setMinimumAge(cursor.getInt(cursor.getColumnIndex("minimum_age")));
        // Only a stored 1 counts as locked; 0 or any other number gives false.
        recording.setUiParentalLocked(cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1);
        // The lock is decoded leniently through getRecordingParentalLock, unlike the recording
        // type, so an unexpected or null string does not throw.
        recording.setRecordingParentalLock(getRecordingParentalLock(cursor.getString(cursor.getColumnIndex("recording_parental_locked"))));
        recording.setStatus(cursor.getString(cursor.getColumnIndex("status")));

        return recording;
    }

    /**
     * Gives LOCKED only for an exact, case-sensitive match with LOCKED's name. Null, any other
     * text, or a different case gives UNLOCKED; for example "LOCKED" gives LOCKED, while "locked"
     * gives UNLOCKED.
     */
    private RecordingParentalLock getRecordingParentalLock(String lockStr) {
        RecordingParentalLock ret = RecordingParentalLock.UNLOCKED;

        if (lockStr == null) {
        } else if (lockStr.equals(RecordingParentalLock.LOCKED.name())) {
            ret = RecordingParentalLock.LOCKED;
        }

        return ret;
    }

}
