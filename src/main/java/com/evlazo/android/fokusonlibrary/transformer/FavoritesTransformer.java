package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to transform between Favorite, HttpFavoriteResponse and Channel
 */
public class FavoritesTransformer {


    /**
     * A null response array yields an empty list rather than null.
     */
    public List<Favorite> httpFavoritesResponseListToFavoritesList(HttpFavoriteResponse[] list) {
        Favorite favorite;
        List<Favorite> favoriteList = new ArrayList<>();

        if (list != null) {
            for (HttpFavoriteResponse httpFavoriteResponse : list) {
                favorite = new Favorite();
                favorite.setChannelType(httpFavoriteResponse.getChannelType());
                favorite.setFavoriteListOrder(httpFavoriteResponse.getFavoriteListOrder());
                favorite.setFavoriteId(httpFavoriteResponse.getId());
                favorite.setName(httpFavoriteResponse.getName());
                favorite.setSelected(httpFavoriteResponse.isSelected());
                favorite.setSortOrder(httpFavoriteResponse.getSortOrder());

                favoriteList.add(favorite);
            }
        }
        return favoriteList;
    }


    /**
     * Converts a favoriteId, channelId, sortOrder and update timestamp into a ContentValues
     * to be inserted into the favorite channels table
     * @param favoriteId The id of the favorite
     * @param channelId The id of the channel
     * @param sortOrder The order of the channel in the favorite channel list
     * @param updateTimestamp A millisecond timestamp
     * @return A ContentValue to to be inserted into the favorite channels table
     */
    public ContentValues favoriteChannelToContentValues(long favoriteId, long channelId, int sortOrder, long updateTimestamp) {
        ContentValues cv = new ContentValues();
        cv.put("favorite_id", favoriteId);
        cv.put("channel_id", channelId);
        cv.put("sort_order", sortOrder);
        cv.put("update_timestamp", updateTimestamp);
        return cv;
    }

    /**
     * Converts a Favorite and an update timestamp into a ContentValues to be inserted into the
     * favorites table
     * @param favorite The Favorite to be inserted into the favorites table
     * @param updateTimestamp A millisecond timestamp
     * @return ContentValues to be inserted into the favorites table
     */
    public ContentValues favoriteToContentValues(Favorite favorite, long updateTimestamp) {
        ContentValues cv = new ContentValues();

        cv.put("channel_type", favorite.getChannelType());
        cv.put("favorite_id", favorite.getFavoriteId());
        cv.put("name", favorite.getName());
        cv.put("selected", favorite.isSelected() ? 1 : 0);
        cv.put("update_timestamp", updateTimestamp);
        // The column name "sort_oder" is read back with the same spelling in cursorToFavorite;
        // both must change together.
        cv.put("sort_oder", favorite.getSortOrder());


        return cv;
    }

    /**
     * Converts a channel id, a favorite sort order and a visibility flag into a ContentValues
     * for a channel row
     * @param channelId The channel id
     * @param favoriteSortOrder The sort order
     * @param visible Whether the channel is visible as a favorite
     * @return ContentValues to be used in the channel table
     */
    public ContentValues addFavoriteToChannelContentValues(long channelId, int favoriteSortOrder, boolean visible) {
        ContentValues cv = new ContentValues();
        cv.put("channel_id", channelId);
        cv.put("sort_order_favorites", favoriteSortOrder);
        cv.put("visible_favorite", visible ? 1 : 0);
        return cv;
    }
    
    /**
     * Converts a Cursor to a channel id.
     * @param c Cursor must contain the column channel_id
     * @return channel id or -1 if not found
     */
    public long cursorToFavoriteChannelId(Cursor c) {
        // -1 is returned when the cursor is null or past the last row; callers must test for it
        // before using the id.
        long channelId = -1;

        if (c != null && !c.isAfterLast()) {
            channelId = c.getLong(c.getColumnIndex("channel_id"));
        }
        
        return channelId;

    }

    /**
     * Converts a Cursor to a Favorite
     * @param cursor Cursor positioned on a favorite row
     * @return the Favorite
     */
    public Favorite cursorToFavorite(Cursor cursor) {

        Favorite favorite;

        // Unlike the other cursor converters, this throws instead of returning null.
        if (cursor == null || cursor.isAfterLast()) {
            throw new NullPointerException("Cursor is null or empty");
        } else {
            favorite = new Favorite();
        }

        // dumpCursor walks every row and then restores the original position, so the reads below
        // still use the current row.
        DatabaseUtils.dumpCursor(cursor);

        favorite.setName(cursor.getString(cursor
                .getColumnIndex("name")));

        favorite.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));

        // Only the value 1 counts as selected, matching the 1/0 written by
        // favoriteToContentValues.
        favorite.setSelected(cursor.getInt(cursor
                .getColumnIndex("selected")) == 1 ? true
                : false);

        favorite.setSortOrder(cursor.getInt(cursor
                .getColumnIndex("sort_oder")));

        favorite.setFavoriteId(cursor.getLong(cursor
                .getColumnIndex("favorite_id")));

        favorite.setChannelType(cursor.getString(cursor
                .getColumnIndex("channel_type")));

        return favorite;
    }
}
