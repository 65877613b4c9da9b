/*
 * Builds and queues the first catalog request, fetching the start file through the shared factory.
 */
package com.evvavik.alqalam.requests.catalog;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.evvavik.alqalam.db.ResponseData;
import com.mellevia.net.requests.listener.RequestListener;

public final class StartRequest extends RequestFactory {


    static String startFile = "androidstart.json";
    public static String startUrl = "http://www.bookshelf.example/webservice/android/" + startFile;

    public static void enqueueStart(SpiceManager requestQueue, RequestListener listener) {

        SpiceRequest<ResponseData> start = fromUrl(startUrl);
        // The request is wrapped for caching under the shared tag key before being queued with the
        // caller's listener.
        requestQueue.execute(new com.octo.android.robospice.request.CachedSpiceRequest<>(start, tag, -1L), listener);

    }
}
