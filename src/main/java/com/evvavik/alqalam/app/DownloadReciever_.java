package com.evvavik.alqalam.app;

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
        // Only DOWNLOAD_COMPLETE intents are handled. Other actions are ignored.
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
            handleDownloadIntent(intent, context);
        }
    }

    @Override
    public final void handleDownloadComplete(final long downloadId, final Cursor c, final Context context) {
        // Completion handling is wrapped in a task given to org.a.a.a_2.a. Any Throwable goes to
        // the default uncaught exception handler.
        org.a.a.a_2.a_3 task = new org.a.a.a_2.a_3("", 0, "") {


            @Override
            public final void a() {
                try {
                    DownloadReciever_.super.handleDownloadComplete(downloadId, c, context);
                } catch (Throwable _e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _e);
                }
            }

        };
        org.a.a.a_2.a(task);
    }

}
