/*
 * The application singleton sets up debugging, the text reader, the local database and the stored
 * interface language when the process starts, and sends a start request whose result sets a
 * categories flag in preferences. Every network call here starts its own RoboSpice manager and
 * stops it in the listener's onRequestFinished. Those listeners report results either through
 * preference flags or by posting EventBus events. The static helpers keep the book id list in
 * preferences in step with the database. They sync updated books, mark a book's text content as
 * present, and remove every local trace of deleted books.
 */
package com.evvavik.alqalam.app;

import android.content.res.Configuration;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.facebook.stetho.Stetho;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.requests.catalog.StartRequest;
import com.evvavik.alqalam.requests.catalog.SyncRequests;
import com.mellevia.net.ResponseRequest;
import com.mellevia.cache.db.DatabaseHelper;
import com.mellevia.net.requests.listener.RequestListener;
import com.mellevia.textViewer.out.TextBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlqalamApplication extends BaseApplication {

    /**
     * Null until onCreate runs. It is then built from the localized by_qalam string followed by
     * the two links below, one per line.
     */
    public static String shareText;
    public static String LANG_EN = "en";
    public static String LANG_AR = "ar";
    public static String LANG_FA = "fa";
    public static String NEWS_URL_FORMAT = "http://www.library.example/view/news/%s/";
    public static String APP_SHORT_URL = "https://goo.gl/SHORT_LINK_ID";
    public static String APP_STORE_URL = "https://itunes.apple.com/us/app/example-app/idAPP_ID?mt=8";
    /**
     * Filled by syncBooks from the latest update response and read by whoever handles the
     * BookUpdatesFound event. syncBooks clears it at the start, so it only ever holds one round's
     * books.
     */
    public static List<TBook> updatedBooks = new LinkedList<>();

    /**
     * Keyed by the book id passed to registerDownloadTask. A second registration under the same
     * id replaces the first.
     */
    private static Map<Integer, ResponseRequest> downloadRequests = new HashMap<>();

    /**
     * Set only in the syncBooks success path, to the last non-null update response.
     */
    public ResponseData responseData;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the dumpapp and WebKit inspector modules, so the app can be inspected from a
        // desktop debugger.
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this))
                        .build());

        shareText = getString(R.string.by_qalam) + "\n" + APP_SHORT_URL + "\n" + APP_STORE_URL;

        // The database version is 3. Opening a file from any version below 3 clears the copied
        // flag.
        DatabaseHelper.getInstance(this, "alqalam.db",
                3, new DatabaseHelper.UpgradeListener() {
            @Override
            public void onVersionChanged(int oldVersion) {
                if (oldVersion < 3) {
                    prefs.isDbCopiedSuccessfully().put(false);
                }
            }
        });
        // Applies the stored language before any screen loads. onConfigurationChanged runs it
        // again because a system change resets the configuration.
        updateLocale();
        // Each request helper creates its own SpiceManager. shouldStop() is called on that same
        // instance in onRequestFinished, pairing with the start(...) call below.
        final com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(AppSpiceService.class);
        spiceManager.start(getApplicationContext());

        // The categories flag below is only ever set to true here. An empty or missing category
        // list leaves the stored value as it was.
        StartRequest.enqueueStart(spiceManager, new RequestListener<ResponseData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                RequestListener.handleFailure(spiceException, BaseApplication.context);
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(ResponseData responseData) {
                super.onRequestSuccess(responseData);
                if (responseData.getCategories() != null && !responseData.getCategories().isEmpty()) {
                    prefs.isCategoriesRetrieved().put(true);
                }
            }

            @Override
            public void onRequestFinished() {
                super.onRequestFinished();
                spiceManager.shouldStop();
            }
        });

        TextBook.init(this);
    }

    /**
     * Compares only language codes, ignoring case, and rewrites the base resources' configuration
     * only when they differ, so repeated calls cost nothing. For example, a device in English with
     * "AR" stored builds Locale("ar") and switches to it.
     */
    public final void updateLocale() {
        Locale current = getResources().getConfiguration().locale;

        Locale locale = new Locale(prefs.getSelectedLanguage().get().toLowerCase());

        if (!current.getLanguage().equalsIgnoreCase(prefs.getSelectedLanguage().get())) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Asks the server for books changed since the newest stored update date, collects them in
     * updatedBooks and posts BookUpdatesFound when any arrive.
     */
    public final void syncBooks() {
        final com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(AppSpiceService.class);
        updatedBooks.clear();
        spiceManager.start(getApplicationContext());
        TBook book = TBook.getLastUpdateBookDate();
        // With no stored book, or an update date of 0, there is nothing to sync from, and the else
        // branch only calls shouldStop().
        if (book != null && book.getD_up_date().getTime() != 0) {
            // The stored date is in milliseconds, and the request takes seconds. For example,
            // 90000 ms becomes 90.
            final long lastUpdate = book.getD_up_date().getTime() / 1000;
            SyncRequests.enqueueUpdates(spiceManager, new RequestListener<ResponseData>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    RequestListener.handleFailure(spiceException, BaseApplication.context);

                }

                @Override
                public void onRequestSuccess(ResponseData response) {
                    super.onRequestSuccess(response);

                    if (response != null) {
                        // Every returned book is appended. updatedBooks was cleared when the sync
                        // began, so a response with no books leaves it empty and posts no event.
                        List<TBook> books = (List<TBook>) response.getBooks();
                        responseData = response;
                        if (books != null && !books.isEmpty()) {
                            for (TBook b :
                                    books) {
                                updatedBooks.add(b);
                            }
                        }

                        if (!updatedBooks.isEmpty()) {
                            de.greenrobot.event.EventBus.getDefault().post(new AppEvents.BookUpdatesFound());
                        }
                    }
                }

                @Override
                public void onRequestFinished() {
                    super.onRequestFinished();
                    spiceManager.shouldStop();
                }
            }, lastUpdate);
        } else {
            spiceManager.shouldStop();
        }
    }


    /**
     * Keeps the running request of the given book so that it can be cancelled later.
     */
    public static void registerDownloadTask(int bookId, ResponseRequest request) {
        downloadRequests.put(bookId, request);
    }

    /**
     * Does nothing for a book id that was never registered or was already cancelled.
     */
    public static void cancelDownloadTask(int bookId) {
        ResponseRequest req = downloadRequests.get(bookId);
        if (req != null) {
            req.cancel();
            downloadRequests.remove(bookId);
        }
    }

    /**
     * Fetches the book list and indexes for one book id. When indexes arrive, it marks the first
     * returned book as having text content, adds the id to the persisted text content ids and
     * saves both. The result is observable only through the database, preferences and a final
     * DownloadProgress event.
     */
    public static void markBookHasContent(final int id) {
        final com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(AppSpiceService.class);

        spiceManager.start(AlqalamApplication.context);
        SyncRequests.enqueueBookList(spiceManager, new RequestListener<ResponseData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                RequestListener.handleFailure(spiceException, BaseApplication.context);
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(ResponseData responseData) {
                super.onRequestSuccess(responseData);
                // The whole step is skipped when the response has no indexes, so a book whose text
                // did not arrive is neither flagged nor listed.
                if (responseData != null && responseData.getIndexes() != null && !responseData.getIndexes().isEmpty()) {
                    if (responseData.getBooks() != null) {
                        // Only the first book in the response is flagged and saved. A failing save
                        // is printed, and the id is still added below.
                        TBook book = responseData.getBooks().iterator().next();
                        book.setS_hascontent(1);
                        try {
                            TBook.getDao().createOrUpdate(book);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // BookIdList returns its cached list, so adding to it updates the in-memory
                    // copy, and the preference write below makes the change persist.
                    ArrayList<Integer> list = BookIdList.getBookIds();
                    // id is appended once, so a second fetch of the same book adds no copy.
                    if (!list.contains(id))
                        list.add(id);
                    try {
                        String idsList = getObjectMapper().writeValueAsString(list);
                        prefs.getTextContentIds().put(idsList);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFinished() {
                super.onRequestFinished();
                // Posted on success and failure alike. The -1 progress and -1 download id mark the
                // fetch as ended for this book.
                de.greenrobot.event.EventBus.getDefault().post(new AppEvents.DownloadProgress(-1, id, -1));
                spiceManager.shouldStop();
            }
        }, id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocale();
    }


    /**
     * Removes, for each id, the book's text, references, indexes, chapters and subjects. It also
     * drops the id from the reading list and the text content list, and removes its PDF entry and
     * file. An empty list does nothing and posts no event.
     */
    public static void deleteBooks(List<Integer> ids, boolean deleteBooks) {
        if (!ids.isEmpty()) {
            for (int i :
                    ids) {
                TextBook.deleteBook(i);
                TReference.delete(i);
                TIndex.delete(i);
                TChapter.delete(i);
                TSubject.delete(i);
                ReadingList.removeBookId(i);
                ArrayList<Integer> lst = BookIdList.getBookIds();
                // Boxing to Integer selects remove(Object), so the value i is removed rather than
                // the element at index i.
                lst.remove(new Integer(i));

                // The id list is saved after each id, so a failure partway through still leaves
                // the ids handled so far saved.
                try {
                    String idsList = getObjectMapper().writeValueAsString(lst);
                    prefs.getTextContentIds().put(idsList);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                PdfFile.removeFromPdfList(i);
            }
            // The book rows themselves are deleted only on request. With false, the catalog
            // entries stay and only the downloaded content goes.
            if (deleteBooks) {
                try {
                    TBook.getDao().deleteIds(ids);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted once for the whole batch, after every id has been handled.
            de.greenrobot.event.EventBus.getDefault().post(new AppEvents.BooksDeleted(ids));
        }
    }
}
