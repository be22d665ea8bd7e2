/*
 * Defines and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. When no
 * database file exists, onCreate builds every table at the current version. When the stored
 * version is lower than DB_VERSION_CODE, onUpgrade runs, in source order, each version-guarded
 * step whose threshold is above the old version. The helper runs either callback inside a
 * transaction and records the new version only if the callback returns normally, so a failing
 * statement leaves the stored version unchanged and the steps are retried on the next open.
 * onCreate issues the same ALTER TABLE statements as the upgrade steps, after its CREATE TABLE
 * statements, rather than folding those columns into the table definitions.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FokusOnDatabase extends SQLiteOpenHelper {
	/**
	 * Log tag built from the class's simple name and used by both callbacks.
	 */
	private static final String					TAG = FokusOnDatabase.class.getSimpleName();
	
	/**
	 * Schema version stamped into the database file. Raising it makes the helper call onUpgrade
	 * with the old stored value on the next open. A stored value above it goes to onDowngrade,
	 * which is not overridden here; SQLiteOpenHelper's default onDowngrade throws. A new schema
	 * step needs this raised to N, plus a matching oldVersion < N block and the same change in
	 * onCreate.
	 */
	private static final int					DB_VERSION_CODE = 43;
	/**
	 * Name of the file the helper opens in the app's database directory. A different name starts
	 * from an empty file, so onCreate runs, and the old file is left where it was.
	 */
	private static final String					DB_NAME = "fokuson.db";

    /**
     * Only stores configuration. The file is opened, created or upgraded lazily, on the first
     * getWritableDatabase or getReadableDatabase call. The null factory selects the default cursor
     * type.
     */
    public FokusOnDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION_CODE);
	}

	/**
	 * Called only when the file does not yet exist. After this method returns, the helper stamps
	 * the file with DB_VERSION_CODE, so none of the onUpgrade steps up to that version are applied
	 * on top of it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate!");

        // Base setting table. Each column added by the ALTER TABLE lines below is appended after
        // these columns, the same place onUpgrade puts it in an older file.
        db.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"first_run INTEGER, " +
				"active_userid INTEGER, " +
				"appversion VARCHAR(250), " +
				"drm_cas_url VARCHAR(250), " +
				"drm_cas_id VARCHAR(250), " +
				"fo_player_version VARCHAR(250), " +
				"mac_address VARCHAR(250), " +
				"drm_cas_port INTEGER, " +
				"autologin INTEGER, " +
                "portal_client_URL VARCHAR(250) " +
				");");

		// ADD COLUMN fails if the column already exists. A column added here must therefore not
		// also appear in the CREATE TABLE statement above.
		db.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");

        db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");

        db.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");

        db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");

		// customerno, id and username are UNIQUE. Inserting a second row with the same non-null
		// value in any of them fails with a constraint error, while SQLite still lets several rows
		// hold NULL in these columns.
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"customerno VARCHAR(250) UNIQUE, " +
				"id VARCHAR(250) UNIQUE, " +
				"password VARCHAR(250), " +
				"show_help_on_startup INTEGER, " +
				"show_power_message_on_startup INTEGER, " +
				"epg_timestamp INTEGER, " +
				"username VARCHAR(250) UNIQUE, " +
				"product_type_network_recording INTEGER DEFAULT 0, " +
                "streaming_profile VARCHAR(250) " +
				");");

		// With DEFAULT 1, existing rows and rows inserted without a value read 1 instead of NULL.
		// device_id and access_key have no default, so they stay NULL until written.
		db.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
		db.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
		db.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");

		db.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");

		db.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");

        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");

        // No foreign keys are declared in this table or any other. Columns that share a name
        // across tables, such as channel_id, are not checked against each other by SQLite.
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"operator_ref VARCHAR(250), " +
				"channeltype VARCHAR(250), " +
				"description VARCHAR(250), " +
				"icon_ref VARCHAR(250), " +
				"icon_ext VARCHAR(250), " +
				"icon_id VARCHAR(250), " +
				"name VARCHAR(250), " +
				"epg_station_id INTEGER, " +
				"update_timestamp INTEGER, " +
				"sort_order INTEGER, " +
				"visible INTEGER, " +
				"program_title_first VARCHAR(250), " +
				"program_starttime_first INTEGER, " +
				"program_endtime_first INTEGER, " +
				"program_title_second VARCHAR(250), " +
				"program_starttime_second INTEGER, " +
				"program_endtime_second INTEGER, " +
                "channel_id VARCHAR(250) " +
				");");

		// timeshiftable and visible_favorite default to 1, while the other added channel flags
		// default to 0. Rows inserted without these columns get those values.
		db.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
		db.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");

		// Rows here are the ones emptied by the version 33 upgrade step.
		db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"station_id VARCHAR(250), " +
				"starttime INTEGER, " +
				"endtime INTEGER, " +
				"has_image INTEGER, " +
				"update_timestamp INTEGER, " +
				"genre VARCHAR(250), " +
				"title VARCHAR(250), " +
				"epg_station_id INTEGER, " +
				"shorttext VARCHAR(250), " +
				"item_type INTEGER, " +
                "long_text VARCHAR(250) " +
				");");

		// recordable defaults to 1 and recording defaults to 0, so a row inserted without either
		// counts as recordable but not recording.
		db.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");

        db.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");

        // Added with no default, so the column is NULL until a row is written with it.
        db.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");


        // Same definition as the oldVersion < 3 upgrade step. A change to one needs the same
        // change to the other.
        db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"recording_id VARCHAR(250), " +
				"channel_id INTEGER, " +
				"program_id INTEGER, " +
				"recording_type VARCHAR(250), " +
				"start_time INTEGER, " +
				"end_time INTEGER, " +
				"update_timestamp INTEGER, " +
				"title VARCHAR(250), " +
				"playable_from INTEGER, " +
				"duration_seconds INTEGER, " +
				"start_early_seconds INTEGER, " +
				"finish_late_seconds INTEGER " +
				");");

		db.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
		db.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
        db.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");

        db.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");


        // allow_submission defaults to 1 and update_timestamp defaults to 0 for rows inserted
        // without them.
        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
				" ref VARCHAR," +
				" name VARCHAR," +
				" type VARCHAR," +
				" time INTEGER," +
				" duration INTEGER," +
				" extra VARCHAR)");
		db.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
		db.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");

		// Created here without later ALTER steps. Its column list matches the oldVersion < 13
		// upgrade step.
		db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
				" operatorRef VARCHAR," +
				" starttime INTEGER," +
				" count INTEGER," +
				" variantRef VARCHAR," +
				" productoperatorRef INTEGER," +
				" productproductType VARCHAR," +
				" variantName VARCHAR)");

        // On a fresh file the IF NOT EXISTS clause has no effect. The same statement appears twice
        // in onUpgrade, where this clause turns the second run into a no-op.
        db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "property_key VARCHAR, " +
                "property_value VARCHAR, " +
                "sort_order INTEGER)");

        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "favorite_id INTEGER, " +
                "selected INTEGER, " +
                "sort_oder INTEGER, " +
                "update_timestamp INTEGER, " +
                "channel_type VARCHAR(250), " +
                "name VARCHAR(250));");



        // sort_order and favorite_id default to 0. update_timestamp has no default.
        db.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "channel_id INTEGER, " +
                "sort_order INTEGER DEFAULT 0, " +
                "favorite_id INTEGER DEFAULT 0, " +
                "update_timestamp INTEGER);");

		// Matches the oldVersion < 42 upgrade step column for column.
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"assetLocalPath VARCHAR(250), " +
				"downloadProgress INTEGER, " +
				"downloadStatus INTEGER, " +
				"duration INTEGER, " +
				"expires INTEGER, " +
				"downloads_id VARCHAR(250), " +
				"imageId VARCHAR(250), " +
				"imageAssetLocalPath VARCHAR(250), " +
				"imageUrl VARCHAR(250), " +
				"imageAssetUrl VARCHAR(250), " +
				"lastPosition INTEGER, " +
				"lastViewed INTEGER, " +
				"metadata VARCHAR(250), " +
				"originUrl VARCHAR(250), " +
				"size INTEGER, " +
				"title VARCHAR(250), " +
				"uuid VARCHAR(250), " +
				"type VARCHAR(250));");
	}

	/**
	 * Called only when the stored version is below DB_VERSION_CODE. The steps are independent if
	 * blocks, not else-if, so every block whose threshold is above oldVersion runs, oldest first.
	 * For example, a file at version 40 runs the < 41, < 42 and < 43 blocks: it adds
	 * portal_client_url_modified, creates downloads, then adds settings_modified. A file at 42
	 * runs only the last block. newVersion is used only in the log line.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, String.format("FokusOnDatabase.onUpgrade (%d -> %d)", oldVersion, newVersion));

		// Applies only to a file at version 1: sets active_userid to 0 in every setting row.
		if (oldVersion < 2) {
			db.execSQL("UPDATE setting SET active_userid = 0");
		}
		// A later block depends on a table created by an earlier one. For example, a file at
		// version 2 creates recordings here before the < 6 block adds long_text to it, so the
		// blocks must keep their order.
		if (oldVersion < 3) {
			db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"recording_id VARCHAR(250), " +
					"channel_id INTEGER, " +
					"program_id INTEGER, " +
					"recording_type VARCHAR(250), " +
					"start_time INTEGER, " +
					"end_time INTEGER, " +
					"update_timestamp INTEGER, " +
					"title VARCHAR(250), " +
					"playable_from INTEGER, " +
					"duration_seconds INTEGER, " +
					"start_early_seconds INTEGER, " +
					"finish_late_seconds INTEGER " +
					");");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE user ADD COLUMN product_type_network_recording INTEGER DEFAULT 0");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
		}		
		// Creates statistics. The < 11 and < 12 blocks then add columns to it in the same call,
		// for any file below 10.
		if (oldVersion < 10) {
			db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
					" ref VARCHAR," +
					" name VARCHAR," +
					" type VARCHAR," +
					" time INTEGER," +
					" duration INTEGER," +
					" extra VARCHAR)");
		}
		if (oldVersion < 11) {
			db.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
		}
		if (oldVersion < 12) {
			db.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");
		}
		if (oldVersion < 13) {
			db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
					" operatorRef VARCHAR," +
					" starttime INTEGER," +
					" count INTEGER," +
					" variantRef VARCHAR," +
					" productoperatorRef INTEGER," +
					" productproductType VARCHAR," +
					" variantName VARCHAR)");
		}
		
		if (oldVersion < 14) {
			db.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");
		}
		
		if (oldVersion < 15) {
			db.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
		}
		
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");			
		}
		
		if (oldVersion < 18) {
			db.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");
		}
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
		}
		if (oldVersion < 20) {
			db.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");
		}
		if (oldVersion < 21) {
			db.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
			db.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");
		}		
		if (oldVersion < 22) {
			db.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");
		}		
		// Two blocks share the threshold 23. Both run for any file below 23, in source order.
		if (oldVersion < 23) {
			db.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");
		}
        if (oldVersion < 23) {
            db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "property_key VARCHAR, " +
                    "property_value VARCHAR, " +
                    "sort_order INTEGER)");
        }
        // For files below 23, the block above has already created systemproperties, so the CREATE
        // here does nothing. Only a file at version 23 can get the table from this block, and only
        // if it lacks it.
        if (oldVersion < 24) {
            db.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");

            db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "property_key VARCHAR, " +
                    "property_value VARCHAR, " +
                    "sort_order INTEGER)");

        }
        if (oldVersion < 25) {
            db.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");
        }
        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");
        }

        if (oldVersion < 27) {
            db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        }

        if (oldVersion < 28) {
            db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        }

        if (oldVersion < 29) {
            db.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");
        }

        if (oldVersion < 30) {
            db.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if (oldVersion < 31) {
            db.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if (oldVersion < 32) {
            db.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");
        }

        // Existing rows get NULL in the new column. The delete that follows empties stations, so
        // no older row is left without a channel_id.
        if (oldVersion < 33) {
            db.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");
            db.execSQL("delete from stations");
        }


        if (oldVersion < 34) {
            db.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");
        }


        // Both favorites tables are created together. They have the same definitions as in
        // onCreate, including the sort_oder column name.
        if (oldVersion < 35) {
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "favorite_id INTEGER, " +
                    "selected INTEGER, " +
                    "sort_oder INTEGER, " +
                    "update_timestamp INTEGER, " +
                    "channel_type VARCHAR(250), " +
                    "name VARCHAR(250));");

            db.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "channel_id INTEGER, " +
                    "sort_order INTEGER DEFAULT 0, " +
                    "favorite_id INTEGER DEFAULT 0, " +
                    "update_timestamp INTEGER);");
        }

        if (oldVersion < 36) {
            db.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");
        }

        if (oldVersion < 37) {
            db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");
        }

        if (oldVersion < 38) {
            db.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");
        }

        if (oldVersion < 39) {
            db.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");
        }

        // SQLite's ALTER TABLE adds one column per statement, which is why there are four
        // statements. execSQL runs each one as a single statement, trailing semicolon included.
        if (oldVersion < 40) {
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");
        }

        if (oldVersion < 41) {
            db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");
        }

        if (oldVersion < 42) {
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "assetLocalPath VARCHAR(250), " +
                    "downloadProgress INTEGER, " +
                    "downloadStatus INTEGER, " +
                    "duration INTEGER, " +
                    "expires INTEGER, " +
                    "downloads_id VARCHAR(250), " +
                    "imageId VARCHAR(250), " +
                    "imageAssetLocalPath VARCHAR(250), " +
                    "imageUrl VARCHAR(250), " +
                    "imageAssetUrl VARCHAR(250), " +
                    "lastPosition INTEGER, " +
                    "lastViewed INTEGER, " +
                    "metadata VARCHAR(250), " +
                    "originUrl VARCHAR(250), " +
                    "size INTEGER, " +
                    "title VARCHAR(250), " +
                    "uuid VARCHAR(250), " +
                    "type VARCHAR(250));");
        }
        // Latest step; its threshold equals DB_VERSION_CODE, 43. A new step goes after it as
        // oldVersion < 44, once DB_VERSION_CODE is raised to 44.
        if (oldVersion < 43) {
            db.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");
        }
    }
}
