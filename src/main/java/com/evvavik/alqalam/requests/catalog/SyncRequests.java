/*
 * Queues catalog sync requests: updates since a timestamp, and the full content of one book
 * through ContentFetchTask.
 */
package com.evvavik.alqalam.requests.catalog;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.requests.ContentFetchTask;
import com.mellevia.net.ResponseRequest;
import com.mellevia.net.requests.listener.RequestListener;

public final class SyncRequests extends RequestFactory {


    static String bookListFile = "androidbooklist.json";
    /**
     * The language is read once, when the class is initialized, so later changes to the preference
     * do not alter this URL.
     */
    public static String bookListUrl = "http://www.bookshelf.example/webservice/android/" + bookListFile + "?lang=" + AlqalamApplication.prefs.getSelectedLanguage().get();

    static String updatesFile = "androidupdates.json";
    /**
     * The caller's timestamp is appended directly after bookLastUpdate=.
     */
    public static String updatesUrl = "http://www.bookshelf.example/webservice/android/" + updatesFile + "?bookLastUpdate=";

    public static String bookListContentUrl = "http://www.bookshelf.example/webservice/android/androidbooklist.json?withContent=1&id=";

    public static void enqueueUpdates(SpiceManager requestQueue, RequestListener listener, long timestamp) {

        SpiceRequest<ResponseData> lastUploads = fromUrl(updatesUrl + timestamp);
        requestQueue.execute(lastUploads, listener);
    }


    /**
     * The task is wrapped with the shared tag key and registered with the application under bookId
     * after it is queued.
     */
    public static void enqueueBookList(SpiceManager requestQueue, RequestListener listener, int bookId) {

        ContentFetchTask<ResponseData> fetchTask = new ContentFetchTask<>(ResponseData.class, bookListContentUrl + bookId, bookId);
        ResponseRequest request = new ResponseRequest(fetchTask, tag, -1L);
        requestQueue.execute(request, listener);
        AlqalamApplication.registerDownloadTask(bookId, request);
    }


}
