/*
 * Exposes the app's SQLite tables through a ContentProvider: each request URI is matched against
 * one authority, resolved when the class loads, to an integer code that picks the table or join to
 * read or write. Queries go through SQLiteQueryBuilder and return cursors registered for change
 * notification on the request URI. Insert, update, delete and bulkInsert write through the
 * FokusOnDatabase helper created in onCreate and then notify a URI. The stations collection query
 * copies its rows into an in-memory MatrixCursor and adds a divider row ahead of each new day.
 * Single-row URIs are accepted only by query.
 */
package com.evlazo.android.fokusonlibrary.access.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnDatabase;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.service.AppCreationService;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides database access for the local database (SQLite)
 * 
 */
public class FokusOnContentProvider extends ContentProvider
{
	/**
	 * Resolved once while the class loads; every pattern in the static block is registered under
	 * this value, so request URIs match only when they carry exactly this authority.
	 */
	public static final String AUTHORITY = initAuthority();
	private static final String TAG = FokusOnContentProvider.class.getSimpleName();

	/**
	 * Reads the static CONTENT_AUTHORITY field of client.provider.FokusOnContentProvider through
	 * reflection. If the class or field is absent, or the read is refused, the exception is logged
	 * and the built-in default above is returned.
	 */
	public static String initAuthority()
	{
		String authority = "com.evlazo.tablet.fokusonlibrary.contentprovider.FokusOnContentProvider";
		try
		{
			authority = FokusOnContentProvider.class.getClassLoader().loadClass("client.provider.FokusOnContentProvider")
					.getDeclaredField("CONTENT_AUTHORITY").get(null).toString();
		}
		catch (ClassNotFoundException e)
		{
			Log.e(TAG, "Exception", e);
		}
		catch (NoSuchFieldException e)
		{
			Log.e(TAG, "Exception", e);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Exception", e);
		}
		catch (IllegalAccessException e)
		{
			Log.e(TAG, "Exception", e);
		}

		return authority;
	}

	/**
	 * Unmatched URIs give NO_MATCH (-1), which every switch below sends to its default branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Collection codes end in 0 and their single-row codes add 1, e.g. CHANNEL 30 and CHANNEL_ID
	 * 31.
	 */
	private static final int SETTING = 10;
	private static final int USER = 20;
	private static final int USER_ID = 21;
	private static final int CHANNEL = 30;
	private static final int CHANNEL_ID = 31;
	private static final int PROGRAM = 40;
	private static final int PROGRAM_ID = 41;
	private static final int RECORDING = 50;
	private static final int RECORDING_ID = 51;
	private static final int STATISTICS = 60;
	private static final int STATISTICS_ID = 61;
	private static final int PRODUCTS = 70;
	private static final int PRODUCTS_ID = 71;
	private static final int PROPERTIES = 80;
	private static final int FAVORITES = 90;
	private static final int FAVORITES_ID = 91;
	private static final int FAVORITECHANNELS = 100;
	private static final int DOWNLOADS = 120;

	/**
	 * Runs after AUTHORITY is assigned, since static initializers run in textual order. The '#'
	 * wildcard matches only a numeric segment, so every *_ID code guarantees a digits-only last
	 * path segment.
	 */
	static
	{
		sURIMatcher.addURI(AUTHORITY, "user", USER);
		sURIMatcher.addURI(AUTHORITY, "user" + "/#", USER_ID);
		sURIMatcher.addURI(AUTHORITY, "setting", SETTING);

		sURIMatcher.addURI(AUTHORITY, "channels", CHANNEL);
		sURIMatcher.addURI(AUTHORITY, "channels" + "/#", CHANNEL_ID);

		sURIMatcher.addURI(AUTHORITY, "stations", PROGRAM);
		sURIMatcher.addURI(AUTHORITY, "stations" + "/#", PROGRAM_ID);

		sURIMatcher.addURI(AUTHORITY, "recordings", RECORDING);
		sURIMatcher.addURI(AUTHORITY, "recordings" + "/#", RECORDING_ID);

		sURIMatcher.addURI(AUTHORITY, "statistics", STATISTICS);
		sURIMatcher.addURI(AUTHORITY, "statistics" + "/#", STATISTICS_ID);

		sURIMatcher.addURI(AUTHORITY, "products", PRODUCTS);
		sURIMatcher.addURI(AUTHORITY, "products" + "/#", PRODUCTS_ID);

		sURIMatcher.addURI(AUTHORITY, "properties", PROPERTIES);

		sURIMatcher.addURI(AUTHORITY, "favorites", FAVORITES);
		sURIMatcher.addURI(AUTHORITY, "favorites" + "/#", FAVORITES_ID);

		sURIMatcher.addURI(AUTHORITY, "favoritechannels", FAVORITECHANNELS);

		sURIMatcher.addURI(AUTHORITY, "downloads", DOWNLOADS);

	}

	private FokusOnDatabase mFokusOnDatabase;

	/**
	 * Builds the database helper that every other method uses, then hands its writable database to
	 * AppCreationService.createAppSettings; returning true reports a successful start.
	 */
	@Override
	public boolean onCreate()
	{
		mFokusOnDatabase = new FokusOnDatabase(getContext());

		AppCreationService service = new AppCreationService();
		service.createAppSettings(mFokusOnDatabase.getWritableDatabase());

		return true;
	}

	/**
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri)
	{
		// The match result is not used, so every URI, known or not, ends in the exception below.
		sURIMatcher.match(uri);

		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String,
	 *      java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Each branch only sets tables and where terms on the builder; all but the stations
		// collection break out to the shared query at the end.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sURIMatcher.match(uri))
		{
			// A single-row code adds its row id to the selection, as a parameter, then goes on as its
			// collection.
			case USER_ID:
				// concatenateWhere joins both parts with AND in parentheses, e.g. a selection
				// 'name=?' becomes '(name=?) AND (user._id=?)', and the id is appended after the
				// caller's arguments.
				selection = DatabaseUtils.concatenateWhere(selection, "user._id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			case USER:
				// The LEFT JOIN keeps users with no matching setting row; their setting columns
				// come back null.
				qb.setTables("user LEFT JOIN setting ON (user._id=setting.active_userid)");
				break;
			case SETTING:
				qb.setTables("setting");
				break;
			case CHANNEL:
				qb.setTables("channels");

				break;
			case CHANNEL_ID:
				// The id goes into the builder's own where clause, which the builder ANDs with the
				// caller's selection; the segment is digits only because of the '#' pattern.
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				qb.setTables("channels");

				break;
			case PROGRAM:
				qb.setTables("stations");

				ProgramTransformer pt = new ProgramTransformer();

				SQLiteDatabase db = mFokusOnDatabase.getReadableDatabase();
				// The stations query runs here rather than at the end, because its rows are copied
				// and the source cursor closed before returning.
				Cursor programCursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				// Uses the same column names as the source, so callers read divider and program
				// rows alike.
				MatrixCursor cursor = new MatrixCursor(programCursor.getColumnNames());

				// A section divider row is inserted before the first program of each day
				String programSectionDateStr = "";
				// The day key is yyyy/MM/dd in UTC of the start time after
				// getDateWithTimezoneOffset has added Util's offset. The empty initial key makes
				// the first qualifying row open a section.
				SimpleDateFormat sectionDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				sectionDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				while (programCursor.moveToNext())
				{
					Program programForSection = pt.cursorToProgram(programCursor);
					// getDateWithTimezoneOffset shifts the Date returned by getStartTime in place.
					String programDateStr = sectionDateFormat.format(getDateWithTimezoneOffset(programForSection.getStartTime()));

					// A divider is added only before a row whose item_type is 1 and whose day key
					// differs from the last divider's; rows of other types neither trigger a
					// divider nor move the key. Example: type-1 rows on days A, A, B yield
					// divider, A, A, divider, B, which is five rows from three.
					if (!programDateStr.equals(programSectionDateStr) && programCursor.getInt(programCursor.getColumnIndex("item_type")) == 1)
					{
						programSectionDateStr = programDateStr;
						// The divider is built from the current row and added before it, so it
						// precedes the program it introduces.
						insertProgramSectionRow(programCursor, cursor);
					}
					insertProgramRow(programCursor, cursor);
				}
				
				// Closed here because only the copy in the MatrixCursor is returned.
				programCursor.close();
				
				cursor.setNotificationUri(getContext().getContentResolver(), uri);

				return cursor;

			case PROGRAM_ID:
				qb.appendWhere("_id=" + uri.getLastPathSegment());
				qb.setTables("stations");

				break;
			case RECORDING_ID:
				// Qualified with the table name because channels also has an _id column
				// (CHANNEL_ID queries it), so an unqualified _id would be ambiguous in the join.
				selection = DatabaseUtils.concatenateWhere(selection, "recordings._id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			case RECORDING:
				// The INNER JOIN drops recordings whose channel_id has no row in channels.
				qb.setTables("recordings INNER JOIN channels ON (recordings.channel_id=channels.channel_id)");
				break;
			case STATISTICS_ID:
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			case STATISTICS:
				qb.setTables("statistics");
				break;
			case PRODUCTS_ID:
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			case PRODUCTS:
				qb.setTables("products");
				break;
			case PROPERTIES:
				qb.setTables("systemproperties");
				break;
			case FAVORITES_ID:
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			case FAVORITES:
				qb.setTables("favorites");
				break;
			case FAVORITECHANNELS:
				// Every favoritelists row is kept; the favorites columns are null where no
				// favorite shares its favorite_id.
				qb.setTables("favoritelists LEFT OUTER JOIN favorites ON favoritelists.favorite_id=favorites.favorite_id");
				break;
			case DOWNLOADS:
				qb.setTables("downloads");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI (Did you remember the switch case break? " + uri);
		}
		SQLiteDatabase db = mFokusOnDatabase.getReadableDatabase();
		// Shared query for every branch that broke out of the switch; the builder's where terms
		// and the caller's selection are combined with AND.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor's observers hear of changes reported for this URI through notifyChange.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	/**
	 * Adds Util.getTimeZoneOffsetInMiliseconds to the given Date in place and returns that same
	 * object, so the caller's Date changes too. For example, an offset of 3600000 moves 23:30 to
	 * 00:30 of the next day, which changes the day key used for sections.
	 */
	public Date getDateWithTimezoneOffset(Date date)
	{
		long timeOffsetMSec = Util.getTimeZoneOffsetInMiliseconds();

		date.setTime(date.getTime() + timeOffsetMSec);

		return date;
	}

	/**
	 * Copies the current source row as strings, then overrides item_type with '4' and long_text
	 * and genre with 'SECTIONDIVIDER'. The divider therefore keeps the _id, start time and other
	 * values of the program it precedes. It does not move the cursor.
	 */
	private void insertProgramSectionRow(Cursor cursor, MatrixCursor c)
	{
		String[] columns = cursor.getColumnNames();
		String[] rows = new String[columns.length];
		int end = columns.length;
		for (int i = 0; i < end; i++)
		{
			if (columns[i].equals("item_type"))
			{
				rows[i] = "4";
			}
			else if (columns[i].equals("long_text") || columns[i].equals("genre"))
				rows[i] = "SECTIONDIVIDER";
			else
				rows[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
		}
		c.addRow(rows);
	}

	/**
	 * Copies every column of the current row into the MatrixCursor as strings; the source cursor's
	 * position is left unchanged.
	 */
	private void insertProgramRow(Cursor cursor, MatrixCursor c)
	{
		String[] columns = cursor.getColumnNames();
		String[] rows = new String[columns.length];
		int end = columns.length;
		for (int i = 0; i < end; i++)
			rows[i] = cursor.getString(cursor.getColumnIndex(columns[i]));

		c.addRow(rows);
	}

	/**
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Only collection URIs are accepted; a single-row URI such as channels/5 falls to the
		// default branch.
		SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
		long id = 0;
		switch (sURIMatcher.match(uri))
		{
			case USER:
				// insertOrThrow raises SQLException on failure instead of returning -1, so id
				// holds a real row id whenever the switch completes.
				id = db.insertOrThrow("user", null, values);
				break;
			case SETTING:
				id = db.insertOrThrow("setting", null, values);
				break;
			case CHANNEL:
				id = db.insertOrThrow("channels", null, values);
				break;
			case PROGRAM:
				id = db.insertOrThrow("stations", null, values);
				break;
			case RECORDING:
				id = db.insertOrThrow("recordings", null, values);
				break;
			case STATISTICS:
				id = db.insertOrThrow("statistics", null, values);
				break;
			case PRODUCTS:
				id = db.insertOrThrow("products", null, values);
				break;
			case PROPERTIES:
				id = db.insertOrThrow("systemproperties", null, values);
				break;
			case FAVORITES:
				id = db.insertOrThrow("favorites", null, values);
				break;
			case FAVORITECHANNELS:
				id = db.insertOrThrow("favoritelists", null, values);
				break;
			case DOWNLOADS:
				id = db.insertOrThrow("downloads", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI (Did you remember the switch case break? " + uri);
		}

		// Example: inserting into the channels URI with new row id 12 returns and notifies
		// channels/12.
		Uri resultUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(resultUri, null);
		return resultUri;
	}

	/**
	 * Only stations can be bulk inserted. All rows go in one transaction, so either every row is
	 * kept or none.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		switch (sURIMatcher.match(uri))
		{
			case PROGRAM:
				String table = "stations";
				SQLiteDatabase sqlDB = mFokusOnDatabase.getWritableDatabase();
				int numInserted = 0;
				sqlDB.beginTransaction();
				try
				{
					for (ContentValues cv : values)
					{
						long newID = sqlDB.insertOrThrow(table, null, cv);
						// Leaving by this exception or by one from insertOrThrow skips
						// setTransactionSuccessful, so endTransaction rolls back every row added
						// so far.
						if (newID <= 0)
						{
							throw new IllegalArgumentException("Failed to insert row into " + uri);
						}
					}
					sqlDB.setTransactionSuccessful();
					// Notification and the count happen only after every row went in; on failure
					// the exception propagates instead of returning 0.
					getContext().getContentResolver().notifyChange(uri, null);
					numInserted = values.length;
				}
				finally
				{
					// Always ends the transaction, which commits only if it was marked successful
					// above.
					sqlDB.endTransaction();
				}
				return numInserted;
			default:
				throw new IllegalArgumentException("Unknown URI (Did you remember the switch case break? " + uri);
		}
	}

	/**
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String,
	 *      java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// The caller's selection is passed unchanged, so a null selection updates every row of the
		// table; single-row URIs reach the default branch.
		SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
		int rowsUpdated = 0;
		switch (sURIMatcher.match(uri))
		{
			case USER:
				rowsUpdated = db.update("user", values, selection, selectionArgs);
				break;
			case SETTING:
				rowsUpdated = db.update("setting", values, selection, selectionArgs);
				break;
			case CHANNEL:
				rowsUpdated = db.update("channels", values, selection, selectionArgs);
				break;
			case PROGRAM:
				rowsUpdated = db.update("stations", values, selection, selectionArgs);
				break;
			case RECORDING:
				rowsUpdated = db.update("recordings", values, selection, selectionArgs);
				break;
			case STATISTICS:
				rowsUpdated = db.update("statistics", values, selection, selectionArgs);
				break;
			case PRODUCTS:
				rowsUpdated = db.update("products", values, selection, selectionArgs);
				break;
			case PROPERTIES:
				rowsUpdated = db.update("systemproperties", values, selection, selectionArgs);
				break;
			case FAVORITES:
				rowsUpdated = db.update("favorites", values, selection, selectionArgs);
				break;
			case FAVORITECHANNELS:
				rowsUpdated = db.update("favoritelists", values, selection, selectionArgs);
				break;
			case DOWNLOADS:
				rowsUpdated = db.update("downloads", values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI (Did you remember the switch case break? " + uri);
		}
		// The request URI is notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Uses the same table mapping as update; a null selection deletes all rows of the table.
		SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
		int rowsDeleted = 0;
		switch (sURIMatcher.match(uri))
		{
			case USER:
				rowsDeleted = db.delete("user", selection, selectionArgs);
				break;
			case SETTING:
				rowsDeleted = db.delete("setting", selection, selectionArgs);
				break;
			case CHANNEL:
				rowsDeleted = db.delete("channels", selection, selectionArgs);
				break;
			case PROGRAM:
				rowsDeleted = db.delete("stations", selection, selectionArgs);
				break;
			case RECORDING:
				rowsDeleted = db.delete("recordings", selection, selectionArgs);
				break;
			case STATISTICS:
				rowsDeleted = db.delete("statistics", selection, selectionArgs);
				break;
			case PRODUCTS:
				rowsDeleted = db.delete("products", selection, selectionArgs);
				break;
			case PROPERTIES:
				rowsDeleted = db.delete("systemproperties", selection, selectionArgs);
				break;
			case FAVORITES:
				rowsDeleted = db.delete("favorites", selection, selectionArgs);
				break;
			case FAVORITECHANNELS:
				rowsDeleted = db.delete("favoritelists", selection, selectionArgs);
				break;
			case DOWNLOADS:
				rowsDeleted = db.delete("downloads", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI (Did you remember the switch case break? " + uri);
		}
		// The request URI is notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

}
