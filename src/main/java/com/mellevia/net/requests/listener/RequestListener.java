package com.mellevia.net.requests.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Base listener of the app's requests. After the success or failure body of a subclass has run,
 * onRequestFinished is called once on the main thread.
 */
public abstract class RequestListener<T> implements com.octo.android.robospice.request.listener.RequestListener<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        finishLater();
    }

    @Override
    public void onRequestSuccess(T result) {
        finishLater();
    }

    /**
     * Called after the success or failure of the request.
     */
    public void onRequestFinished() {
    }

    // Subclasses call super first, so the call is posted to run after their body.
    private void finishLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFinished();
            }
        });
    }

    /**
     * Tells the user why a request failed. A cancelled request shows nothing.
     */
    public static void handleFailure(SpiceException spiceException, Context context) {
        int message;
        if (spiceException instanceof RequestCancelledException) {
            return;
        } else if (spiceException instanceof NoNetworkException) {
            message = R.string.check_connection;
        } else if (spiceException instanceof NetworkException) {
            message = R.string.network_error;
        } else {
            message = R.string.error_remote;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
