/*
 * Converts statistic events between objects and database rows, and turns the HTTP
 * statistics-properties response into a StatisticSystemProperty. The event writer leaves _id out,
 * while the reader fills it from the row.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;

public class StatisticsTransformer {

	public ContentValues statisticEventToContentValues(StatisticEvent statisticEvent) {
		ContentValues contentValues = new ContentValues();
		// Submission permission is stored as 1 or 0 and is read back as true only for 1.
		contentValues.put("allow_submission", statisticEvent.isAllowSubmission() ? 1 : 0);
		contentValues.put("duration", statisticEvent.getDuration());
		contentValues.put("extra", statisticEvent.getExtra());
		contentValues.put("name", statisticEvent.getName());
		contentValues.put("ref", statisticEvent.getRef());
		contentValues.put("time", statisticEvent.getTime());
		contentValues.put("type", statisticEvent.getType());
		contentValues.put("update_timestamp", statisticEvent.getUpdateTimestamp());
		return contentValues;
	}
	
	/**
	 * Reads the cursor's current row without moving or null-checking the cursor, so the caller
	 * must position it first. For example, the caller can loop with moveToNext and call this once
	 * per row.
	 */
	public StatisticEvent cursorToStatisticEvents(Cursor cursor){
		StatisticEvent statisticEvent = new StatisticEvent();
		statisticEvent.setAllowSubmission(cursor.getInt(cursor.getColumnIndex("allow_submission")) == 1);
		statisticEvent.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
		statisticEvent.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
		statisticEvent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		statisticEvent.setName(cursor.getString(cursor.getColumnIndex("name")));
		statisticEvent.setRef(cursor.getString(cursor.getColumnIndex("ref")));
		statisticEvent.setTime(cursor.getString(cursor.getColumnIndex("time")));
		statisticEvent.setType(cursor.getString(cursor.getColumnIndex("type")));
		statisticEvent.setUpdateTimestamp(cursor.getLong(cursor.getColumnIndex("update_timestamp")));
		return statisticEvent;
	}
	
	/**
	 * Copies only the activated flag, millis and url from the response's nested value. Both the
	 * response and its value must be non-null, since they are dereferenced directly.
	 */
	public StatisticSystemProperty HttpStatisticsPropertiesResponseToStatisticProperty(HttpStatisticsPropertiesResponse response){
		HttpStatisticsPropertiesResponse.Value properties = response.getValue();
		StatisticSystemProperty statisticSystemProperty = new StatisticSystemProperty();
		statisticSystemProperty.setActivated(properties.isActivated());
		statisticSystemProperty.setMillis(properties.getMillis());
		statisticSystemProperty.setUrl(properties.getUrl());
		return statisticSystemProperty;
	}
}
