/*
 * Keeps a content provider's recordings table in step with a remote recording service, and keeps
 * the recording flag in the programs table in step with that table. Local writes go through the
 * content resolver using rows built by NpvrTransformer. Most inserts, updates and deletes then set
 * or clear the flag on the recording's program through ProgramService. Remote calls build a
 * GsonRequest under the portal client URL, attach the active user and device headers, and queue it
 * on the shared Volley queue. Their results reach the caller through the passed listeners.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractRecordings;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.Locale;

public class NpvrService {

    private static final String TAG = NpvrService.class.getSimpleName();
    private NpvrTransformer mNpvrTransformer = new NpvrTransformer();
    private Context mContext;
    private SettingService mSettingService;
    private UserService mUserService;
    /**
     * Read once in the constructor. getPlaybackInfo, loadRecordings and scheduleRecording
     * therefore use the portal URL as it was when this service was created, while the remote
     * deleteRecording reads the setting again.
     */
    private Setting mSetting;

    public NpvrService(Context context) {
        this.mContext = context;
        this.mSettingService = new SettingService(context);
        this.mUserService = new UserService(context);
        this.mSetting = mSettingService.getSetting();
    }

    /**
     * Overwrites the row whose customer_recording_id matches, using the full mapping from
     * recordingToContentValues. The program is marked as recorded only when at least one row
     * changed. Returns the number of rows updated, which is 0 when no stored row matches.
     */
    public int updateRecordingSynchronous(Recording recording) {
        ContentValues cv = mNpvrTransformer.recordingToContentValues(recording);
        String[] selectionArgs = new String[] { "" + recording.getCustomerRecordingId()};
        String selection = "customer_recording_id=?";
        int count = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI,
                cv,
                selection,
                selectionArgs);

        if (count > 0) {
            updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        }
        return count;
    }

    /**
     * Uses the same match and the same program flag update as updateRecordingSynchronous, but the
     * row values come from recordingParentalLockToContentValues.
     */
    public int updateNewScheduledRecordingSynchonous(Recording recording) {
        ContentValues cv = mNpvrTransformer.recordingParentalLockToContentValues(recording);
        String[] selectionArgs = new String[] { "" + recording.getCustomerRecordingId()};
        String selection = "customer_recording_id=?";
        int count = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI,
                cv,
                selection,
                selectionArgs);

        if (count > 0) {
            updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        }
        return count;
    }

    /**
     * Updates the matching row with the values from recordingUiParentalLockToContentValues and
     * leaves the programs table untouched.
     */
    public int updateUiParentalLockFlagsSyncronous(Recording recording) {
        ContentValues cv = mNpvrTransformer.recordingUiParentalLockToContentValues(recording);
        String[] selectionArgs = new String[] { "" + recording.getCustomerRecordingId()};
        String selection = "customer_recording_id=?";
        int count = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI,
                cv,
                selection,
                selectionArgs);

        return count;
    }

    /**
     * Expects the provider to return a Uri whose last path segment is the new numeric row id;
     * otherwise Long.valueOf throws NumberFormatException. The id is written back into the passed
     * recording, which is also the return value, and its program is flagged as recorded.
     */
    public Recording insertRecording(Recording recording) {
        //update recordings table
        ContentValues cv = mNpvrTransformer.recordingToContentValues(recording);
        Uri uri = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI,
                cv);
        recording.setId(Long.valueOf(uri.getLastPathSegment()));
        //update programs table
        updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        return recording;
    }

    /**
     * Same as insertRecording, except the row is built by recordingParentalLockToContentValues.
     */
    public Recording insertNewScheduledRecording(Recording recording){
        //update recordings table
        ContentValues cv = mNpvrTransformer.recordingParentalLockToContentValues(recording);
        Uri uri = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI,
                cv);
        recording.setId(Long.valueOf(uri.getLastPathSegment()));
        //update programs table
        updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        return recording;
    }

    /**
     * Deletes every row whose update_timestamp is below the given value. With 1000, a row stamped
     * 900 is removed and a row stamped 1000 stays. The deleted rows are not known individually, so
     * all program flags are rebuilt afterwards instead of being cleared one by one.
     */
    public int removeObsoleteRecordings(long updateTimestamp) {
        String selection = "update_timestamp<?";
        String[] selectionArgs = new String[] { "" + updateTimestamp};
        int count = mContext.getContentResolver().delete(
                ContentProviderContractRecordings.CONTENT_URI,
                selection,
                selectionArgs);
        updateAllRecordingsInProgramsTable();
        return count;
    }

    /**
     * Lists past recordings. playable_from and start_time must both lie before the current time
     * from Util.getUnixTimestampWithTimeZoneOffset, CANCELED and OVER_QUOTA rows are left out, and
     * the newest start comes first.
     */
    public CursorLoader getRecordingListCursorLoader() {
        String selection = "playable_from<? AND " +
                "start_time" +
                "<? AND " + "status" + "!=? AND " +
                "status" + "!=?";
        String[] selectionArgs = new String[] { "" + Util.getUnixTimestampWithTimeZoneOffset(),
                "" + Util.getUnixTimestampWithTimeZoneOffset(),
                "CANCELED",
                "OVER_QUOTA"};
        return new CursorLoader(mContext, ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                "recordings.start_time DESC");
    }

    /**
     * Lists upcoming recordings: any row whose end_time is still after now, excluding CANCELED and
     * OVER_QUOTA, in ascending start_time order. A recording that has started, has not ended and
     * is already playable also matches getRecordingListCursorLoader, so it can appear in both
     * lists.
     */
    public CursorLoader getScheduledListCursorLoader() {
        String selection =  "end_time>? AND " +
                "status!=? AND " +
                "status!=?";
        String[] selectionArgs = new String[] { "" + Util.getUnixTimestampWithTimeZoneOffset(),
                "CANCELED",
                "OVER_QUOTA"};

        return new CursorLoader(mContext, ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                "recordings.start_time");
    }

    /**
     * Matches program_id against the program's station id, not its program id, together with
     * recordings.channel_id. The caller must close the returned cursor.
     */
    public Cursor getAllRecordingsCursor(Program program) {
        String selection =  "program_id=? AND " +
                "recordings.channel_id=?";
        String [] selectionArgs = new String[] { program.getStationId(),
                "" + program.getChannelId() };

        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                null);
    }

    /**
     * Returns null when the query yields no cursor or no row. If several rows match, the last one
     * is mapped. The cursor is closed on both paths.
     */
    public Recording getRecording(long rowId) {
        String selection =  "recordings._id=?";
        String [] selectionArgs = new String[] { "" + rowId };
        Cursor c = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                selection,
                selectionArgs,
                null);
        Recording recording = null;
        if (c != null && c.moveToLast()) {
            recording = mNpvrTransformer.cursorToRecording(c);
            c.close();
        }
        else {
            if (c != null) c.close();
        }
        return recording;
    }

    /**
     * Returns every recording row in the provider's default order; callers close the cursor.
     */
    public Cursor getAllRecordingsCursor() {
        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION,
                null,
                null,
                null);
    }

    /**
     * With no sort order given, reads the update timestamp of whichever row the provider returns
     * last. Returns -1 when the table is empty.
     */
    public long getRecordingUpdateTimestamp() {
        long updateTimeStamp = -1;
        Cursor c = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI,

                ContentProviderContractRecordings.PROJECTION,

                null,

                null,

                null);

        if (c.moveToLast()) {

            NpvrTransformer npvrTransformer = new NpvrTransformer();

            Recording recording = npvrTransformer.cursorToRecording(c);
            updateTimeStamp = recording.getUpdateTimestamp();

        }

        c.close();

        return updateTimeStamp;

    }

    /**
     * Requests playback info for one recording with a GET to
     * /auth/rs/recordings/<recordingId>/play under the cached portal URL. The request has no
     * params and is sent as the active user, with the playback session id and the player's version
     * string in headers. The call is asynchronous: the listener receives an array of
     * HttpPlaybackInfoRecordingResponse.
     */
    public void getPlaybackInfo(Recording recording, FoMediaPlayer fmp, String playbackSessionId, GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> listener, Response.ErrorListener errorListener) {
        String restUrl = String.format("/auth/rs/recordings/%s/play",
                recording.getRecordingId());
        String fullUrl = mSetting.getPortalClientUrl() + restUrl;

        User user = mUserService.getActiveUser();

        HttpPlaybackInfoRecordingRequest httpPlaybackInfoRecordingRequest = new HttpPlaybackInfoRecordingRequest();

        RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

        httpPlaybackInfoRecordingRequest.setUrl(fullUrl);
        GsonRequest<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> r =
                new GsonRequest<>(
                        Request.Method.GET,
                        httpPlaybackInfoRecordingRequest,
                        HttpPlaybackInfoRecordingResponse[].class,
                        listener,
                        errorListener,
                        null, user);

        r.addHeader("X-Playback-Session-Id", playbackSessionId);
        r.addHeader("X-Device-Model", fmp.getFoPlayerVersion());

        rq.add(r);
    }

    /**
     * Empties the recordings table, then rebuilds the program flags. With no rows left, that
     * rebuild clears every program's recording flag.
     */
    public void deleteAllRecordings() {
        mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, null, null);
        updateAllRecordingsInProgramsTable();
    }

    /**
     * Deletes the local row by customer_recording_id and clears its program's recording flag.
     */
    public int deleteRecording(Recording recording) {
        String selection = "customer_recording_id=?";
        String[] selectionArgs = new String[] { "" + recording.getCustomerRecordingId()};
        int count = mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI,
                selection,
                selectionArgs);
        // The program update is called inside the Log.d argument, so it runs every time this line
        // runs. Removing the log statement would also drop the update.
        Log.d(TAG, "recording.getRecordingId(): " + recording.getRecordingId() + ", deleteRecording " + count + ",  Update program: " + updateRecordingInProgramsTable(false, "" + recording.getProgramId(), recording.getChannelId()));
        return count;
    }

    /**
     * Maps a server error message to a schedule state by case-insensitive substring match, and the
     * first match wins. For example, "Error: Channel-Not-Recordable" lowercases to contain
     * "channel-not-recordable" and gives CHANNEL_NOT_RECORDABLE. A message containing both
     * "program not found" and "channel not found" gives PROGRAM_NOT_FOUND because that test comes
     * first. Null or no match gives UNKNOWN.
     */
    public RecordingScheduleState getRecordingScheduleState(String errorMessage) {
        RecordingScheduleState state = RecordingScheduleState.UNKNOWN;
        if (errorMessage == null) {
            state = RecordingScheduleState.UNKNOWN;
        }
        else {
            String message = errorMessage.toLowerCase(Locale.getDefault());
            if (message.contains("channel-not-recordable")) {
                state = RecordingScheduleState.CHANNEL_NOT_RECORDABLE;
            }
            else if (message.contains("program-not-recordable")) {
                state = RecordingScheduleState.PROGRAM_NOT_RECORDABLE;
            }
            else if (message.contains("is not on channel")) {
                state = RecordingScheduleState.PROGRAM_NOT_ON_CHANNEL;
            }
            else if (message.contains("program not found")) {
                state = RecordingScheduleState.PROGRAM_NOT_FOUND;
            }
            else if (message.contains("channel not found")) {
                state = RecordingScheduleState.CHANNEL_NOT_FOUND;
            }
            else {
                state = RecordingScheduleState.UNKNOWN;
            }
        }
        return state;
    }

    /**
     * Rebuilds the recording flag of all programs. It first sets the recording column to 0 in
     * every programs row, then sets it again for each program that still has a recording row. The
     * reset must come first, or programs whose recordings are gone would keep their flag. A
     * recording whose program is not in the programs table is skipped.
     */
    private void updateAllRecordingsInProgramsTable() {
        Cursor c = getAllRecordingsCursor();
        ProgramService programService = new ProgramService(mContext);

        ContentValues cv = new ContentValues();
        cv.put("recording", 0);
        mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, cv, null ,null); //add a zero in the column "recording"

        Recording recording;
        NpvrTransformer npvrTransformer = new NpvrTransformer();
        while (c.moveToNext()) {
            recording = npvrTransformer.cursorToRecording(c);
            Program program = programService.getProgram("" + recording.getProgramId(), recording.getChannelId());
            if (program != null) {
                program.setRecording(true);
                programService.updateProgram(program);
            }
        }
        c.close();
    }

    /**
     * Sets or clears the recording flag on one program found by program id and channel. Returns
     * the number of program rows updated, which is 0 when the program is not stored.
     */
    private int updateRecordingInProgramsTable(boolean isRecord, String programId, long channelId) {
        int count = 0;
        ProgramService programService = new ProgramService(mContext);
        Program program = programService.getProgram(programId, channelId);

        if (program != null) {
            program.setRecording(isRecord);
            count = programService.updateProgram(program);
        }
        return count;
    }

    /**
     * Returns true when getAllRecordingsCursor(Program) yields at least one row and false when it
     * yields none. Inside the loop getCount is always above zero, so passes after the first do not
     * change the answer.
     */
    public boolean hasProgramAttachedRecording(Program program) {
        Cursor c = getAllRecordingsCursor(program);
        boolean rc = false;
        while (c.moveToNext()) {
            if (c.getCount() > 0) {
                rc = true;
            }
            else rc = false;
        }
        c.close();
        return rc;
    }

    /**
     * Fetches the recordings list with a GET to /auth/rs/recordings2/ under the cached portal URL;
     * the format fills %s with an empty string, leaving the trailing slash. The request is sent as
     * the active user with an empty params map and the given platform id as X-Device-Model. The
     * listener gets an array of HttpRecordingResponse, and nothing is written locally here.
     */
    public void loadRecordings(String platformID, GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest> listener, Response.ErrorListener errorListener) {

        HttpRecordingRequest httpRecordingRequest = new HttpRecordingRequest();

        String fullUrl = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s",
                "");

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();
        HashMap<String, String> params = new HashMap<>();
        httpRecordingRequest.setUrl(fullUrl);

        GsonRequest<HttpRecordingResponse[], HttpRecordingRequest> r = new GsonRequest<>(Request.Method.GET, httpRecordingRequest, HttpRecordingResponse[].class, listener, errorListener, params, user);
        r.addHeader("X-Device-Model", platformID);

        RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

        rq.add(r);
    }

    /**
     * Posts a new recording for the given program and channel to the same /auth/rs/recordings2/
     * endpoint. The request body starts from the channel id and the program's station id, and also
     * carries the Channel and Program objects.
     */
    public void scheduleRecording(String platformID, Program program, Channel channel, GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> listener, CustomErrorListener<HttpRecordingScheduleRequest> errorListener) {

        HttpRecordingScheduleRequest httpRecordingScheduleRequest = new HttpRecordingScheduleRequest(channel.getChannelId(), program.getStationId());

        // Only fields marked with Gson's @Expose annotation are serialized, so request fields
        // without it never reach the JSON body.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        httpRecordingScheduleRequest.setChannel(channel);
        httpRecordingScheduleRequest.setProgram(program);

        String fullUrl = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s",
                "");

        httpRecordingScheduleRequest.setUrl(fullUrl);

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        GsonRequest<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> r = new GsonRequest<>(Request.Method.POST, httpRecordingScheduleRequest, HttpRecordingScheduleResponse.class, listener, errorListener, null, user);
        r.addHeader("X-Device-Model", platformID);

        // The notification type here is always HEARTBEAT, unlike the remote delete, which picks it
        // from the portal version.
        r.addHeader("X-Notification-Type", "HEARTBEAT");
        r.setBodyContentType("application/json");
        r.addBody(gson.toJson(httpRecordingScheduleRequest));

        RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

        rq.add(r);
    }

    /**
     * Asks the server to delete a recording with a DELETE to
     * /auth/rs/recordings2/<customerRecordingId>. It uses settings read fresh rather than the
     * cached mSetting.
     */
    public void deleteRecording(Recording recording, String platformID, boolean isDeleteImmediately, GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> listener, CustomErrorListener<Recording> errorListener) {
        HttpRecordingDeleteRequest httpRecordingDeleteRequest = new HttpRecordingDeleteRequest();
        httpRecordingDeleteRequest.setDeleteImmediately(isDeleteImmediately);
        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();

        String url = setting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s",
                recording.getCustomerRecordingId());
        httpRecordingDeleteRequest.setUrl(url);

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HashMap<String, String> params = new HashMap<>();

        httpRecordingDeleteRequest.setRecording(recording);

        GsonRequest<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> r = new GsonRequest<>(Request.Method.DELETE,
                httpRecordingDeleteRequest,
                HttpRecordingDeleteResponse.class,
                listener,
                errorListener,
                params, user);
        r.addHeader("X-Device-Model", platformID);
        // A version of 31500 or above sends HEARTBEAT and anything lower sends NONE; for example,
        // 31499 sends NONE.
        if (setting.getFokusOnVersion() >= 31500) {
            r.addHeader("X-Notification-Type", "HEARTBEAT");
        }
        else {
            r.addHeader("X-Notification-Type", "NONE");
        }
        RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

        rq.add(r);

        // With isDeleteImmediately, a new NpvrService for the same context removes the local row
        // and program flag right after the request is queued, without waiting for the server's
        // answer. Otherwise nothing is removed locally here.
        if (isDeleteImmediately) {
            NpvrService npvrService = new NpvrService(mContext);
            npvrService.deleteRecording(httpRecordingDeleteRequest.getRecording());
        }
    }
}
