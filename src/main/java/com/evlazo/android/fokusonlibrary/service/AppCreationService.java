/*
 * Inserts a one-time default settings row into a SQLite database. createAppSettings first checks
 * whether the setting table has any rows. Only when the table is empty does it write a row with
 * first_run set to true, inside a transaction.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class AppCreationService {

	private final static String TAG = AppCreationService.class.getSimpleName();

	public AppCreationService() {

	}

	public void createAppSettings(SQLiteDatabase db) {
		boolean populate = isFirstStartup(db);
		
		if (populate) {
			db.beginTransaction();
			createSettings(db);
			Log.e(TAG, "Database populated");
			
			db.setTransactionSuccessful();
			db.endTransaction(); 
		}
	}

	private void createSettings(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("first_run", true);
		Log.e(TAG, "insert settings");
		db.insert("setting", null, cv);

	}

	/**
	 * Queries only _id and counts the result, so any row at all, whatever its contents, means this
	 * is not the first startup.
	 */
	private boolean isFirstStartup(SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("setting");
		
		String[] projection = { "_id" };
		Cursor c = qb.query(db, projection, null, null, null, null, null);
		boolean firstStartup = true;
		
		if (c.getCount() > 0) {
			firstStartup = false;
		}
		c.close();
		return firstStartup;
	}

}
