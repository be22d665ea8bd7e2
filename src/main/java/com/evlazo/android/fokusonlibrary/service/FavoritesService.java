/*
 * Mirrors the server's favorite channel lists into two content-provider tables, one for favorites
 * and one for their channel links, and sends list reads and edits to a portal REST endpoint
 * through Volley. updateElseInsertHttpFavorites writes server responses: it tries an update by
 * favorite_id, inserts when no row changed, and stamps every written row with one timestamp so
 * that rows left with an older stamp can be deleted afterwards. getFavorites rebuilds Favorite
 * objects with their channel ids in sort_order. getSortedFavoriteLists applies the selected lists
 * to a channel list's sort order and visibility. The network methods build their URLs from the
 * stored portal client URL, send the request as the active user, and report results only through
 * the listeners passed in.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavoriteChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavorites;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;

import java.util.ArrayList;
import java.util.List;

public class FavoritesService extends BaseService {
    private static final String TAG = FavoritesService.class.getSimpleName();

    /**
     * Converts between HTTP responses, cursors, ContentValues and Favorite objects.
     */
    private FavoritesTransformer mFavoritesTransformer;

    public FavoritesService() {
        mFavoritesTransformer = new FavoritesTransformer();
    }

    /**
     * Update database with favorites
     *
     * @param httpFavoriteResponseList favorites to update
     * @param context
     * @param filterName               if favorite should be limited to a certain name
     */
    public synchronized void updateElseInsertHttpFavorites(HttpFavoriteResponse[] httpFavoriteResponseList, Context context, String filterName) {

        // The method is synchronized on the service instance, so concurrent calls on one instance
        // run one after another. A null response list writes nothing and purges nothing.
        if (httpFavoriteResponseList != null) {
            // Every favorite and link row written in this pass gets this same stamp.
            long updateTimeStamp = System.currentTimeMillis();

            List<Favorite> favoriteList = mFavoritesTransformer.httpFavoritesResponseListToFavoritesList(httpFavoriteResponseList);

            for (Favorite favorite : favoriteList) {
                // Favorites whose name differs from filterName, compared case-insensitively, are
                // not written. They keep their older stamp and are therefore deleted by the purge
                // below.
                if (filterName != null && !(favorite.getName().equalsIgnoreCase(filterName))) {
                    continue;
                }

                // An update that changes zero rows means the favorite is new, so it is inserted.
                int noOfUpdatedRows = updateFavorite(favorite, context, updateTimeStamp);
                if (noOfUpdatedRows == 0) {
                    insertFavorite(favorite, context, updateTimeStamp);
                }
            }

            // Both purges delete rows whose stamp is strictly older than this pass, which removes
            // every favorite and link the response did not include.
            removeObsoleteFavorites(updateTimeStamp, context);
            removeObsoleteFavoriteChannels(updateTimeStamp, context);
        }

    }


    /**
     * Builds one ordered list of channel ids from all selected favorites, then gives each channel
     * its index in that list as its sort order and marks it visible. Channels not in the list are
     * hidden with order 0. The channels passed in are changed in place and returned.
     */
    public List<Channel> getSortedFavoriteLists(List<Favorite> favorites, List<Channel> channels) {
        List<Long> channelSortOrderList = new ArrayList<Long>();
        if (favorites != null && favorites.size() > 0) {
            boolean foundSelectedFavoriteList = false;
            for (Favorite favorite : favorites) {
                if (favorite.isSelected()) {
                    foundSelectedFavoriteList = true;
                    List<Long> favoriteChannelIdArray = favorite.getFavoriteListOrder();
                    for (int i = 0; i < favoriteChannelIdArray.size(); i++) {
                        long favoriteChannelId = favoriteChannelIdArray.get(i);
                        // Duplicates keep their first position: selected lists [5,3] and [3,9]
                        // give the order [5,3,9], so channel 9 gets sort order 2.
                        if (!channelSortOrderList.contains(favoriteChannelId)) {
                            channelSortOrderList.add(favoriteChannelId);
                        }

                    }
                }
            }
            boolean foundFavouriteChannel = false;
            for (Channel channel : channels) {
                int sortOrder = channelSortOrderList.indexOf(channel.getChannelId());
                if (sortOrder != -1) {
                    channel.setSortOrderFavorite(sortOrder);
                    channel.setVisibleFavorite(true);
                    foundFavouriteChannel = true;
                } else {
                    channel.setSortOrderFavorite(0);
                    channel.setVisibleFavorite(false);
                }
            }

            // If nothing is selected or no channel matched, every channel is shown with order 0
            // instead of hiding them all.
            if (!foundSelectedFavoriteList || !foundFavouriteChannel) {
                for (Channel channel : channels) {
                    channel.setSortOrderFavorite(0);
                    channel.setVisibleFavorite(true);
                }
            }
        } else {
            // With no favorites at all, every channel is shown with order 0.
            for (Channel channel : channels) {
                channel.setSortOrderFavorite(0);
                channel.setVisibleFavorite(true);
            }
        }
        return channels;
    }


    /**
     * Updates the favorite row by favorite_id and returns the number of rows changed. A return of
     * 0 tells updateElseInsertHttpFavorites to insert instead.
     */
    public int updateFavorite(Favorite favorite, Context context, long updateTimestamp) {
        ContentValues cv;
        cv = mFavoritesTransformer.favoriteToContentValues(favorite, updateTimestamp);

        String selection = "favorite_id=?";

        String[] whereArgs = new String[1];
        whereArgs[0] = "" + favorite.getFavoriteId();

        int noOfUpdates = context.getContentResolver().update(ContentProviderContractFavorites.CONTENT_URI, cv, selection, whereArgs);


        List<Long> favoriteListOrder = favorite.getFavoriteListOrder();
        // Links are written only when the favorite row existed; for a new favorite, insertFavorite
        // writes them.
        if (noOfUpdates > 0 && favoriteListOrder != null) {
            for (int i = 0; i < favoriteListOrder.size(); i++) {
                // The position in favoriteListOrder becomes the sort order. Each link is updated
                // first and inserted only if no row changed.
                if (updateFavoriteChannels(favorite, favoriteListOrder.get(i), context, i, updateTimestamp) == 0) {
                    insertFavoriteChannel(favorite, favoriteListOrder.get(i), context, i, updateTimestamp);
                }
            }
        }
        return noOfUpdates;
    }

    /**
     * The new row id comes from the last segment of the returned URI, for example ".../7" gives 7.
     * The links are then written with the same update-then-insert rule.
     */
    public Favorite insertFavorite(Favorite favorite, Context context, long updateTimestamp) {
        ContentValues cv;
        cv = mFavoritesTransformer.favoriteToContentValues(favorite, updateTimestamp);

        Uri uri = context.getContentResolver().insert(ContentProviderContractFavorites.CONTENT_URI, cv);

        long id = Long.valueOf(uri.getLastPathSegment());
        favorite.setId(id);

        List<Long> favoriteListOrder = favorite.getFavoriteListOrder();
        for (int i = 0; i < favoriteListOrder.size(); i++) {
            if (updateFavoriteChannels(favorite, favoriteListOrder.get(i), context, i, updateTimestamp) == 0) {
                insertFavoriteChannel(favorite, favoriteListOrder.get(i), context, i, updateTimestamp);
            }
        }
        return favorite;
    }

    /**
     * Matches the link on the pair favorite_id and channel_id, and returns the number of rows
     * changed.
     */
    private int updateFavoriteChannels(Favorite favorite, long channelId, Context context, int sortOrder, long updateTimestamp) {
        ContentValues cv;
        cv = mFavoritesTransformer.favoriteChannelToContentValues(favorite.getFavoriteId(), channelId, sortOrder, updateTimestamp);

        String selection = "favorite_id=? AND channel_id=?";
        String[] whereArgs = {"" + favorite.getFavoriteId(), "" + channelId};

        int noOfUpdates = context.getContentResolver().update(ContentProviderContractFavoriteChannels.CONTENT_URI, cv, selection, whereArgs);

        return noOfUpdates;
    }

    private void insertFavoriteChannel(Favorite favorite, long channelId, Context context, int sortOrder, long updateTimestamp) {
        ContentValues cv;
        cv = mFavoritesTransformer.favoriteChannelToContentValues(favorite.getFavoriteId(), channelId, sortOrder, updateTimestamp);

        context.getContentResolver().insert(ContentProviderContractFavoriteChannels.CONTENT_URI, cv);
    }

    /**
     * Returns a cursor over favorites named "favourites"; with filterUnselected, only rows whose
     * selected value is "1". The caller must close the cursor.
     */
    public Cursor getDefaultFavoriteListCursor(Context context, boolean filterUnselected) {
        Cursor c;
        if (filterUnselected) {
            String selection = "favorites.name=? AND favorites.selected=?";

            String[] selectionArgs = {"favourites", "1"};

            c = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION, selection, selectionArgs, null);
        } else {
            String selection = "favorites.name=?";

            String[] selectionArgs = {"favourites"};

            c = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION, selection, selectionArgs, null);
        }
        return c;
    }

    /**
     * Runs one extra link query per favorite, ordered by sort_order, so channelIds keeps the
     * stored order. Channel ids of -1 returned by the transformer are skipped.
     */
    public List<Favorite> getFavorites(Context context) {

        Cursor cursorFavorites = context.getContentResolver().query(ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION, null, null, null);

        List<Favorite> favorites = new ArrayList<Favorite>();
        while (cursorFavorites.moveToNext()) {
            Favorite favorite;
            favorite = mFavoritesTransformer.cursorToFavorite(cursorFavorites);

            String selection = "favoritelists.favorite_id=?";

            String[] selectionArgs = {"" + favorite.getFavoriteId()};

            Cursor cursorFavoriteChannels = context.getContentResolver().query(ContentProviderContractFavoriteChannels.CONTENT_URI, ContentProviderContractFavoriteChannels.PROJECTION, selection, selectionArgs, "sort_order");

            List<Long> channelIds = new ArrayList<Long>();
            while (cursorFavoriteChannels.moveToNext()) {
                long channelId = mFavoritesTransformer.cursorToFavoriteChannelId(cursorFavoriteChannels);

                if (channelId != -1) {
                    channelIds.add(channelId);
                }
            }
            cursorFavoriteChannels.close();

            favorite.setFavoriteListOrder(channelIds);


            favorites.add(favorite);
        }
        cursorFavorites.close();

        return favorites;
    }

    /**
     * The comparison is strictly less than, so rows stamped in the current pass carry an equal
     * stamp and survive.
     */
    private int removeObsoleteFavorites(long updateTimestamp, Context context) {
        String selection = "update_timestamp<?";
        String whereArgs[] = {"" + updateTimestamp};
        return context.getContentResolver().delete(ContentProviderContractFavorites.CONTENT_URI, selection, whereArgs);
    }

    private int removeObsoleteFavoriteChannels(long updateTimestamp, Context context) {
        String selection = "update_timestamp<?";
        String whereArgs[] = {"" + updateTimestamp};
        return context.getContentResolver().delete(ContentProviderContractFavoriteChannels.CONTENT_URI, selection, whereArgs);
    }


    /**
     * Sends an asynchronous GET to "<portal>/auth/rs/profiles/active/favoritelists/", where
     * formatting with an empty string leaves the trailing slash. The setting and active user are
     * read again on every call.
     */
    public void getFavoriteList(Context context, String foPlayerVersion, GsonRequest.SuccessListener<HttpFavoriteResponse[], HttpFavoriteRequest> successListener, Response.ErrorListener errorListener) {

        SettingService settingService = new SettingService(context);
        Setting setting = settingService.getSetting();
        String url = setting.getPortalClientUrl();

        UserService userService = new UserService(context);
        User user = userService.getActiveUser();

        HttpFavoriteRequest httpFavoriteRequest = new HttpFavoriteRequest();
        httpFavoriteRequest.setFoPlayerVersion(foPlayerVersion);

        httpFavoriteRequest.setUrl(url + String.format("/auth/rs/profiles/active/favoritelists/%s", ""));

        GsonRequest<HttpFavoriteResponse[], HttpFavoriteRequest> request = new GsonRequest<HttpFavoriteResponse[], HttpFavoriteRequest>(com.android.volley.Request.Method.GET, httpFavoriteRequest, HttpFavoriteResponse[].class, successListener, errorListener, null, user);

        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();
        rq.add(request);
    }


    public void createFavoriteList(String name, List<Long> channelId, boolean selected, int sortOrder, GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> successListener, Response.ErrorListener errorListener, Context context) {

        SettingService settingService = new SettingService(context);
        Setting setting = settingService.getSetting();
        String url = setting.getPortalClientUrl();

        UserService userService = new UserService(context);
        User user = userService.getActiveUser();

        HttpFavoriteRequest httpFavoriteRequest = new HttpFavoriteRequest();
        httpFavoriteRequest.setUrl(url + String.format("/auth/rs/profiles/active/favoritelists/%s", ""));
        httpFavoriteRequest.setName(name);
        httpFavoriteRequest.setChannelType("TV");
        httpFavoriteRequest.setSortOrder(sortOrder);
        httpFavoriteRequest.setSelected(selected);
        httpFavoriteRequest.setFavoriteListOrder(channelId);

        GsonRequest<HttpFavoriteResponse, HttpFavoriteRequest> request = new GsonRequest<HttpFavoriteResponse, HttpFavoriteRequest>(com.android.volley.Request.Method.POST, httpFavoriteRequest, HttpFavoriteResponse.class, successListener, errorListener, null, user);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        request.setBodyContentType("application/json");
        request.addBody(gson.toJson(httpFavoriteRequest));
        Log.e(TAG, "Body: " + gson.toJson(httpFavoriteRequest));
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();
        rq.add(request);
    }


    /**
     * PUTs to the list's own path, so favoriteListId 12 gives ".../favoritelists/12"; the body is
     * built the same way as in createFavoriteList.
     */
    public void updateFavoriteList(long favoriteListId, String name, List<Long> channelId, boolean selected, int sortOrder, GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> successListener, Response.ErrorListener errorListener, Context context) {

        SettingService settingService = new SettingService(context);
        Setting setting = settingService.getSetting();
        String url = setting.getPortalClientUrl();

        UserService userService = new UserService(context);
        User user = userService.getActiveUser();

        HttpFavoriteRequest httpFavoriteRequest = new HttpFavoriteRequest();
        httpFavoriteRequest.setUrl(url + String.format("/auth/rs/profiles/active/favoritelists/%s", "" + favoriteListId));
        httpFavoriteRequest.setName(name);
        httpFavoriteRequest.setChannelType("TV");
        httpFavoriteRequest.setSortOrder(sortOrder);
        httpFavoriteRequest.setSelected(selected);
        httpFavoriteRequest.setFavoriteListOrder(channelId);
        GsonRequest<HttpFavoriteResponse, HttpFavoriteRequest> request = new GsonRequest<HttpFavoriteResponse, HttpFavoriteRequest>(com.android.volley.Request.Method.PUT, httpFavoriteRequest, HttpFavoriteResponse.class, successListener, errorListener, null, user);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        request.setBodyContentType("application/json");
        request.addBody(gson.toJson(httpFavoriteRequest));
        Log.e(TAG, "Body: " + gson.toJson(httpFavoriteRequest));
        RequestQueue rq = VolleyQueueSingleton.getInstance(context).getRequestQueue();
        rq.add(request);

    }
    /**
     * Deletes every row in both tables, regardless of timestamp.
     */
    public void deleteAllFavorites(Context context) {
        context.getContentResolver().delete(ContentProviderContractFavorites.CONTENT_URI, null, null);
        context.getContentResolver().delete(ContentProviderContractFavoriteChannels.CONTENT_URI, null, null);
    }
}
