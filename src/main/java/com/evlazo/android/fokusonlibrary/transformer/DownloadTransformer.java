/*
 * Converts Download objects to and from JSON objects, database cursors and ContentValues. The JSON
 * key names are the constants below, shared by both JSON directions. The database column names are
 * literals, which match the JSON keys except that expiry uses "expires" and the id uses
 * "downloads_id". JSON parsing treats six fields as required and the rest as optional, and returns
 * null if any step fails.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Download;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransformer {

    private static final String TAG = DownloadTransformer.class.getSimpleName();

    /**
     * Shared key names, so the JSON read by jsonStringToDownload matches what downloadToJsonObject
     * writes.
     */
    private static final String DURATION = "duration";
    private static final String IMAGE_URL = "imageUrl";
    private static final String METADATA = "metadata";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String ORIGINURL = "originUrl";
    private static final String EXPIRE = "expire";
    private static final String ASSET_LOCAL_PATH = "assetLocalPath";
    private static final String DOWNLOAD_PROGRESS = "downloadProgress";
    private static final String DOWNLOAD_STATUS = "downloadStatus";
    private static final String ID = "id";
    private static final String LAST_POSITION = "lastPosition";
    private static final String LAST_VIEWED = "lastViewed";
    private static final String SIZE = "size";
    private static final String IMAGE_ASSET_LOCAL_PATH = "imageAssetLocalPath";
    private static final String IMAGE_ASSET_URL = "imageAssetUrl";
    private static final String UUID = "uuid";
    /**
     * Parse download object from JSON string
     *
     * @param json JSON String representation of a single Download
     * @return the Download, or null if the JSON could not be parsed
     */
    public Download jsonStringToDownload(String json) {
        Download d;
        JSONObject jsonObject;

        d = new Download();
        try {
            jsonObject = new JSONObject(json);

            // These six keys are required. A missing key throws JSONException, and the whole
            // method then returns null rather than a partly filled Download.
            d.setDuration(jsonObject.getLong(DURATION));
            d.setUuid(jsonObject.getString(UUID));
            d.setImageUrl(jsonObject.getString(IMAGE_URL));
            // downloadToJsonObject stores metadata as a nested object. getString returns that
            // object's JSON text, so the Download gets back a string.
            d.setMetadata(jsonObject.getString(METADATA));
            d.setTitle(jsonObject.getString(TITLE));
            d.setType(jsonObject.getString(TYPE));

            // Optional keys are checked with has(), so an absent key leaves that field of the new
            // Download at its default.
            if (jsonObject.has(ORIGINURL))
                d.setOriginUrl(jsonObject.getString(ORIGINURL));

            if (jsonObject.has(EXPIRE))
                d.setExpire(jsonObject.getLong(EXPIRE));

            if (jsonObject.has(ASSET_LOCAL_PATH))
                d.setAssetLocalPath(jsonObject.getString(ASSET_LOCAL_PATH));

            if (jsonObject.has(DOWNLOAD_PROGRESS))
                d.setDownloadProgress(jsonObject.getInt(DOWNLOAD_PROGRESS));

            if (jsonObject.has(DOWNLOAD_STATUS))
                d.setDownloadStatus(jsonObject.getInt(DOWNLOAD_STATUS));

            if (jsonObject.has(ID))
                d.setId(jsonObject.getString(ID));

            if (jsonObject.has(LAST_POSITION))
                d.setLastPosition(jsonObject.getLong(LAST_POSITION));

            if (jsonObject.has(LAST_VIEWED))
                d.setLastViewed(jsonObject.getLong(LAST_VIEWED));

            if (jsonObject.has(SIZE))
                d.setSize(jsonObject.getLong(SIZE));

            if (jsonObject.has(IMAGE_ASSET_LOCAL_PATH))
                d.setImageAssetLocalPath(jsonObject.getString(IMAGE_ASSET_LOCAL_PATH));

            if (jsonObject.has(IMAGE_ASSET_URL))
                d.setImageAssetUrl(jsonObject.getString(IMAGE_ASSET_URL));

        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // The partly filled Download is dropped so callers see null for any parse failure.
            d = null;
        }
        return d;
    }

    /**
     * Build JSONObject representation of a single Download
     *
     * @return the JSON object, or an empty one if building it failed
     */
    public JSONObject downloadToJsonObject(Download download) {
        JSONObject object = new JSONObject();

        try {
            // Metadata text is parsed first. If it is not a valid JSON object, nothing has been
            // added yet, and the catch returns an empty object.
            JSONObject metadataObject = new JSONObject(download.getMetadata());
            object.put(DURATION, download.getDuration());
            object.put(UUID, download.getUuid());
            object.put(IMAGE_URL, download.getImageUrl());
            object.put(METADATA, metadataObject);
            object.put(TITLE, download.getTitle());
            object.put(TYPE, download.getType());

            // org.json's put with a null value removes the key, so null optional fields are simply
            // absent. jsonStringToDownload's has() checks then skip them.
            object.put(ORIGINURL, download.getOriginUrl());
            object.put(EXPIRE, download.getExpire());
            object.put(ASSET_LOCAL_PATH, download.getAssetLocalPath());
            object.put(DOWNLOAD_PROGRESS, download.getDownloadProgress());
            object.put(DOWNLOAD_STATUS, download.getDownloadStatus());
            object.put(ID, download.getId());
            object.put(LAST_POSITION, download.getLastPosition());
            object.put(LAST_VIEWED, download.getLastViewed());
            object.put(SIZE, download.getSize());
            object.put(IMAGE_ASSET_LOCAL_PATH, download.getImageAssetLocalPath());
            // Written under a literal key with no matching constant.
            object.put("assetUrl", download.getAssetUrl());
            object.put(IMAGE_ASSET_URL, download.getImageAssetUrl());

        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // A fresh empty object replaces any fields added before the failure.
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Returns null for a null cursor or one past its last row. Otherwise the cursor must already
     * be on a row.
     */
    public Download cursorToDownload(Cursor c) {

        Download download = null;

        if (c != null && !c.isAfterLast()) {
            download = new Download();

            download.setAssetLocalPath(c.getString(c.getColumnIndex("assetLocalPath")));
            download.setDownloadProgress(c.getInt(c.getColumnIndex("downloadProgress")));
            download.setDownloadStatus(c.getInt(c.getColumnIndex("downloadStatus")));
            download.setDuration(c.getLong(c.getColumnIndex("duration")));
            // The column is named "expires", while the JSON key is "expire".
            download.setExpire(c.getLong(c.getColumnIndex("expires")));
            download.setId(c.getString(c.getColumnIndex("downloads_id")));
            download.setImageAssetLocalPath(c.getString(c.getColumnIndex("imageAssetLocalPath")));
            download.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
            download.setLastPosition(c.getLong(c.getColumnIndex("lastPosition")));
            download.setLastViewed(c.getLong(c.getColumnIndex("lastViewed")));
            download.setMetadata(c.getString(c.getColumnIndex("metadata")));
            download.setOriginUrl(c.getString(c.getColumnIndex("originUrl")));
            download.setSize(c.getLong(c.getColumnIndex("size")));
            download.setTitle(c.getString(c.getColumnIndex("title")));
            download.setType(c.getString(c.getColumnIndex("type")));
            download.setUuid(c.getString(c.getColumnIndex("uuid")));
            download.setImageId(c.getString(c.getColumnIndex("imageId")));
            download.setImageAssetUrl(c.getString(c.getColumnIndex("imageAssetUrl")));

        }

        return download;
    }

    /**
     * Writes the same columns cursorToDownload reads, so a stored row reads back into an equal set
     * of Download fields.
     */
    public ContentValues downloadToContentValue(Download download) {

        ContentValues cv = new ContentValues();

        cv.put("assetLocalPath", download.getAssetLocalPath());
        cv.put("downloadProgress", download.getDownloadProgress());
        cv.put("downloadStatus", download.getDownloadStatus());
        cv.put("downloads_id", download.getId());
        cv.put("duration", download.getDuration());
        cv.put("expires", download.getExpire());
        cv.put("imageAssetLocalPath", download.getImageAssetLocalPath());
        cv.put("imageUrl", download.getImageUrl());
        cv.put("imageAssetUrl", download.getImageAssetUrl());
        cv.put("lastPosition", download.getLastPosition());
        cv.put("lastViewed", download.getLastViewed());
        cv.put("metadata", download.getMetadata());
        cv.put("originUrl", download.getOriginUrl());
        cv.put("size", download.getSize());
        cv.put("title", download.getTitle());
        cv.put("type", download.getType());
        cv.put("uuid", download.getUuid());
        cv.put("imageId", download.getImageId());

        return cv;
    }
}
