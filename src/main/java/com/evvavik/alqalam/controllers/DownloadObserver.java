/*
 * Watches a download's target path and, each time the file is modified, looks up the download's
 * progress in the system DownloadManager and posts it as a DownloadProgress event for the book.
 * The static progress check can also be called directly without posting, to just read the
 * percentage.
 */
package com.evvavik.alqalam.controllers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;

import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;

public class DownloadObserver extends FileObserver {

    public static final String TAG = DownloadObserver.class.getSimpleName();
    long downloadId;
    int bookId;

    public DownloadObserver(String path, long downloadId, int id) {
        super(path, FileObserver.ALL_EVENTS);
        this.downloadId = downloadId;
        this.bookId = id;
    }

    @Override
    public void onEvent(int event, String path) {

        // Only an event value exactly equal to MODIFY triggers a check. Every other file event is
        // ignored.
        switch (event) {
            case FileObserver.MODIFY :
                checkDownloadProgress(downloadId , bookId , true);
                break;

        }
    }

    /**
     * Returns the percentage truncated to an int, and posts it only when fire is true. When no row
     * matches the download id, it returns 0 and posts nothing.
     */
    public static int checkDownloadProgress(long id, int bookId, boolean fire) {
        float progress = 0;
        DownloadManager mgr = (DownloadManager) AlqalamApplication.context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query updateQuery = new DownloadManager.Query();
        updateQuery.setFilterById(id);
        Cursor cursor = mgr.query(updateQuery);

        // Only the first row is read. The query filters on a single id, so at most one row is
        // expected.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            float total_size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            float bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // E.g. 512 of 2048 bytes gives 25. While the total size is unknown (-1) or 0, the
            // progress is 0.
            progress = total_size > 0 ? bytes_downloaded / total_size * 100 : 0;
            if (fire) {
                de.greenrobot.event.EventBus.getDefault().post(new AppEvents.DownloadProgress((int) progress, bookId, id));
            }
        }
        // Closed on every path where a cursor was returned, whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        return (int) progress;

    }
}
