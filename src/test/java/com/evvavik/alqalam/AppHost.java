package com.evvavik.alqalam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppSpiceService;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TCategory;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TNews;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;
import com.evvavik.alqalam.views.RowBook;
import com.mellevia.cache.db.DatabaseHelper;
import com.evvavik.server.CatalogServer;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a Robolectric run: the server stand-in as the JVM's HTTP proxy, AppSpiceService bound,
 * the main looper idled until something holds, DownloadManager requests carried out.
 */
public final class AppHost {

    private static CatalogServer server;

    /** Starts the stand-in (once per sandbox) on a free port and routes all http:// traffic through it. */
    public static CatalogServer server() throws Exception {
        if (server == null) {
            server = CatalogServer.start(new File("stubs/catalog.json"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }

    /**
     * Server up, permissions granted and AppSpiceService bound, as Android does for an installed app. Robolectric
     * creates no service on bind: one is built here and handed to every bind, also to the binds the Application
     * made in onCreate before this ran (Robolectric fixed their answer, still queued on the main looper, at bind
     * time: that answer is filled in here). The stand-in serves its own catalog again; returns once the start catalog
     * is stored, as a user opens the app after its first load. Call it first in a test, before the main looper idles.
     */
    public static AppSpiceService start() throws Exception {
        newProcess();
        server().reload();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = new Intent(app, AppSpiceService.class);
        ServiceController<AppSpiceService> controller = Robolectric.buildService(AppSpiceService.class, intent);
        IBinder binder = new SpiceService.SpiceServiceBinder(controller.get());
        ComponentName name = new ComponentName(app, AppSpiceService.class);
        Object early = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "defaultServiceConnectionData");
        ReflectionHelpers.setField(early, "componentNameForBindService", name);
        ReflectionHelpers.setField(early, "binderForBindService", binder);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        controller.create().get().onBind(intent);
        if (!idleUntil(() -> AlqalamApplication.prefs.isCategoriesRetrieved().get(), 30000)) {
            throw new AssertionError("the start catalog did not load");
        }
        return controller.get();
    }

    /**
     * Each test is a new process on Android, but Robolectric keeps the app's class statics from test to test: the
     * catalog database helper (and the table DAOs on it) would stay on the first test's alqalam.db, and the cached
     * lists of downloaded, favourite and PDF books and the rows' download maps would carry over. They start empty here.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        for (Class<?> table : new Class<?>[]{TBook.class, TCategory.class, TWriter.class, TTranslator.class, TNews.class,
                TIndex.class, TChapter.class, TSubject.class, TReference.class}) {
            ReflectionHelpers.setStaticField(table, "sDao", null);
        }
        ReflectionHelpers.setStaticField(BookIdList.class, "bookIds", null);
        ReflectionHelpers.setStaticField(ReadingList.class, "bookIds", null);
        ((List<?>) ReflectionHelpers.getStaticField(PdfFile.class, "mPdfFiles")).clear();
        RowBook.downloadIds.clear();
        RowBook.downloadTasks.clear();
    }

    /** Idles the main looper (its clock moving with real time) until the condition holds; false after the limit. */
    public static boolean idleUntil(BooleanSupplier condition, long limitMillis) {
        for (long waited = 0; waited < limitMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20); // background threads (requests, images, database) run meanwhile
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Does DownloadManager's part for one queued request: fetches its URL (through the stand-in), writes the file
     * to the request's destination, marks it successful and broadcasts DOWNLOAD_COMPLETE to the app.
     */
    public static File completeDownload(long downloadId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(downloadId));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }
}
