/*
 * Drives the book details pager, favourites, sharing, the index, and text and PDF downloads
 * through the UI. Each test first calls startHome, which runs AppHost.start and builds home until
 * rows for books 101 to 103 exist. Rows are found by walking the view tree and reading RowBook's
 * private bookId by reflection, and open builds whatever activity a click asked for. Progress
 * records a book's DownloadProgress values; when it is holding, it parks the delivering thread at
 * the first non-negative value until the test opens its latch. The @After hook opens that latch
 * and unregisters the listener, and DownloadCursors records every DownloadManager query cursor.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.alqalam.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.activities.PagerBookDetails_;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.requests.ContentFetchTask;
import com.evvavik.alqalam.views.RowBook;
import com.evvavik.server.CatalogServer;
import com.mellevia.net.ResponseRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Book details, favourites, sharing, the index, and the downloads of a book's text and of its PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class BookDetailsTest {

    /**
     * Set by startHome; row() searches this window, so it must be built before any row lookup.
     */
    private Activity home;
    /**
     * The current test's listener, or null; stopListening releases and unregisters it, so a test
     * that creates one must keep it here.
     */
    private Progress progress;

    /** The DownloadProgress events of one book, as the shelf rows get them; can hold the poster at its first one. */
    public static final class Progress {
        /**
         * Synchronized because events arrive on download threads while the test thread polls the
         * list; the tests treat -1 as the final value of a download.
         */
        final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Opened only once, by the cancel test or by stopListening; until then a holding listener
         * keeps the poster inside onEvent.
         */
        final CountDownLatch hold = new CountDownLatch(1);
        final int bookId;
        final boolean holding;

        Progress(int bookId, boolean holding) {
            this.bookId = bookId;
            this.holding = holding;
            // Registration happens in the constructor, so the listener is live as soon as it is
            // built; EventBus delivers higher priorities first, so -1 puts it behind subscribers
            // at the default priority 0.
            EventBus.getDefault().register(this, -1); // after the rows
        }

        public void onEvent(AppEvents.DownloadProgress event) {
            // Events for other books are ignored, so only the chosen book's values are recorded or
            // held.
            if (event.bookId == bookId) {
                seen.add(event.progress);
                boolean interrupted = false;
                // An interrupted await throws while the latch is still closed, so the loop waits
                // again. A negative progress value never blocks. For example, a holding listener
                // whose first value is 5 waits until countDown; every later value passes at once
                // because the count is then 0.
                while (holding && event.progress >= 0 && hold.getCount() > 0) {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        // The interrupt is remembered, not acted on, so the wait continues until
                        // the latch opens.
                        interrupted = true; // a cancel interrupts the download thread, which a socket read ignores
                    }
                }
                // Restoring the flag after the wait lets the download code see the interrupt as if
                // this listener had not been there.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @After
    public void stopListening() {
        // The PDF test turns on death on file URI exposure; resetting to LAX keeps that from
        // reaching later code on this VM.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        if (progress != null) {
            // Opening the latch before unregistering frees a download thread still parked in
            // onEvent, which would otherwise wait forever.
            progress.hold.countDown();
            EventBus.getDefault().unregister(progress);
        }
    }

    /** The app started and its home shelf (books 103, 102, 101) shown. */
    private void startHome() throws Exception {
        AppHost.start();
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Asserted so that every later row(...) call can use its result without a null check.
        assertTrue(AppHost.idleUntil(() -> row(101) != null && row(102) != null && row(103) != null, 10000));
    }

    private RowBook row(int bookId) {
        // The whole window is searched on each call, so the row returned is the one attached now,
        // even after the shelf redraws.
        return find(home.getWindow().getDecorView(), bookId);
    }

    private static RowBook find(View view, int bookId) {
        // bookId is private in RowBook, so it is read by reflection and unboxed for the
        // comparison.
        if (view instanceof RowBook && (Integer) ReflectionHelpers.getField(view, "bookId") == bookId) {
            return (RowBook) view;
        }
        // The loop condition also checks the type: a leaf view runs no iterations. The search is
        // depth first, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RowBook found = find(((ViewGroup) view).getChildAt(i), bookId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view and builds the activity it started, from the intent the app built. */
    private static Activity open(Activity from, View clicked) throws Exception {
        // Under Robolectric the click only records the intent; nothing runs until
        // buildActivity(...).setup() below creates, starts and resumes it.
        clicked.performClick();
        // This takes the intent off the queue; if the click started nothing it is null, and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The details page the pager shows. */
    private static View page(Activity details) {
        ViewPager pager = details.findViewById(R.id.pager);
        // Asks the adapter for the fragment at the current position and takes its view, so callers
        // get the page the user is looking at.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean percentShown(int bookId) {
        // The tests expect this label to be visible only while the book's download runs.
        return row(bookId).findViewById(R.id.download_percent).getVisibility() == View.VISIBLE;
    }

    /** The download button of the book's details page clicked, its text stored and the row told. */
    private void downloadText(int bookId) throws Exception {
        // Not holding, so events pass straight through while being recorded.
        progress = new Progress(bookId, false);
        Activity details = open(home, row(bookId));
        page(details).findViewById(R.id.start_download).performClick();
        // Starting a download closes the details page.
        assertTrue(details.isFinishing());
        // Up to 20 seconds for the fetch through CatalogServer and for storing the content, until
        // the final -1 arrives.
        assertTrue(AppHost.idleUntil(() -> progress.seen.contains(-1), 20000));
    }

    @Test
    public void shelfRowOpensDetailsPagerAtThatBook() throws Exception {
        startHome();
        Activity details = open(home, row(102));

        assertTrue(details instanceof PagerBookDetails_);
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager holds the shelf's books in shelf order 103, 102, 101, so book 102 opens at
        // index 1.
        assertEquals(Arrays.asList(103, 102, 101).indexOf(102), pager.getCurrentItem());
        View page = page(details);
        assertEquals("رسالة في التاريخ", text(page, R.id.book_name));
        // The author label includes literal quotation marks around the name.
        assertEquals("\"علي الحسني\"", text(page, R.id.author));
        // Nothing renders under Robolectric, so the description is read from the shadow's last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("رسالة موجزة في تاريخ العلماء."));
        // The cover is set asynchronously, so the test waits for a drawable instead of checking at
        // once.
        assertTrue(AppHost.idleUntil(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null, 10000));
    }

    @Test
    public void starTogglesTheBookInFavourites() throws Exception {
        startHome();
        // The star is kept so it can be clicked again after home's tabs change.
        View star = page(open(home, row(101))).findViewById(R.id.favorite);

        star.performClick();
        // Home's own favorite view is the favourites tab; it filters the shelf to the reading
        // list, which now holds only book 101.
        home.findViewById(R.id.favorite).performClick();
        assertTrue(ReadingList.containsBookId(101));
        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(home.getWindow().getDecorView()).equals(
                Collections.singletonList("كتاب الطهارة (cover)")), 5000));

        // A second click removes the book; switching to all books and back rebuilds the favourites
        // shelf, which should then be empty.
        star.performClick();
        home.findViewById(R.id.all_books).performClick();
        home.findViewById(R.id.favorite).performClick();
        assertFalse(ReadingList.containsBookId(101));
        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(home.getWindow().getDecorView()).isEmpty(), 5000));
    }

    @Test
    public void shareButtonsHandTheBookTextOn() throws Exception {
        startHome();
        Activity details = open(home, row(101));
        // A resolve entry for ACTION_SEND with text/plain under this package, so the share button
        // finds an app to target.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.ShareActivity";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);

        page(details).findViewById(R.id.share_face).performClick();
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
        assertEquals("كتاب الطهارة", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // (?s) lets .* cross line breaks; the text is the quoted title, the description and the
        // hashtag, separated by whitespace.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\"كتاب الطهارة\"\\s+مختصر في أحكام الطهارة.\\s+#AlQalam"));

        page(details).findViewById(R.id.tweet).performClick(); // no Twitter app: the text only goes to the clipboard
        // Null shows that no activity was started for this button.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .matches("I am reading \"كتاب الطهارة\"\\s+مختصر في أحكام الطهارة.\\s+#AlQalam"));
        // The toast confirms the copy to the clipboard.
        assertEquals(details.getString(R.string.copy_clip_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indexButtonOpensTheBookIndex() throws Exception {
        startHome();
        // Book 102's text is downloaded so that its index exists; book 101 was never downloaded,
        // so its index button has no listener.
        downloadText(102);
        Activity details = open(home, row(101));
        assertFalse(page(details).findViewById(R.id.index).hasOnClickListeners()); // 101 has no index yet
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1); // swiped to 102

        // After setCurrentItem, page(details) returns book 102's page, whose index button now
        // works.
        Activity index = open(details, page(details).findViewById(R.id.index));

        assertTrue(index instanceof FragmentHolderActivity_);
        // The viewMode extra tells the holder activity what to show.
        assertEquals("INDEX", index.getIntent().getStringExtra("viewMode"));
        List<String> titles = Arrays.asList("تمهيد", "الفصل الأول: النشأة", "مبحث في الرحلة في طلب العلم");
        // The index titles load asynchronously and are compared in view-tree order.
        assertTrue(AppHost.idleUntil(() -> titles.equals(texts(index.getWindow().getDecorView(), R.id.title, new ArrayList<>())), 5000));
    }

    /** The (trimmed) texts of the views with this id under view. */
    private static List<String> texts(View view, int id, List<String> out) {
        // Collects depth first, so the order follows the layout; text is trimmed to drop padding
        // whitespace.
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }

    @Test
    public void textDownloadStoresTheContentAndTheRowThenOpensTheReader() throws Exception {
        startHome();
        downloadText(102);

        // A snapshot, so each check below sees one stable state of the synchronized list.
        List<Integer> seen = new ArrayList<>(progress.seen);
        // A finished text download ends with 100 and then -1.
        assertEquals(Arrays.asList(100, -1), seen.subList(seen.size() - 2, seen.size()));
        // The first value is a partial share between 1 and 80, which shows progress was reported
        // before the end.
        assertTrue(seen.get(0) > 0 && seen.get(0) <= 80);
        assertEquals(1, TIndex.getIndexOfBookId(102).size());
        assertEquals(1, TChapter.getChaptersOfBookId(102).size());
        assertEquals(1, TSubject.getSubjectsOfBookId(102).size());
        // The footnote is stored as a reference and removed from the index content, as the next
        // check shows.
        assertEquals(1, TReference.getForBook(102).size()); // the footnote, taken out of the text
        assertFalse(TIndex.getIndexOfBookId(102).get(0).getS_content().contains("noteBody"));
        assertTrue(BookIdList.containsBookId(102));
        assertFalse(percentShown(102));
        // Full opacity marks a downloaded book on the shelf.
        assertEquals(1f, row(102).findViewById(R.id.book_img).getAlpha(), 0f);

        // A row whose text is stored opens the reader directly with the book's id.
        row(102).performClick();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(TextBookReader_.class.getName(), reader.getComponent().getClassName());
        assertEquals(102, reader.getIntExtra("bookId", 0));
    }

    @Test
    public void runningTextDownloadIsCancelledFromItsRow() throws Exception {
        startHome();
        // Holding: the first non-negative progress value parks the download thread until hold
        // opens.
        progress = new Progress(102, true);
        Activity details = open(home, row(102));
        CatalogServer server = AppHost.server();
        synchronized (server) { // the stand-in answers once the shelf has redrawn after the click
            page(details).findViewById(R.id.start_download).performClick();
            // The wait runs inside the block, so the lock is released only after the request for
            // book 102 is recorded and the row's parent has finished its layout.
            assertTrue(AppHost.idleUntil(() -> server.requests.stream().anyMatch(r -> r.contains("id=102"))
                    && !((View) row(102).getParent()).isLayoutRequested(), 10000));
        }
        // Once the lock is released the answer flows, and the first progress event shows the
        // percent before the thread is parked.
        assertTrue(AppHost.idleUntil(() -> percentShown(102), 10000));

        row(102).performClick();
        // Clicking a row with a running download raises a confirmation dialog; its positive button
        // cancels.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        // Opening the latch only after the cancel click lets the parked thread resume into a
        // cancelled download.
        progress.hold.countDown();

        assertTrue(AppHost.idleUntil(() -> progress.seen.contains(-1), 10000));
        // After a cancel the book is neither listed nor indexed, and the row hides its percent.
        assertFalse(BookIdList.containsBookId(102));
        assertTrue(TIndex.getIndexOfBookId(102).isEmpty());
        assertFalse(percentShown(102));
    }

    @Test
    @Config(shadows = DownloadCursors.class)
    public void pdfDownloadIsRecordedAndTheRowOpensIt() throws Exception {
        // What Android does for an app targeting 24+ (the manifest targets 34): a file:// URI leaving the app throws
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        startHome();
        progress = new Progress(103, false);
        Activity details = open(home, row(103));
        page(details).findViewById(R.id.start_download).performClick();
        assertTrue(details.isFinishing());
        // The queued PDF's DownloadManager id is stored under the book id.
        long downloadId = RowBook.downloadIds.get(103);

        // DownloadManager's part: the first bytes of the file, which the observer reports to the row (Robolectric's
        // DownloadManager cursor gives getInt for the status only, so the share it reads is 0), then the whole file
        android.app.DownloadManager dm = (android.app.DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's destination is where the app expects DownloadManager to write the file.
        File partial = new File(shadowOf(shadowOf(dm).getRequest(downloadId)).getDestination().getPath());
        partial.getParentFile().mkdirs();
        // 100 zero bytes written as the partial file.
        Files.write(partial.toPath(), new byte[100]);
        assertTrue(AppHost.idleUntil(() -> progress.seen.contains(0) && "0%".equals(text(row(103), R.id.download_percent)), 10000));
        // Fails if no query ran, as well as if any cursor was left open.
        assertTrue(DownloadCursors.allClosed()); // the progress checks close their cursors
        // Writes the whole file to the same destination, replacing the partial one, then
        // broadcasts completion.
        File temp = AppHost.completeDownload(downloadId);
        assertTrue(AppHost.idleUntil(() -> PdfFile.getPdfById(103) != null && progress.seen.contains(100), 10000));

        File pdf = new File(PdfFile.getPdfById(103).getPdfPath());
        // The stored file name is the book id, "@", and the server's file name.
        assertEquals(new File(PdfFile.getPdfDirectory(), "103@book103.pdf"), pdf);
        assertTrue(pdf.exists());
        // The temporary file is gone once the app has copied it into the PDF directory.
        assertFalse(temp.exists());
        // A finished download leaves the map.
        assertFalse(RowBook.downloadIds.containsKey(103));

        row(103).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared as a content URI, with "@" encoded as %40; under the death policy
        // enabled above, a file URI leaving the app would throw.
        assertEquals("content://com.evvavik.alqalam.fileprovider/pdf/103%40book103.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // One click starts two activities: the PDF viewer first, then the details pager for this
        // book alone.
        Intent pager = shadowOf(home).getNextStartedActivity();
        assertEquals(PagerBookDetails_.class.getName(), pager.getComponent().getClassName());
        assertEquals(Collections.singletonList(103), pager.getSerializableExtra("ids"));
    }

    /** A PDF whose file name holds a space is queued and watched like any other. */
    @Test
    public void pdfNameWithASpaceIsQueued() throws Exception {
        startHome();
        com.evvavik.alqalam.db.tables.TBook book = com.evvavik.alqalam.db.tables.TBook.getById(103);
        // A space in the stored file name; the queueing below must still work.
        book.setS_pdf_file("book 103.pdf");
        com.evvavik.alqalam.db.tables.TBook.getDao().update(book);
        Activity details = open(home, row(103));
        page(details).findViewById(R.id.start_download).performClick();
        assertTrue(details.isFinishing());
        // The download id stored for the book must also key a watching task.
        assertTrue(RowBook.downloadTasks.containsKey(RowBook.downloadIds.get(103)));
    }

    /** DownloadManager as Robolectric has it, keeping each cursor it hands out. */
    @Implements(android.app.DownloadManager.class)
    public static class DownloadCursors extends ShadowDownloadManager {
        /**
         * Synchronized because queries may come from background threads while the test reads the
         * list.
         */
        static final List<Cursor> given = Collections.synchronizedList(new ArrayList<Cursor>());

        @Implementation
        @Override
        protected Cursor query(android.app.DownloadManager.Query query) {
            // Delegates to Robolectric's DownloadManager and records each returned cursor.
            Cursor cursor = super.query(query);
            given.add(cursor);
            return cursor;
        }

        static boolean allClosed() {
            // Streaming over a synchronized list needs its own lock held.
            synchronized (given) {
                // An empty list counts as false, so a run in which no query happened cannot pass.
                return !given.isEmpty() && given.stream().allMatch(Cursor::isClosed);
            }
        }
    }

    @Test
    public void pdfThatCannotBeCopiedIsNotRecorded() throws Exception {
        startHome();
        Activity details = open(home, row(103));
        page(details).findViewById(R.id.start_download).performClick();
        // A directory at the target path makes the copy fail.
        new File(PdfFile.getPdfDirectory(), "103@book103.pdf").mkdirs(); // the copy cannot write there

        File temp = AppHost.completeDownload(RowBook.downloadIds.get(103));
        // The temporary file is removed even when the copy fails, and then no PDF is recorded.
        assertTrue(AppHost.idleUntil(() -> !temp.exists(), 10000));
        assertNull(PdfFile.getPdfById(103));
    }

    @Test
    public void contentRequestEqualsOnlyItselfAndChangesNoOther() {
        // Two content requests that differ only in URL and book id.
        ResponseRequest one = new ResponseRequest(new ContentFetchTask<>(ResponseData.class, "http://a/?id=101", 101), "tag", -1L);
        ResponseRequest two = new ResponseRequest(new ContentFetchTask<>(ResponseData.class, "http://a/?id=102", 102), "tag", -1L);

        assertFalse(one.equals(null));
        assertFalse(one.equals("tag"));
        assertFalse(one.equals(two));
        assertTrue(two.isAggregatable());
        // equals holds only for the same instance, and is false for null, other types and a
        // request for another book.
        assertTrue(one.equals(one));
    }
}
