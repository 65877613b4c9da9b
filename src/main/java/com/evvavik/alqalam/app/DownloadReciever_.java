/*
 * Entry point for download broadcasts. onReceive passes only
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE on to handleDownloadIntent. handleDownloadComplete is
 * overridden to run the base handling on a BackgroundExecutor thread rather than the receiver's
 * own thread.
 */
package com.evvavik.alqalam.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public final class DownloadReciever_
    extends DownloadReciever
{

    private Context receiverContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        receiverContext = context;
        super.onReceive(context, intent);
        String action = intent.getAction();
        intent.getScheme();
        // Any other action ends here without effect.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            handleDownloadIntent(intent, context);
        }
    }

    @Override
    public final void handleDownloadComplete(final long downloadId, final Cursor cursor, final Context context) {
        // Completion handling is wrapped in a task given to BackgroundExecutor.execute. Any
        // Throwable goes to the default uncaught exception handler.
        org.androidannotations.api.BackgroundExecutor.Task task = new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public final void execute() {
                try {
                    // The cursor and context cross into the task, and the base method closes the
                    // cursor when done.
                    DownloadReciever_.super.handleDownloadComplete(downloadId, cursor, context);
                } catch (Throwable _e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e);
                }
            }

        };
        org.androidannotations.api.BackgroundExecutor.execute(task);
    }

}
