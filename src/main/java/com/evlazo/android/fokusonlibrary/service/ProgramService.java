/*
 * Fetches a channel's EPG programs over HTTP and reads and writes program rows through the
 * programs content provider. loadChannelListPrograms only queues a Volley GET on the shared
 * request queue, and the caller's listeners receive the result. The remaining methods query,
 * insert, update and delete rows, some directly and some through an AsyncQueryHandler callback.
 * Rows are told apart by item_type: 1 marks real programs, while 2 and 3 mark the paginate and
 * busy placeholder rows that each channel's list can hold. The portal URL and the helper services
 * are created once, in the constructor.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ProgramService extends BaseService {

    private static final String TAG = ProgramService.class.getSimpleName();
    private Context mContext;
    private SettingService mSettingService;
    private String mPortalClientUrl;
    private UserService mUserService;
    private ProgramTransformer mProgramTransformer;

    public ProgramService(Context context) {
        mContext = context;
        mSettingService = new SettingService(context);
        // The portal URL is read once here, so a setting changed later is not seen by this
        // instance; every station request URL starts with this value.
        mPortalClientUrl = mSettingService.getSetting().getPortalClientUrl();
        mUserService = new UserService(context);
        mProgramTransformer = new ProgramTransformer();
    }

    /**
     * Load programs for the channel's station from hour (hoursFromUnixTimestamp)
     * to hour (hoursFromUnixTimestamp+deltaHours)
     */
    public void loadChannelListPrograms(Channel channel,
                                        GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest> successListener,
                                        CustomErrorListener<Channel> errorListener,
                                        long hoursFromUnixTimestamp,
                                        long updateTimestamp,
                                        int deltaHours,
                                        int programLimit) {

        // With no active user, nothing is queued and neither listener is called, so the caller
        // gets no signal at all.
        User user = mUserService.getActiveUser();

        if(user != null) {
            // Build the url
            String url =  mPortalClientUrl + String.format("/rs/epg/stations/%s/%s_%s",
                    channel.getEpgStationId(),
                    hoursFromUnixTimestamp, deltaHours);


            // Create request
            HttpStationRequest httpStationRequest = new HttpStationRequest();
            // The path is appended to the portal URL as is, e.g. station "abc", hour 480000 and
            // delta 24 give "/rs/epg/stations/abc/480000_24". The request object carries the ids,
            // timestamps and limit alongside that URL.
            httpStationRequest.setEpgStationId(channel.getEpgStationId());
            httpStationRequest.setChannelId(channel.getChannelId());
            httpStationRequest.setUpdateTimestamp(updateTimestamp);
            // The end is stored as an hour count, not milliseconds: start hour 480000 plus 24
            // gives 480024.
            httpStationRequest.setUnixTimeEndTime(deltaHours + hoursFromUnixTimestamp);
            httpStationRequest.setUrl(url);
            httpStationRequest.setProgramLimit(programLimit);

            // Requests go to the shared singleton queue and run asynchronously, so this method
            // returns before any response arrives.
            RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

            // Create request
            GsonRequest<HttpStationResponse[], HttpStationRequest> stationRequest =
                    new GsonRequest<HttpStationResponse[], HttpStationRequest>(Request.Method.GET,
                            httpStationRequest,
                            HttpStationResponse[].class,
                            successListener,
                            errorListener,
                            null,
                            user);

            // Execute request
            rq.add(stationRequest);
        }
    }

    /**
     * Insert into db if the program has not ended yet
     */
    public Program insertProgram(Program program) {
        // A program whose end time is not after the offset-adjusted current timestamp is skipped
        // and returned with its id untouched, so callers cannot assume an id was set.
        if (program.getEndTime().getTime() > Util.getUnixTimestampWithTimeZoneOffset()) {
            ContentValues values = mProgramTransformer.programToContentValues(program);
            Uri uri = mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
            // The new row id is parsed from the last path segment of the URI that the provider
            // returns for the inserted row.
            program.setId(Long.valueOf(uri.getLastPathSegment()));
        }
        return program;
    }

    /**
     * Builds one ContentValues per program using the lock mapping rather than the full program
     * mapping, then hands the whole array to the provider in one call; an empty list gives an
     * empty array. The result is the row count the provider reports.
     */
    public int bulkInsertProgram(List<Program> programList) {
        ContentValues[] contentValues = new ContentValues[(programList.size())];
        for (int i = 0; i < programList.size(); i++) {
            Program program = programList.get(i);
            contentValues[i] = mProgramTransformer.programLockToContentValues(program);
        }
        return mContext.getContentResolver().bulkInsert(ContentProviderContractPrograms.CONTENT_URI, contentValues);
    }

    /**
     * Update into db
     */
    public int updateProgram(Program program) {
        ContentValues values = mProgramTransformer.programToContentValues(program);
        // Matches real program rows (item_type 1) by station and channel, so every duplicate row
        // for that pair is overwritten; the return value is the number of rows changed.
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] whereArgs = {
                program.getStationId()+"",
                "1",
                program.getChannelId()+"" };
        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, values, selection, whereArgs);

    }

    /**
     * Update programItem's parentLock flag from db
     */
    public int updateProgramParentLockFlags(Program program) {
        // Only the fields from the lock mapping are written, so the other columns of the matched
        // rows keep their values.
        ContentValues values = mProgramTransformer.programLockToContentValues(program);
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] whereArgs = {
                program.getStationId()+"",
                "1",
                program.getChannelId()+"" };
        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, values, selection, whereArgs);

    }

    /**
     * Insert "PAGINATE" programItem
     */
    public void insertProgramPaginationItem(long channelId) {
        //remove old paginate item
        removeProgramPaginationItem(channelId);

        // Insert new paginate item
        ContentValues values = mProgramTransformer.paginationPaginateItemToContentValues(channelId);
        // Removing first means this method and insertProgramBusyItem leave at most one placeholder
        // row per channel.
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    /**
     * Insert "BUSY" programItem
     */
    public void insertProgramBusyItem(long channelId) {
        //remove old paginate/busy item
        removeProgramPaginationItem(channelId);

        // Insert new busy item
        ContentValues values = mProgramTransformer.paginationBusyItemToContentValues(channelId);
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    /**
     * Remove paginate/busy program item
     */
    public void removeProgramPaginationItem(long channelId) {

        // Deletes both placeholder types (2 and 3) for the channel, which is why a busy item and a
        // paginate item replace each other.
        String where = "(item_type=? OR item_type=?) AND channel_id=?";
        String[] whereArgs = {
                "3",
                "2",
                channelId + "" };

        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, where, whereArgs);
    }

    /**
     * Get last program for given channelId
     */
    public Program getLastProgram(long channelId) {
        String selection = "channel_id=? AND item_type=?";
        String [] selectionArgs = {channelId+"", "1"};

        // No sort order is given, so which row counts as last depends on the provider's default
        // ordering.
        Cursor c = mContext.getContentResolver().query(
                ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArgs,
                null);
        Program program = null;

        // An empty result leaves program null, which is what the caller receives.
        if(c.moveToLast()) {
            program =  mProgramTransformer.cursorToProgram(c);
        }

        c.close();

        return program;
    }


    /**
     * Delete all old programs for channel
     */

    public int removeUnknownPrograms(long updateTimestamp, long channelId) {
        // Deletes real program rows of the channel that the latest load did not restamp: with
        // updateTimestamp 1000, a row stamped 999 is removed and a row stamped 1000 is kept.
        String whereNotUpdated = "update_timestamp<? AND channel_id=? AND item_type=?";

        String[] selectionNotUpdatedArgs = new String[]{
                updateTimestamp + "",
                channelId + "",
                "1" };

        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, whereNotUpdated, selectionNotUpdatedArgs);
    }


    /**
     * Remove all programs that have expired (end_time)
     */
    public int removeProgramsPassedEndtimeSynchronously() {
        // Only item_type 1 rows are compared against the offset-adjusted current time; placeholder
        // rows survive.
        String whereEndTime = "endtime<? AND item_type=?";

        String[] selectionEndTimeArgs = new String[]{
                Util.getUnixTimestampWithTimeZoneOffset() + "", "1" };

        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, whereEndTime, selectionEndTimeArgs);
    }

    /**
     * Get current running program for a given channel
     */
    public Program getCurrentProgram(Channel channel) {
        if(channel != null) {

            String selection = "channel_id=? AND item_type=?";
            String[] selectionArgs = {channel.getChannelId() + "", "1"};

            // LIMIT is appended to the sort order string, so the provider's query returns at most
            // the earliest-starting row. No time check is made here, so that row is the running
            // program only once ended rows have been removed.
            String sortOrder = "starttime ASC, item_type DESC LIMIT 1";

            Cursor c = mContext.getContentResolver().query(
                    ContentProviderContractPrograms.CONTENT_URI,
                    ContentProviderContractPrograms.PROJECTION,
                    selection,
                    selectionArgs,
                    sortOrder);

            Program program = null;
            ProgramTransformer programTransformer = new ProgramTransformer();

            // The selection already restricts rows to type 1 and LIMIT 1 applies, so the loop
            // reads at most one row; an empty cursor returns null.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                program =  programTransformer.cursorToProgram(c);
                if (program.getItemType() == 1)  {
                    break;
                }
            }
            c.close();

            return program;
        } else {
            return null;
        }

    }

    /**
     * Get current running program for a given channel, delivered to the callback
     */
    public void getCurrentProgram(Channel channel, EpgController.OnProgramDbQueryCallback callback) {

        AsyncQueryHandler aqh = new AsyncQueryHandler(mContext.getContentResolver()) {
            // onQueryComplete runs on the thread that created the handler, so this method must be
            // called from a thread with a Looper.
            protected void onQueryComplete(int token, Object cookie, Cursor c) {
                super.onQueryComplete(token, cookie, c);

                if(callback != null) {
                    Program program = null;
                    ProgramTransformer programTransformer = new ProgramTransformer();

                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        program =  programTransformer.cursorToProgram(c);
                        // The query below has no item_type filter, so with item_type DESC a
                        // placeholder row (type 3 or 2) sorts ahead of a type 1 row with the same
                        // start time. The loop breaks at the first type 1 row and otherwise keeps
                        // the last row it read.
                        if (program.getItemType() == 1)  {
                            break;
                        }
                    }
                    c.close();

                    callback.onProgram(program);
                }
            }
        };

        String selection = "channel_id=?";
        String [] selectionArgs = {channel.getChannelId()+""};
        String sortOrder = "starttime ASC, item_type DESC LIMIT 1";

        // Token 0 and a null cookie are passed because the anonymous handler serves only this one
        // query.
        aqh.startQuery(0, null, ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION, selection,
                selectionArgs, sortOrder);

    }

    /**
     * Remove all programs that have expired (end_time)
     */
    public void removeProgramsPassedEndtimeAsynchronously(final OnProgramsDeleteCompleteCallback callback) {

        // Same condition as removeProgramsPassedEndtimeSynchronously, but the current time is
        // taken now, when the delete is queued, not when it runs.
        String selection = "endtime<? AND item_type=?";
        String[] selectionArgs = {Util.getUnixTimestampWithTimeZoneOffset() + "", "1" };

        // Define an AsyncQueryHandler to run the query in a background
        AsyncQueryHandler aqh = new AsyncQueryHandler(mContext.getContentResolver()) {
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);
                if(callback != null) {
                    // The callback receives the number of deleted rows on the handler's creating
                    // thread.
                    callback.onProgramDeleteComplete(result);
                }
            }
        };

        aqh.startDelete(0, null, ContentProviderContractPrograms.CONTENT_URI, selection, selectionArgs);
    }

    public interface OnProgramsDeleteCompleteCallback {
        public void onProgramDeleteComplete(int delCount);
    }

    public interface OnProgramUpdateCompleteCallback {
        public void onProgramUpdateComplete(int updateCount);
    }

    /**
     * Get program from id from db
     */
    public Program getProgram(long id) {
        // The id is appended to the content URI, so the provider selects the row by URI and no
        // selection string is needed.
        Cursor c = mContext.getContentResolver().query(
                ContentUris.withAppendedId(ContentProviderContractPrograms.CONTENT_URI, id),
                ContentProviderContractPrograms.PROJECTION,
                null,
                null,
                null);

        // Turning the cursor into a Program is left to the transformer; this method only closes
        // the cursor afterwards.
        Program program = mProgramTransformer.cursorToProgramLastElement(c);
        c.close();

        return program;
    }

    /**
     * Get program by station id and channel id from db
     */

    public Program getProgram(String stationId, long channelId) {
        // Same station, type and channel filter that updateProgram uses, so this reads back what
        // that method writes.
        String selection = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = new String[]{
                stationId+"",
                "1",
                channelId+"" };


        Cursor c = mContext.getContentResolver().query(
                ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection,
                selectionArgs,
                null);

        Program program = mProgramTransformer.cursorToProgramLastElement(c);
        c.close();

        return program;
    }

    /**
     * Cursor loader for the program items of a channel, ordered by start time
     */

    public CursorLoader getChannelProgramListCursorLoader(long channelId, int limit) {
        String selection = "channel_id=?";
        String[] selectionArgs = {""+channelId};

        String sortOrder = "starttime ASC, item_type DESC";
        // A limit of zero or less adds no LIMIT, so every row of the channel is returned.
        if (limit > 0) {
            sortOrder += " LIMIT "+limit;
        }

        CursorLoader cursorLoader = new CursorLoader(
                mContext, ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection, selectionArgs, sortOrder);

        return cursorLoader;
    }


    /**
     * Return a cursor over the programs for given channel
     */

    public Cursor getChannlProgramListCursor(long channelId, int limit, boolean programsOnly) {
        String selection = "channel_id=?";
        String[] selectionArgs = {""+channelId};

        if (programsOnly) {
            selection += " AND item_type=?";
            // The argument array is rebuilt so that it holds one value for each placeholder in the
            // widened selection.
            selectionArgs = new String[] {"" + channelId, "1"};
        }


        String sortOrder = "starttime ASC, item_type DESC";
        if (limit > 0) {
            sortOrder += " LIMIT "+limit;
        }

        // The cursor is returned open; the caller owns it and must close it.
        Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                selection, selectionArgs, sortOrder);

        return cursor;
    }

    /**
     * Return the programs for given channel. The query is executed asynchronous, and the resulting cursor is
     * passed to the callback method onProgram().
     */

    public void getChannelProgramListCursor(long channelId, int limit, Context context, final OnChannelProgramDbCursorQueryCallback callback) {

        // Define an AsyncQueryHandler to run the query in a background
        AsyncQueryHandler aqh = new AsyncQueryHandler(context.getContentResolver()) {
            // The cursor goes to the callback still open, so closing it is the callback's job.
            // This handler uses the resolver of the context passed in, not the service's own
            // context.
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if(callback != null) {
                    callback.onProgram(cursor);
                }
            }
        };

        String selection = "channel_id=?";
        String[] selectionArgs = {""+channelId};

        String sortOrder = "starttime ASC, item_type DESC";
        if (limit > 0) {
            sortOrder += " LIMIT "+limit;
        }

        aqh.startQuery(0, null, ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION, selection,
                selectionArgs, sortOrder);
    }

    public interface OnChannelProgramDbCursorQueryCallback {
        public void onProgram(Cursor cursor);
    }

    public void deleteAllPrograms() {
        // Null selection deletes every row behind the URI, placeholders included.
        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI,
                    null, null);

    }

    /**
     * Calculate the current time in hours since the unix epoch
     */
    public long getHoursFromUnixTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Integer division floors to whole UTC hours since the epoch, e.g. 1,700,000,000,000 ms /
        // 3,600,000 = 472222; the device time zone plays no part.
        long hoursInUnixTime = calendar.getTimeInMillis() / 3600000;

        return hoursInUnixTime;
    }

    public long getHoursFromUnixTimestamp(long timeStamp) {
        // The timestamp is taken as epoch milliseconds and truncated to whole hours, in the same
        // unit the station URL expects.
        long hoursInUnixTime = timeStamp / 3600000;

        return hoursInUnixTime;
    }

    public int getTimeZoneOffsetInHours () {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        // The offset in milliseconds includes daylight saving at the current instant.
        int offset = timeZone.getOffset(System.currentTimeMillis());

        // Integer division truncates toward zero, so half-hour zones lose the half: +19,800,000 ms
        // (5.5 h) gives 5, and -12,600,000 ms gives -3.
        int hourOffset = offset / (1000 * 60 * 60);

        return hourOffset;
    }
}
