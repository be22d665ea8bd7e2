/*
 * Gives the rest of the library one place to reach TV channels, which live in two stores. The
 * first is a content provider at ContentProviderContractChannels.CONTENT_URI, read and written
 * through synchronous queries, CursorLoaders or AsyncQueryHandler callbacks. The second is the
 * portal's REST endpoints, reached by queueing GsonRequests on the shared Volley queue with the
 * active user attached. ChannelTransformer turns cursor rows into Channel objects and Channel
 * objects into ContentValues. Update timing is shared through UserService: notifyChannelsUpdated
 * stamps the active user, and isTimeToUpdateChannels compares the clock against that stamp.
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
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChannelService extends BaseService {

	private final static String TAG = ChannelService.class.getSimpleName();

	/**
	 * Minimum gap between channel updates, in milliseconds; 60000 ms is one minute.
	 */
	private static final long UPDATE_INTERVAL = 60000;

	private Context mContext;
	private SettingService mSettingService;
	private ProgramService mProgramService;
	private UserService mUserService;
	private ChannelTransformer mChannelTransformer;

	/**
	 * Read once in the constructor and used as the prefix of every REST URL, so a portal URL
	 * changed in the settings later is not seen by an existing instance.
	 */
	private String mPortalUrl;

	/**
	 * Receives the cursor from an asynchronous query; the cursor is passed on unclosed, so closing
	 * it is up to the implementation.
	 */
	public interface OnDbCursorQueryCallback {
		void onCursorLoaded(Cursor c);
	}

	public ChannelService(Context context) {
		mContext = context;
		mSettingService = new SettingService(context);

		// Both the portal URL and the setting given to the transformer come from the setting as
		// stored at construction time.
		mPortalUrl = mSettingService.getSetting().getPortalClientUrl();

		mChannelTransformer = new ChannelTransformer(mContext, mSettingService.getSetting());
		mProgramService = new ProgramService(context);
		mUserService = new UserService(context);
	}

	/**
	 * Uses the same favorites query and order as getFavoriteChannelListCursor, so a position here
	 * matches a list built from that cursor; the cursor is closed before returning.
	 */
	public Channel getFavoriteChannelByPosition(int position) {
		Channel channel = null;
		Cursor cursor = getFavoriteChannelListCursor();
		cursor.moveToPosition(position);

		channel = mChannelTransformer.cursorToChannel(cursor);

		cursor.close();
		return channel;
	}

	/**
	 * Scans favorites in display order, comparing channel ids, and returns the cursor position of
	 * the first match; position stays 0 when no favorite matches.
	 */
	public int getPositionByChannel(Channel channel) {
		int position = 0;
		Cursor cursor = getFavoriteChannelListCursor();
		
		while(cursor.moveToNext()) {
			Channel currentChannel= mChannelTransformer.cursorToChannel(cursor);
			if(currentChannel.getChannelId() == channel.getChannelId()) {
				position = cursor.getPosition();
				break;
			}
		}
		cursor.close();
		return position;
	}
	
	
	public boolean isTimeToUpdateChannels() {

		User user = mUserService.getActiveUser();

		if (user != null) {
			// Example: with a stamp of 1,000,000 this is true only once the clock passes
			// 1,060,000. With no active user it returns false, so no update is signaled.
			return System.currentTimeMillis() > user.getEpgUpdateTimestamp() + UPDATE_INTERVAL;
		}

		return false;
	}

	/**
	 * Queues an asynchronous GET to /auth/rs/channels with model, subscribed=true and type=TV as
	 * parameters; results arrive only through the listeners, and nothing is written to the
	 * provider here.
	 */
	public void loadChannels(String foPlayerModel, final GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest> successListener, Response.ErrorListener errorListener) {
		final User user = mUserService.getActiveUser();
		HttpChannelRequest httpChannelRequest = new HttpChannelRequest();
		httpChannelRequest.setUrl(mPortalUrl + "/auth/rs/channels");

		Map<String, String> params = new HashMap<>();
		params.put("model", foPlayerModel);
		params.put("subscribed", "true");
		params.put("type", "TV");

		RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
		GsonRequest<HttpChannelResponse[], HttpChannelRequest> channelRequest = new GsonRequest<HttpChannelResponse[], HttpChannelRequest>(Request.Method.GET, httpChannelRequest, HttpChannelResponse[].class, successListener, errorListener, params, user);
		rq.add(channelRequest);
	}



	/**
	 * Synchronized on this instance, so two calls on it cannot interleave reading and updating the
	 * active user.
	 */
	public synchronized void notifyChannelsUpdated() {
		// Store current time in database, used to calculate when the next
		// update is due.

		User user = mUserService.getActiveUser();
		// With no active user nothing is stored, and isTimeToUpdateChannels keeps returning false.
		if (user != null) {
			user.setEpgUpdateTimestamp(System.currentTimeMillis());
			mUserService.update(user);
		}
	}

	public void getPlaybackInfo(Channel channel, FoMediaPlayer foMediaPlayer, final String playbackSessionId, GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> successListener, Response.ErrorListener errorListener) {

		// Example: channel id 42 gives the portal URL followed by /auth/rs/channels/42/play.
		String url = mPortalUrl + String.format("/auth/rs/channels/%s/play", channel.getChannelId());
		User user = mUserService.getActiveUser();

		HttpPlaybackInfoChannelRequest httpPlaybackInfoChannelRequest = new HttpPlaybackInfoChannelRequest();
		httpPlaybackInfoChannelRequest.setUrl(url);

		RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();

		GsonRequest<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> playbackInfoRequest = new GsonRequest<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest>(Request.Method.GET, httpPlaybackInfoChannelRequest, HttpPlaybackInfoChannelResponse.class, successListener, errorListener, null, user);

		// The session id and player version travel as headers; no parameter map is passed.
		playbackInfoRequest.addHeader("X-Playback-Session-Id", playbackSessionId);
		playbackInfoRequest.addHeader("X-Device-Model", foMediaPlayer.getFoPlayerVersion());
		rq.add(playbackInfoRequest);
	}

	/**
	 * Looks up by the server-side channel_id, not the provider _id, and returns null when no row
	 * matches; width and height are scaled through Util.convertWithScale before the transformer
	 * uses them.
	 */
	public Channel getChannelFromChannelId(long channelId, int width, int height) {
		String selection = "channel_id=?";
		String[] selectionArgs = { "" + channelId };

		Cursor cursor = mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, null);

		Channel channel = null;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			channel = mChannelTransformer.cursorToChannel(cursor, Util.convertWithScale(mContext, width), Util.convertWithScale(mContext, height));
		}

		cursor.close();
		return channel;
	}

	/**
	 * Same channel_id lookup without size arguments; also returns null when no row matches.
	 */
	public Channel getChannelFromChannelId(long channelId) {
		String selection = "channel_id=?";
		String[] selectionArgs = { "" + channelId };

		Cursor cursor = mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, null);

		Channel channel = null;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			channel = mChannelTransformer.cursorToChannel(cursor);
		}

		cursor.close();
		return channel;
	}

	/**
	 * Addresses the row by provider _id through the appended URI, unlike the channel_id lookups
	 * above.
	 */
	public Channel getChannel(long id) {

		Cursor cursor = mContext.getContentResolver().query(
				ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id),
				ContentProviderContractChannels.PROJECTION, null, null, null);

		cursor.moveToFirst();
		Channel channel = mChannelTransformer.cursorToChannel(cursor);
		cursor.close();
		return channel;
	}

	/**
	 * Combines the _id in the URI with visible_favorite=1, so the row is selected only when that
	 * channel is also a visible favorite.
	 */
	public Channel getFavoriteChannel(long id) {

		String selection = "visible_favorite=?";
		String[] selectionArgs = { "1" };

		Cursor cursor = mContext.getContentResolver().query(
				ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id),
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, null);

		cursor.moveToFirst();
		Channel channel = mChannelTransformer.cursorToChannel(cursor);
		cursor.close();
		return channel;
	}

	/**
	 * Full list ordered by sort_order, with _id breaking ties so rows with equal sort_order keep a
	 * stable order.
	 */
	public CursorLoader getChannelListCursorLoader() {

		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "sort_order, _id";

		return new CursorLoader(mContext, ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);
	}

	 /**
	  * Favorites are rows with visible_favorite=1, ordered first by their own favorites order,
	  * then the general order, then _id.
	  */
	 public CursorLoader getFavoriteChannelListCursorLoader() {
	
	 String selection = "visible_favorite=?";
	 String[] selectionArgs = { "1" };
	
	 String sortOrder = "sort_order_favorites, sort_order, _id";
	
	 return new CursorLoader(mContext, ContentProviderContractChannels.CONTENT_URI,
	 ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);
	 }

	/**
	 * Synchronous form of the loader query above; the caller owns the returned cursor and has to
	 * close it.
	 */
	public Cursor getChannelListCursor() {

		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "sort_order, _id";

		return mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);
	}

	public Cursor getFavoriteChannelListCursor() {

		String selection = "visible_favorite=?";
		String[] selectionArgs = { "1" };

		String sortOrder = "sort_order_favorites, sort_order, _id";

		return mContext.getContentResolver().query(ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);
	}

	/**
	 * Runs the favorites query through AsyncQueryHandler and delivers the cursor through the
	 * callback; a fresh handler serves each call, so token 0 and a null cookie are enough.
	 */
	public void getFavoriteChannelListCursor(final OnDbCursorQueryCallback callback) {
		AsyncQueryHandler aqh = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (callback != null) {
					callback.onCursorLoaded(cursor);
				}
			}
		};

		String selection = "visible_favorite=?";
		String[] selectionArgs = { "1" };

		String sortOrder = "sort_order_favorites, sort_order, _id";

		aqh.startQuery(0, null, ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);

	}

	public void getChannelListCursorAsync(final OnDbCursorQueryCallback callback, String sortOrder) {

		AsyncQueryHandler aqh = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (callback != null) {
					callback.onCursorLoaded(cursor);
				}
			}
		};

		// A null sort order falls back to the same default as getChannelListCursor.
		if (sortOrder == null) {
			sortOrder = "sort_order, _id";
		}

		String selection = null;
		String[] selectionArgs = null;

		aqh.startQuery(0, null, ContentProviderContractChannels.CONTENT_URI,
				ContentProviderContractChannels.PROJECTION, selection, selectionArgs, sortOrder);
	}

	public void getChannelListCursorAsync(final OnDbCursorQueryCallback callback) {
		getChannelListCursorAsync(callback, null);
	}

	/**
	 * Deletes every row whose update_timestamp is strictly older than the given value and returns
	 * the count; for example, passing 5000 removes a row stamped 4999 but keeps one stamped 5000.
	 */
	public int removeObsoleteChannels(long updateTimestamp) {

		String[] whereArgs = { "" + updateTimestamp };

		return mContext.getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI,
				"update_timestamp<?", whereArgs);
	}

	public Channel insertChannel(Channel channel) {

		// Both flags are true, so the new row gets the update timestamp and the now/next program
		// columns.
		ContentValues values = mChannelTransformer.channelToContentValues(channel, true, true);

		Uri uri = mContext.getContentResolver().insert(ContentProviderContractChannels.CONTENT_URI,
				values);

		// The provider's returned URI ends with the new row id, which is written back into the
		// same Channel instance that is returned.
		channel.setId(Long.valueOf(uri.getLastPathSegment()));
		return channel;
	}

	/**
	 * Matches by channel_id. The callback, if given, receives the number of rows updated.
	 * Only the now/next columns (and the update timestamp, if asked) are written, so what was
	 * stored in the row's other columns since the channel was read, such as a channel lock the
	 * user set meanwhile, stays.
	 */
	public void updateChannelAsync(Channel channel, Context context, boolean setUpdateTimestamp,
			final EpgController.OnChannelDbUpdateCallback callback) {

		// Uses the resolver of the context passed in rather than mContext.
		AsyncQueryHandler aqh = new AsyncQueryHandler(context.getContentResolver()) {
			@Override
			protected void onUpdateComplete(int token, Object cookie, int result) {
				super.onUpdateComplete(token, cookie, result);
				if (callback != null) {
					callback.onChannlUpdated(result);
				}
			}
		};

		ContentValues values = mChannelTransformer.channelToContentValues(channel, setUpdateTimestamp, true);
		// Loops over a copied key array because removing keys from the live key set while
		// iterating it could throw ConcurrentModificationException.
		for (String key : values.keySet().toArray(new String[0])) {
			if (!key.startsWith("program_") && !key.equals("update_timestamp")) {
				values.remove(key);
			}
		}

		String[] selectionArgs = { "" + channel.getChannelId() };
		String selection = "channel_id=?";

		aqh.startUpdate(0, null, ContentProviderContractChannels.CONTENT_URI, values, selection,
				selectionArgs);
	}

	/**
	 * Unlike updateChannelAsync, writes every column the transformer produces for these flags,
	 * with no filtering, and blocks until the provider returns the number of rows changed.
	 */
	public int updateChannelSynchronous(Channel channel, boolean setUpdateTimestamp, boolean addNowNextProgram) {

		ContentValues values = mChannelTransformer.channelToContentValues(channel, setUpdateTimestamp,
				addNowNextProgram);

		String[] selectionArgs = { "" + channel.getChannelId() };
		String selection = "channel_id=?";

		return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI,
				values, selection, selectionArgs);
	}

	/**
	 * Writes only the lock values the transformer builds, matched by channel_id; returns the rows
	 * changed, 0 when the channel is not stored.
	 */
	public int updateChannelParentalLockFlags(Channel channel) {
		ContentValues values = mChannelTransformer.channelLockToContentValues(channel);

		String[] selectionArgs = { "" + channel.getChannelId() };
		String selection = "channel_id=?";

		return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI,
				values, selection, selectionArgs);

	}

	/**
	 * Writes only the favorite values the transformer builds, matched by channel_id; returns the
	 * rows changed.
	 */
	public int updateChannelFavorite(Channel channel) {
		ContentValues values = mChannelTransformer.channelFavoritesToContentValues(channel);

		String[] selectionArgs = { "" + channel.getChannelId() };
		String selection = "channel_id=?";

		return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI,
				values, selection, selectionArgs);
	}

	/**
	 * A null selection deletes every channel row; returns how many were removed.
	 */
	public int deleteAllChannels() {
		return mContext.getContentResolver().delete(ContentProviderContractChannels.CONTENT_URI, null,
				null);
	}

	/**
	 * Reads the single character just before the last comma as the stream count. Example: with
	 * "limit 3, reached", commaPos is 7 and substring(6, 7) is "3", so 3 is returned. Null, empty,
	 * comma-free or comma-first messages, or a non-digit before the comma, give -1.
	 */
	public int parseToManyConcurrentStreamsMessage(String errorMessage) {
		if (errorMessage != null && errorMessage.length() > 0) {

			try {
				int commaPos = errorMessage.lastIndexOf(",");
				if (commaPos > 0) {
					// The number of streams is just before the comma
					int numberOfStreams = Integer
							.parseInt(errorMessage.substring(commaPos - 1, commaPos));
					return numberOfStreams;
				}
			} catch (Exception e) {
				// Not a message of the expected format.
			}
		}

		return -1;
	}

	/**
	 * Loads two programs of the channel and fills now and next from the first two rows with item
	 * type 1. Its now/next columns are then saved. A null channel does nothing.
	 */
	public void updateChannelNowNextPrograms(final Channel channel) {
		final ProgramTransformer programTransformer = new ProgramTransformer();
		if (channel != null) {

			mProgramService.getChannelProgramListCursor(channel.getChannelId(), 2, mContext,
					new ProgramService.OnChannelProgramDbCursorQueryCallback() {
						@Override
						public void onProgram(Cursor programCursor) {

							// Fill the NowNext data
							boolean programNow = false;
							boolean programNext = false;
							// Resets the values first so that, when fewer than two type-1 rows
							// arrive, the now/next from an earlier run does not stay; start times
							// go to the epoch and titles to empty.
							channel.setProgramNowStartTime(new Date(0));
							channel.setProgramNowTitle("");
							channel.setProgramNextStartTime(new Date(0));
							channel.setProgramNextTitle("");

							programCursor.moveToFirst();

							while (programCursor.isAfterLast() == false) {
								Program program = programTransformer.cursorToProgram(programCursor);

								// Item type 1 is a program
								if (program.getItemType() == 1) {

									// The first program row becomes now and the second becomes
									// next. Rows of other item types are skipped, and because only
									// two rows were requested, one such row leaves next empty.
									if (programNow == false) {
										channel.setProgramNowTitle(program.getTitle());
										channel.setProgramNowStartTime(program.getStartTime());
										channel.setProgramNowEndTime(program.getEndTime());
										programNow = true;
									} else if (programNext == false) {
										channel.setProgramNextTitle(program.getTitle());
										channel.setProgramNextStartTime(program.getStartTime());
										channel.setProgramNextEndTime(program.getEndTime());
										programNext = true;
										break; // We are done!
									}
								}

								programCursor.moveToNext();
							}
							// Closed here, since the query callback hands the cursor over.
							programCursor.close();

							// Passes false so a now/next change does not refresh update_timestamp,
							// and passes no callback.
							updateChannelAsync(channel, mContext, false, null);
						}
					});
		}
	}

	/**
	 * GET to /auth/rs/locks; the player version is carried on the request object, not in the
	 * parameter map.
	 */
	public void loadChannelLocks(String foPlayerVersion, final GsonRequest.SuccessListener<HttpChannelLockResponse[], HttpChannelLockRequest> successListener, Response.ErrorListener errorListener) {
		UserService userService = new UserService(mContext);
		User user = userService.getActiveUser();
		HttpChannelLockRequest httpChannelLockRequest = new HttpChannelLockRequest();
		httpChannelLockRequest.setUrl(mPortalUrl + "/auth/rs/locks");
		httpChannelLockRequest.setFoPlayerVersion(foPlayerVersion);

		GsonRequest<HttpChannelLockResponse[], HttpChannelLockRequest> request = new GsonRequest<HttpChannelLockResponse[], HttpChannelLockRequest>(Request.Method.GET, httpChannelLockRequest, HttpChannelLockResponse[].class, successListener, errorListener, null, user);
		RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
		rq.add(request);
	}
	
	/**
	 * POSTs the lock state as JSON to the same /auth/rs/locks path that loadChannelLocks reads;
	 * the error listener is typed to Channel.
	 */
	public void setChannelLock(Channel channel, boolean locked, final GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest> successListener, CustomErrorListener<Channel> errorListener) {
		UserService userService = new UserService(mContext);
		User user = userService.getActiveUser();
		
		HttpChannelLockRequest httpChannelLockRequest = new HttpChannelLockRequest();
		httpChannelLockRequest.setChannelId(channel.getChannelId());
		httpChannelLockRequest.setChannel(channel);
		httpChannelLockRequest.setLocked(locked);
		httpChannelLockRequest.setUrl(mPortalUrl + "/auth/rs/locks");

		GsonRequest<HttpChannelLockResponse, HttpChannelLockRequest> request = new GsonRequest<HttpChannelLockResponse, HttpChannelLockRequest>(Request.Method.POST, httpChannelLockRequest, HttpChannelLockResponse.class, successListener, errorListener, null, user);

        // Serializes only fields marked with @Expose, so request fields without it are left out of
        // the JSON body.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		request.setBodyContentType("application/json");
		request.addBody(gson.toJson(httpChannelLockRequest));
		RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
		rq.add(request);
	}

}
