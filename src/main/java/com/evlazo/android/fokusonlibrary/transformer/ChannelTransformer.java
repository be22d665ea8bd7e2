/*
 * Converts channel data between server responses, Channel objects and database rows, in both
 * directions. The constructor reads the display size once and keeps it as the default icon size.
 * Response conversion and cursor reading both build an icon URL from the settings' portal URL and
 * the channel's icon reference. The ContentValues builders cover different column sets: full rows,
 * lock-validation fields only, or favorite fields only.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Utility class for translating Channel objects represented as HttpChannelResponse,
 * Channel and cursor into the same data
 *
 * @See HttpChannelResponse, Channel
 */
public class ChannelTransformer {

    private static final String TAG = ChannelTransformer.class.getSimpleName();

    /**
     * Display width and height in pixels, read once at construction and never refreshed. Later
     * rotation or resizing does not change them.
     */
    private int mWidth;
    private int mHeight;
    private Setting mSetting;


    public ChannelTransformer(Context applicationContext, Setting setting) {

        // Calculate the width and height of the display
        WindowManager wm = (WindowManager) applicationContext
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The size reflects the display's rotation at this moment, so the same device can give
        // swapped width and height.
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;

        mSetting = setting;
    }

    /**
     * Builds a channel-table row. Columns left out are not touched by an update. With
     * changeUpdateTimestamp false, the stored update_timestamp survives. With addProgramRows
     * false, or with incomplete program data, the stored program columns survive.
     */
    public ContentValues channelToContentValues(Channel channel, boolean
            changeUpdateTimestamp, boolean addProgramRows) {
        ContentValues cv = new ContentValues();

        cv.put("channel_id", channel.getChannelId());
        cv.put("channeltype", channel.getChannelType());
        cv.put("description", channel.getDescription());
        cv.put("epg_station_id", channel.getEpgStationId());
        cv.put("icon_ref", channel.getIconImageRef());
        cv.put("icon_ext", channel.getIconImageExt());
        cv.put("icon_id", channel.getIconImageId());
        cv.put("name", channel.getName());
        cv.put("operator_ref", channel.getOperatorRef());
        cv.put("visible_favorite", channel.isVisibleFavorite() ? 1 : 0);
        cv.put("sort_order_favorites", channel.getSortOrderFavorite());
        cv.put("timeshiftable", channel.isTimeshiftable() ? 1 : 0);
        // The end-hour value goes into the unix_time_start_hour column. cursorToChannel reads that
        // same column back into setUnixTimeEndHour, so a round trip keeps the value.
        cv.put("unix_time_start_hour", channel.getUnixTimeEndHour());
        cv.put("parental_lock", channel.isParentalLock() ? 1 : 0);

        if (changeUpdateTimestamp) {
            cv.put("update_timestamp", channel.getUpdateTimestamp());
        }

        cv.put("sort_order", channel.getSortOrderChannel());

        if (addProgramRows) {

            // A "now" program is written only when its title, start and end are all non-null. A
            // partial set writes none of the three columns.
            if (channel.getProgramNowTitle() != null && channel.getProgramNowEndTime() != null && channel.getProgramNowStartTime()  != null) {
                cv.put("program_starttime_first", channel.getProgramNowStartTime().getTime());
                cv.put("program_endtime_first", channel.getProgramNowEndTime().getTime());
                cv.put("program_title_first", channel.getProgramNowTitle());
            }

            if (channel.getProgramNextTitle() != null && channel.getProgramNextEndTime() != null && channel.getProgramNextStartTime()  != null) {
                cv.put("program_title_second", channel.getProgramNextTitle());
                cv.put("program_starttime_second", channel.getProgramNextStartTime().getTime());
                cv.put("program_endtime_second", channel.getProgramNextEndTime().getTime());
            }
        }
        // The lock is stored as the enum's name, and getChannelLock turns it back into the enum.
        // The channel's lock must be non-null here. Lock-validation columns are not written here;
        // channelLockToContentValues writes them.
        cv.put("channel_lock", channel.getChannelLock().name());

        return cv;
    }

    /**
     * Holds only the two lock-validation columns, so an update with it leaves every other channel
     * column as it is.
     */
    public ContentValues channelLockToContentValues(Channel channel) {
        ContentValues cv = new ContentValues();

        cv.put("channel_lock_validation_timestamp", channel.getChannelLockValidationTimestamp());
        cv.put("ui_parental_locked", channel.isUiParentalLocked() ? 1 : 0);
        return cv;
    }

    /**
     * Holds only the favorite columns, for updates that change favorite placement or visibility
     * without rewriting the channel.
     */
    public ContentValues channelFavoritesToContentValues(Channel channel) {
        ContentValues cv = new ContentValues();
        cv.put("sort_order_favorites", channel.getSortOrderFavorite());
        cv.put("visible_favorite", channel.isVisibleFavorite() ? 1 : 0);
        return cv;
    }



    /**
     * Uses the display size captured in the constructor as the icon size.
     */
    public Channel cursorToChannel(Cursor c) {
        return cursorToChannel(c, mWidth, mHeight);
    }

    /**
     * Converts a channel cursor to a Channel object
     * @param c Cursor containing channel information
     * @param widthInPixel The preferred icon width in pixels
     * @param heightInPixel The preferred icon height in pixels
     * @return The Channel object or null if the cursor is not
     * containing channel information
     */
    public Channel cursorToChannel(Cursor c, int widthInPixel, int heightInPixel) {
        /**
         * If the cursor is null or after last we return a null object
         */
        Channel channel = null;

        // Reads the row the cursor is on now, so the caller must already have moved it onto a row.
        // The query must return every column read below.
        if (c != null && !c.isAfterLast()) {
            channel = new Channel();
            channel.setChannelType(c.getString(c.getColumnIndex("channeltype")));
            channel.setDescription(c.getString(c.getColumnIndex("description")));
            channel.setEpgStationId(c.getLong(c.getColumnIndex("epg_station_id")));
            channel.setId(c.getLong(c.getColumnIndex("_id")));
            channel.setIconImageRef(c.getString(c.getColumnIndex("icon_ref")));
            channel.setIconImageExt(c.getString(c.getColumnIndex("icon_ext")));
            channel.setIconImageId(c.getString(c.getColumnIndex("icon_id")));
            channel.setName(c.getString(c.getColumnIndex("name")));
            channel.setOperatorRef(c.getString(c.getColumnIndex("operator_ref")));
            channel.setChannelId(c.getLong(c.getColumnIndex("channel_id")));
            channel.setUpdateTimestamp(c.getLong(c.getColumnIndex("update_timestamp")));
            channel.setSortOrderChannel(c.getInt(c.getColumnIndex("sort_order")));
            channel.setVisibleFavorite(c.getInt(c.getColumnIndex("visible_favorite")) == 1);
            channel.setSortOrderFavorite(c.getInt(c.getColumnIndex("sort_order_favorites")));
            // Channels converted by httpChannelListResponseToChannelList carry epoch-zero program
            // times and empty titles, so those are the values that come back here for channels
            // without program data.
            channel.setProgramNowStartTime(new Date(c.getLong(c.getColumnIndex("program_starttime_first"))));
            channel.setProgramNowEndTime(new Date(c.getLong(c.getColumnIndex("program_endtime_first"))));
            channel.setProgramNowTitle(c.getString(c.getColumnIndex("program_title_first")));
            channel.setProgramNextStartTime(new Date(c.getLong(c.getColumnIndex("program_starttime_second"))));
            channel.setProgramNextEndTime(new Date(c.getLong(c.getColumnIndex("program_endtime_second"))));
            channel.setProgramNextTitle(c.getString(c.getColumnIndex("program_title_second")));
            // Must come after setIconImageRef, because getImageIconUrl builds the URL from the
            // icon reference already set on the channel.
            channel.setIconImageUrl(getImageIconUrl(channel, widthInPixel, heightInPixel));
            channel.setTimeshiftable(c.getInt(c.getColumnIndex("timeshiftable")) == 1);
            channel.setUnixTimeEndHour(c.getInt(c.getColumnIndex("unix_time_start_hour")));
            channel.setParentalLock(c.getInt(c.getColumnIndex("parental_lock")) == 1);
            // Any stored value other than 1 reads as unlocked.
            channel.setUiParentalLocked(c.getInt(c.getColumnIndex("ui_parental_locked")) != 1? false:true);
            channel.setChannelLock(getChannelLock(c.getString(c.getColumnIndex("channel_lock"))));
            channel.setChannelLockValidationTimestamp(c.getLong(c.getColumnIndex("channel_lock_validation_timestamp")));

        }





        return channel;
    }

    /**
     * Makes one Channel per response entry, in array order, and stamps every one with the same
     * update timestamp and end hour. The array must be non-null for the loop.
     */
    public List<Channel> httpChannelListResponseToChannelList(HttpChannelResponse[] httpChannelListResponse, long updateTimestamp, long unixTimeEndHour) {
        List<Channel> channelList = new ArrayList<>();

        int i = 0;
        for (HttpChannelResponse httpChannelResponse :  httpChannelListResponse) {
            Channel channel = new Channel();

            channel.setChannelId(httpChannelResponse.getId());
            channel.setChannelType(httpChannelResponse.getChannelType());
            channel.setDescription(httpChannelResponse.getDescription());
            channel.setEpgStationId(httpChannelResponse.getEpgStationId());
            // Icon fields and the icon URL are set only when the response has an icon image.
            // Otherwise the URL stays unset.
            if (httpChannelResponse.getIconImage()!=null) {
                channel.setIconImageExt(httpChannelResponse.getIconImage().getExt());
                channel.setIconImageId(httpChannelResponse.getIconImage().getId());
                channel.setIconImageRef(httpChannelResponse.getIconImage().getRef());
                // The icon reference is set first so the URL can include it.
                channel.setIconImageUrl(getImageIconUrl(channel, mWidth, mHeight));
            }
            channel.setName(httpChannelResponse.getName());
            channel.setOperatorRef(httpChannelResponse.getOperatorRef());
            channel.setUpdateTimestamp(updateTimestamp);
            // Program fields get placeholders: an empty title and epoch-zero times. These pass the
            // all-non-null check in channelToContentValues, so the placeholders are stored.
            channel.setProgramNowTitle("");
            channel.setProgramNowStartTime(new Date(0));
            channel.setProgramNowEndTime(new Date(0));
            channel.setProgramNowRecording(false);
            channel.setProgramNextTitle("");
            channel.setProgramNextStartTime(new Date(0));
            channel.setProgramNextEndTime(new Date(0));
            channel.setProgramNextRecording(false);
            // Post-increment makes sort order the zero-based array index. For example, the third
            // response gets sort order 2.
            channel.setSortOrderChannel(i++);
            channel.setTimeshiftable(httpChannelResponse.isTimeshiftable());
            channel.setUnixTimeEndHour(unixTimeEndHour);
            channel.setParentalLock(httpChannelResponse.isParentalLock());
            channel.setChannelLockValidationTimestamp(0);
            channel.setUiParentalLocked(false);
            channelList.add(channel);
        }

        return channelList;
    }

    /**
     * Turns a stored lock name back into the enum. Null and unrecognised strings both give
     * UNDEFINED.
     */
    private ChannelLock getChannelLock(String channelLockStr) {

        if (channelLockStr == null) {
            return ChannelLock.UNDEFINED;
        } else if (channelLockStr.equals(ChannelLock.LOCKED.name())) {
            return ChannelLock.LOCKED;
        } else if (channelLockStr.equals(ChannelLock.UNDEFINED.name())) {
            return ChannelLock.UNDEFINED;
        } else if (channelLockStr.equals(ChannelLock.UNLOCKED.name())) {
            return ChannelLock.UNLOCKED;
        }

        return ChannelLock.UNDEFINED;
    }



    /**
     * Each dimension is capped at 640 on its own. A 1080x1920 display gives "_i640x640.png", and
     * 480x800 gives "_i480x640.png". A null icon reference is concatenated as the text "null".
     */
    private String getImageIconUrl(Channel channel, int widthInPixel, int heightInPixel) {
        // ask the quality to be no more than 640

        if (widthInPixel > 640) {
            widthInPixel = 640;
        }

        if (heightInPixel > 640) {
            heightInPixel = 640;
        }
        // We assume that the icon is a png.
        String url = mSetting.getPortalClientUrl() + "/res/" + channel.getIconImageRef() + "_i" + widthInPixel + "x" + heightInPixel + ".png";
        return url;

    }


}
