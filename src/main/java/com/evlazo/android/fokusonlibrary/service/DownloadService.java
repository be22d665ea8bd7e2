/*
 * Keeps a content-provider table of downloads in step with Android's DownloadManager.
 * startDownload queues a media file and its image as two manager downloads and inserts one row
 * that holds both manager ids as strings. getDownloads reads the rows and checks them against the
 * manager's records, writing progress, size, local paths and a numeric status back through
 * updateDownload, or removing rows through deleteDownload. Rows are matched to manager records by
 * comparing those stored id strings with the manager's numeric ids. removeInvalidDownloads prunes
 * expired rows and rows whose status is 10 or 11.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends BaseService {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Used for every content-resolver call and to look up the DownloadManager system service.
     */
    private Context mContext;

    /**
     * Converts table rows into Download objects and Download objects back into ContentValues.
     */
    private DownloadTransformer mDownloadTransformer;

    public DownloadService(Context context) {
        mContext = context;
        mDownloadTransformer = new DownloadTransformer();
    }

    /**
     * The table is read three times because each sync step updates or deletes rows, and each new
     * read picks up those writes. The returned objects carry the manager state that the last sync
     * set on them in memory.
     */
    public List<Download> getDownloads() {

        Cursor cursorFiles = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);

        List<Download> downloadsFiles = new ArrayList<Download>();
        while (cursorFiles.moveToNext()) {
            Download asset;
            asset = mDownloadTransformer.cursorToDownload(cursorFiles);
            downloadsFiles.add(asset);
        }
        cursorFiles.close();

        syncDownloadsWithManager(downloadsFiles);


        // This second read feeds the image pass, which fills in local image URLs for finished
        // image downloads.
        Cursor cursorImages = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);

        List<Download> downloadsImages = new ArrayList<Download>();
        while (cursorImages.moveToNext()) {
            Download asset;
            asset = mDownloadTransformer.cursorToDownload(cursorImages);
            downloadsImages.add(asset);
        }
        cursorImages.close();
        syncImagesWithDb(downloadsImages);

        // This final read is synced again, and these same objects are returned.
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);

        List<Download> downloads = new ArrayList<Download>();
        while (cursor.moveToNext()) {
            Download asset;
            asset = mDownloadTransformer.cursorToDownload(cursor);
            downloads.add(asset);
        }
        cursor.close();
        syncDownloadsWithManager(downloads);

        return downloads;
    }

    /**
     * The uuid is bound as a selection argument. If several rows match, the last one read wins; if
     * none match, the result is null.
     */
    public Download getDownloadByUuid(String uuid) {
        String selection = "uuid=?";

        String[] selectionArgs = {"" + uuid};

        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, selection, selectionArgs, null);


        Download download = null;
        while (cursor.moveToNext()) {
            download = mDownloadTransformer.cursorToDownload(cursor);
        }
        cursor.close();

        return download;
    }


    /**
     * Linear search comparing string ids, so a row id "42" matches downloadId 42. Returns the
     * first match, or null.
     */
    private Download findDownloadFile(List<Download> downloads, long downloadId) {
        boolean matchDownloadId = false;
        Download downloadToUpdate = null;
        for (Download download : downloads) {
            if (download.getId().equals("" + downloadId)) {
                matchDownloadId = true;
                downloadToUpdate = download;
                break;
            }
        }

        if (!matchDownloadId) {
            return null;
        } else {
            return downloadToUpdate;
        }
    }

    /**
     * Same search as findDownloadFile, but against the image download id stored on each row.
     */
    private Download findDownloadImage(List<Download> downloads, long downloadImageId) {
        boolean matchDownloadImageId = false;
        Download downloadToUpdate = null;
        for (Download download : downloads) {
            if (download.getImageId().equals("" + downloadImageId)) {
                matchDownloadImageId = true;
                downloadToUpdate = download;
                break;
            }
        }

        if (!matchDownloadImageId) {
            return null;
        } else {
            return downloadToUpdate;
        }
    }


    /**
     * Walks every manager record, updates the matching row in memory, then writes back or deletes
     * rows. Rows with no manager record are deleted, which also cancels their downloads.
     */
    public void syncDownloadsWithManager(List<Download> downloadsFromDb) {

        List<Download> updatedDownloadList = new ArrayList<Download>();

        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();

        if (query != null) {
            // ORing all five status flags makes the query return manager downloads in every state.
            query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);

            Cursor c = manager.query(query);

            try {
                while (c.moveToNext()) {

                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);

                    long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));

                    // Records whose id matches no row's file id are skipped and leave no trace on
                    // any row.
                    Download download = findDownloadFile(downloadsFromDb, downloadId);
                    if (download != null) {

                        download.setDownloadManagerStatus(status);

                        // Paused, pending and running store status 1, successful stores 0 and
                        // failed stores 10. Any other status value keeps the row's previous status
                        // but still counts the row as seen.
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                long bytesDownloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                long bytesTotal = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                // Byte counts are read as long, so downloads past 2 GB keep their
                                // size. For example, 250 of 1000 bytes gives 25; an unknown total
                                // (-1 or 0) gives 0.
                                int progress = bytesTotal > 0 ? (int) ((bytesDownloaded * 100L) / bytesTotal) : 0;

                                download.setSize(bytesTotal);
                                download.setDownloadProgress(progress);
                                download.setDownloadStatus(1);

                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:

                                download.setDownloadProgress(100);
                                download.setSize(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                                // The local path and the asset URL both take the manager's local
                                // URI, so the row now points at the downloaded copy instead of the
                                // remote address.
                                download.setAssetLocalPath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                                download.setAssetUrl(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

                                download.setDownloadStatus(0);

                                break;
                            case DownloadManager.STATUS_FAILED:
                                download.setDownloadStatus(10);
                                break;

                        }

                        updatedDownloadList.add(download);
                    }

                }
            } finally {
                c.close();
            }

            // Entries no longer known to the DownloadManager are removed
            for (Download download : downloadsFromDb) {
                // Membership is decided by Download.equals against the rows matched above.
                if (!updatedDownloadList.contains(download)) {
                    this.deleteDownload(download);
                }
            }


            for (Download download : updatedDownloadList) {
                // A stored manager status of -1 leads to deletion; every other matched row is
                // written back by uuid.
                if (download.getDownloadManagerStatus() == -1) {
                    this.deleteDownload(download);
                } else {
                    this.updateDownload(download);
                }
            }
        }
    }

    /**
     * Queries only successful manager downloads and matches them by image id. For each match it
     * stores the local URI as the image asset URL and updates the row.
     */
    public void syncImagesWithDb(List<Download> downloadsFromDb) {
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();

        if (query != null) {
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor c = manager.query(query);
            while (c.moveToNext()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);

                Download asset = findDownloadImage(downloadsFromDb, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));

                if (asset != null && status == DownloadManager.STATUS_SUCCESSFUL) {
                    asset.setImageAssetUrl(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    updateDownload(asset);
                }
            }
            c.close();
        }

    }

    /**
     * Rereads the row by uuid so that both manager ids come from the table. DownloadManager.remove
     * cancels both downloads and deletes any downloaded files, then the row itself is deleted.
     * Returns the number of deleted rows. Ids are parsed with Long.parseLong, so a non-numeric id
     * throws NumberFormatException.
     */
    public int deleteDownload(Download download) {

        Download downloadToDelete = getDownloadByUuid(download.getUuid());
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(Long.parseLong(downloadToDelete.getId()), Long.parseLong(downloadToDelete.getImageId()));

        String where = "uuid=?";

        String[] whereArgs = {"" + downloadToDelete.getUuid()};

        return mContext.getContentResolver().delete(ContentProviderContractDownloads.CONTENT_URI, where, whereArgs);
    }

    /**
     * The try block wraps the whole loop, so the first exception ends pruning for the remaining
     * rows. The exception is logged, and the cursor is still closed afterwards.
     */
    public void removeInvalidDownloads() {

        Cursor cursorFiles = mContext.getContentResolver().query(ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, null, null, null);

        try {
            while (cursorFiles.moveToNext()) {
                Download asset;
                asset = mDownloadTransformer.cursorToDownload(cursorFiles);
                // Expiry is compared with the current epoch milliseconds.
                if (asset.getExpire() < System.currentTimeMillis() || asset.getDownloadStatus() == 10 || asset.getDownloadStatus() == 11) {
                    deleteDownload(asset);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not delete invalid files", e);
        }
        cursorFiles.close();


    }

    /**
     * Rewrites every field the transformer produces on the row with this uuid, and returns the
     * number of rows changed.
     */
    public long updateDownload(Download download) {
        ContentValues values;
        values = mDownloadTransformer.downloadToContentValue(download);

        String selection = "uuid=?";

        String[] whereArgs = {download.getUuid()};

        return mContext.getContentResolver().update(ContentProviderContractDownloads.CONTENT_URI, values, selection, whereArgs);
    }

    /**
     * The URI returned by insert is ignored; the caller gets back the same object.
     */
    public Download insertDownload(Download download) {
        ContentValues values;
        values = mDownloadTransformer.downloadToContentValue(download);

        mContext.getContentResolver().insert(ContentProviderContractDownloads.CONTENT_URI, values);

        return download;
    }


    /**
     * Queues two hidden downloads, one for the origin file and one for the image, and records both
     * ids on a newly inserted row. A null argument is simply returned.
     */
    public Download startDownload(Download download) {
        if (download != null) {

            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // An expiry is set only here: when there is no origin URL, the image URL becomes the
            // source as well.
            if (download.getOriginUrl() == null) {
                download.setOriginUrl(download.getImageUrl());

                // 60 × 60 × 24 × 1000 is 86,400,000 ms per day, and 60 of those are 5,184,000,000
                // ms, which is 60 days. The long literals keep the product from overflowing int.
                long downloadExpire = 60l * 60l * 24l * 1000l * 60l;
                download.setExpire(System.currentTimeMillis() + downloadExpire);
            }

            Uri downloadUriFile = Uri.parse(download.getOriginUrl());
            // The destination name is the last segment of the URL path, for example
            // ".../video/clip.mp4" gives "clip.mp4".
            String fullname = new File(downloadUriFile.getPath()).getName();

            // Hidden from notifications and the Downloads app, and saved in the app's external
            // Movies directory.
            DownloadManager.Request requestFile = new DownloadManager.Request(downloadUriFile)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    .setVisibleInDownloadsUi(false)
                    .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_MOVIES, fullname);
            long enqueueIdFile = downloadManager.enqueue(requestFile);

            Uri downloadUriImage = Uri.parse(download.getImageUrl());
            String fullnameImage = new File(downloadUriImage.getPath()).getName();
            DownloadManager.Request requestImage = new DownloadManager.Request(downloadUriImage)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    .setVisibleInDownloadsUi(false)
                    .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_PICTURES, fullnameImage);
            // The image goes to the app's external Pictures directory under its own URL file name.
            long enqueueIdImage = downloadManager.enqueue(requestImage);


            // The ids are stored as strings because findDownloadFile and findDownloadImage compare
            // them with the manager ids in that form.
            download.setImageId("" + enqueueIdImage);
            download.setId("" + enqueueIdFile);
            download.setDownloadProgress(0);
            download.setDownloadStatus(1);

            // The row is inserted through a fresh instance that uses the same context.
            DownloadService ds = new DownloadService(mContext);
            ds.insertDownload(download);

        }
        return download;
    }

}
