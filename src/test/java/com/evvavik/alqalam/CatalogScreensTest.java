/*
 * Walks the catalog screens reached from home: categories with search and up navigation, writer
 * and translator lists and pages, delete mode, paged news with search and sharing, and the help
 * pager. Each test starts through startHome, which runs AppHost.start, sets the language and
 * builds home. Helpers take rows only from the direct children of RecyclerViews and match them by
 * a label's text or by RowBook's private bookId. open clicks a view, builds the activity from the
 * recorded intent and idles briefly. download repeats the user's path through the details pager
 * and carries out a queued DownloadManager request with AppHost.completeDownload.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvavik.alqalam.activities.AuthorsActivity_;
import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.views.RowBook;
import com.evvavik.alqalam.views.redylist.WebReadyList;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Categories, a writer's books, delete mode, the writer page, news and help, each reached from home. */
@RunWith(RobolectricTestRunner.class)
public class CatalogScreensTest {

    /**
     * The controller is kept, not just the activity, so a test can deliver newIntent to the same
     * home instance.
     */
    private ActivityController<HomeActivity_> home;

    /** The app started as AppStartTest does, in the given language: the catalog loaded and the shelf showing it. */
    private void startHome(String language) throws Exception {
        AppHost.start();
        // Set before home is built, so home's first layout uses this language.
        AlqalamApplication.prefs.getSelectedLanguage().put(language);
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        // Not asserted; tests that depend on the shelf check it themselves.
        AppHost.idleUntil(() -> !StartApp.bookTitles(decor(home.get())).isEmpty(), 10000);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the view and builds the activity it started, with the intent the app built. */
    private static Activity open(Activity from, View clicked) throws Exception {
        clicked.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A condition that never holds turns idleUntil into a plain 200 ms idle, giving the new
        // screen time for its background loads.
        AppHost.idleUntil(() -> false, 200);
        return activity;
    }

    /** A row of the right menu (toolbar_menu opens it), clicked, and the screen it starts. */
    private Activity openFromMenu(int rowId) throws Exception {
        // The menu opens first, because the row ids are looked up inside it.
        home.get().findViewById(R.id.toolbar_menu).performClick();
        return open(home.get(), home.get().findViewById(rowId));
    }

    /** The authors panel (toolbar_author opens it), showing writers or, after its radio button, translators. */
    private View authorsPanel(boolean translators) {
        home.get().findViewById(R.id.toolbar_author).performClick();
        // sort_translators exists only once the panel is inflated.
        AppHost.idleUntil(() -> home.get().findViewById(R.id.sort_translators) != null, 3000);
        if (translators) {
            home.get().findViewById(R.id.sort_translators).performClick();
        }
        // A short idle so the list can rebind after the radio click.
        AppHost.idleUntil(() -> false, 100);
        return home.get().findViewById(R.id.container);
    }

    /** The texts of the views with this id inside the rows of the RecyclerViews under view. */
    static List<String> rowTexts(View view, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(view, new ArrayList<>())) {
            TextView text = row.findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row under view whose view with this id shows this text. */
    static View row(View view, int id, String text) {
        for (View row : rows(view, new ArrayList<>())) {
            TextView label = row.findViewById(id);
            // contentEquals compares with any CharSequence, so styled label text still matches.
            if (label != null && text.contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }

    private static List<View> rows(View view, List<View> rows) {
        // Only direct children of a RecyclerView count as rows, and the search does not go deeper
        // into them; views outside RecyclerViews never match. Only laid-out rows are children, so
        // off-screen items are not found.
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.add(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
        return rows;
    }

    /** The shelf row of a book on this screen. */
    private static RowBook book(View view, int bookId) {
        for (View row : rows(view, new ArrayList<>())) {
            // bookId is private in RowBook, so it is read by reflection.
            if (row instanceof RowBook && (Integer) ReflectionHelpers.getField(row, "bookId") == bookId) {
                return (RowBook) row;
            }
        }
        return null;
    }

    /**
     * Downloads a book as the user does, and marks it a favourite: its shelf row opens the details pager, whose
     * buttons add it to the reading list and fetch its text (or queue its PDF, which DownloadManager then fetches).
     */
    private void download(int bookId) throws Exception {
        Activity details = open(home.get(), book(decor(home.get()), bookId));
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        View page = null;
        // The pager keeps several pages as children, so the page is chosen by comparing its name
        // label with the stored book name; if none matches, page stays null and the next click
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.book_name);
            if (TBook.getDao().queryForId(bookId).getS_name().contentEquals(name.getText())) {
                page = pager.getChildAt(i);
            }
        }
        // The star is clicked before the download, so every downloaded book is also in the reading
        // list.
        page.findViewById(R.id.favorite).performClick();
        page.findViewById(R.id.start_download).performClick();
        // If starting the download put the book in downloadIds, the queued DownloadManager request
        // is carried out here; otherwise the app fetches the text itself.
        if (RowBook.downloadIds.containsKey(bookId)) {
            AppHost.completeDownload(RowBook.downloadIds.get(bookId));
        }
        // Either list counts: texts are recorded in BookIdList and PDFs in the PDF list.
        assertTrue(AppHost.idleUntil(() -> BookIdList.containsBookId(bookId) || PdfFile.isInMyPdfList(bookId), 10000));
    }

    /** The delete dialog (the hint above the delete shelf asks for it), answered with this button. */
    private static void confirmDelete(Activity delete, int button) {
        // The hint is the control that raises the delete dialog.
        delete.findViewById(R.id.hint).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // A short idle so the choice made in the dialog takes effect.
        AppHost.idleUntil(() -> false, 200);
    }

    @Test
    public void categoriesOpenChildrenGoUpSearchAndFilterTheShelf() throws Exception {
        startHome("ar");
        Activity categories = openFromMenu(R.id.categories);
        View screen = decor(categories);
        TextView title = (TextView) categories.findViewById(R.id.title);
        // Top-level categories in catalog order.
        assertEquals(Arrays.asList("العقائد", "الفقه", "التاريخ"), rowTexts(screen, R.id.name));

        row(screen, R.id.name, "الفقه").performClick();
        assertTrue(AppHost.idleUntil(() -> rowTexts(screen, R.id.name).equals(Arrays.asList("أصول الفقه", "فقه العبادات")), 3000));
        // The screen's title follows the category that was opened.
        assertEquals("الفقه", title.getText().toString());

        categories.findViewById(R.id.up).performClick();
        // Up returns to the parent level, so a top-level name is back in the list.
        assertTrue(AppHost.idleUntil(() -> rowTexts(screen, R.id.name).contains("التاريخ"), 3000));

        // Search stays in the current language: an English name finds nothing, shown as the one placeholder row.
        SearchView search = (SearchView) categories.findViewById(R.id.search);
        // Not submitted: the list filters as the query text changes.
        search.setQuery("History", false);
        assertTrue(AppHost.idleUntil(() -> rowTexts(screen, R.id.name).equals(Arrays.asList(categories.getString(R.string.no_catogry))), 3000));
        // An empty result also shows a toast.
        assertEquals(categories.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
        search.setQuery("عبادات", false);
        assertTrue(AppHost.idleUntil(() -> rowTexts(screen, R.id.name).equals(Arrays.asList("فقه العبادات")), 3000));

        // A leaf brings home back to the front with the category's books.
        row(screen, R.id.name, "فقه العبادات").performClick();
        // Opening a leaf closes the categories screen.
        assertTrue(categories.isFinishing());
        // The intent the screen started is delivered to the existing home through newIntent.
        home.newIntent(shadowOf(categories).getNextStartedActivity());
        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(decor(home.get())).equals(Arrays.asList("كتاب الطهارة (cover)")), 5000));
    }

    @Test
    public void writersRowListsHisBooksAndTitleOpensHisPage() throws Exception {
        startHome("ar");
        Activity list = open(home.get(), row(authorsPanel(false), R.id.name, "علي الحسني"));
        // Book titles load asynchronously, so the test waits until the writer's two books appear.
        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(decor(list)).size() == 2, 5000));
        assertEquals(new HashSet<>(Arrays.asList("ديوان الحكمة (cover)", "رسالة في التاريخ (cover)")), new HashSet<>(StartApp.bookTitles(decor(list))));
        assertEquals("علي الحسني", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // The hint is hidden in the writer's list, unlike in delete mode.
        assertEquals(View.GONE, list.findViewById(R.id.hint).getVisibility());

        list.findViewById(R.id.title).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(2, page.getIntExtra("writerId", -1));
        // The extra carries 0, not the default -1, so the page gets an explicit translator id of
        // 0.
        assertEquals(0, page.getIntExtra("translatorId", -1));
    }

    /** The panel showed writers first, so the translator's row is a recycled writer row: it must carry no writer id. */
    @Test
    public void translatorsPageShowsNameAndBodyAndHisBooks() throws Exception {
        // English, so the translator is listed under the English name.
        startHome("en");
        View panel = authorsPanel(true);
        Activity list = open(home.get(), row(panel, R.id.name, "Sara Hadi"));
        assertTrue(AppHost.idleUntil(() -> !StartApp.bookTitles(decor(list)).isEmpty(), 5000));
        assertEquals(Arrays.asList("The Book of Purity (cover)"), StartApp.bookTitles(decor(list)));

        // The row is looked up again because the panel may have rebound; its ic view opens the
        // person's page.
        Activity page = open(home.get(), row(panel, R.id.name, "Sara Hadi").findViewById(R.id.ic));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertTrue(AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 3000));
        assertEquals("Sara Hadi", ((TextView) page.findViewById(R.id.title)).getText().toString());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML is the assertion message, so a failure shows the whole page.
        assertTrue(html, html.contains("dir=\"ltr\"") && html.contains("<p>Translator.</p>"));

        // a writer the catalog no longer holds: the page closes, with nothing to load
        Activity missing = Robolectric.buildActivity(AuthorsActivity_.class, AuthorsActivity_.intent(home.get()).writerId(999).get()).setup().get();
        // Idles 1.2 seconds with no condition, then expects the page for an unknown writer to have
        // closed itself.
        AppHost.idleUntil(() -> false, 1200);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void deleteModeRemovesTheSelectedDownloads() throws Exception {
        startHome("ar");
        // Book 101 is downloaded as text; book 103 is a PDF.
        download(101);
        download(103);
        File pdf = new File(PdfFile.getPdfById(103).getPdfPath());
        assertTrue(pdf.exists());
        Activity delete = openFromMenu(R.id.delete);
        // Both downloaded books appear on the delete shelf.
        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(decor(delete)).size() == 2, 5000));
        assertEquals(View.VISIBLE, delete.findViewById(R.id.hint).getVisibility());

        book(decor(delete), 101).performClick();
        // In delete mode, clicking a row selects it for deletion.
        book(decor(delete), 103).performClick();
        confirmDelete(delete, DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppHost.idleUntil(() -> StartApp.bookTitles(decor(delete)).isEmpty(), 3000));
        assertTrue(((RadioButton) home.get().findViewById(R.id.all_books)).isChecked()); // home's tabs, set again
        assertFalse(BookIdList.containsBookId(101));
        assertTrue(TIndex.getIndexOfBookId(101).isEmpty());
        // The reading list is emptied as well, as both books had been starred by download().
        assertTrue(ReadingList.getBookIds().isEmpty());
        assertFalse(PdfFile.isInMyPdfList(103));
        // Deleting the PDF also removes its file from disk.
        assertFalse(pdf.exists());
    }

    @Test
    public void deleteDialogWithNothingSelectedOrCancelledKeepsTheBook() throws Exception {
        startHome("ar");
        download(101);
        Activity delete = openFromMenu(R.id.delete);
        assertTrue(AppHost.idleUntil(() -> book(decor(delete), 101) != null, 5000));

        // Confirming with nothing selected must delete nothing.
        confirmDelete(delete, DialogInterface.BUTTON_POSITIVE);
        book(decor(delete), 101).performClick();
        // With a book selected, the negative button cancels and keeps it.
        confirmDelete(delete, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BookIdList.containsBookId(101));
        assertEquals(Arrays.asList("كتاب الطهارة (cover)"), StartApp.bookTitles(decor(delete)));
    }

    @Test
    public void newsLoadPageByPageSearchAndOpenWithShareActions() throws Exception {
        startHome("ar");
        Activity news = openFromMenu(R.id.news);
        WebReadyList list = (WebReadyList) news.findViewById(R.id.list);
        // The first page holds 12 items.
        assertTrue(AppHost.idleUntil(() -> list.getItems().size() == 12, 5000));
        list.getRecyclerView().scrollToPosition(11);
        // Scrolling to the last item loads the next page, which adds 4 more (16 in all).
        assertTrue(AppHost.idleUntil(() -> list.getItems().size() == 16, 5000));
        // The request for the second page asks from start=12, twelve at a time.
        assertTrue(AppHost.server().requests.contains("/webservice/android/androidnews.json?start=12&limit=12&lang=ar"));
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // A refresh reloads from the first page, back to 12 items.
        assertTrue(AppHost.idleUntil(() -> list.getItems().size() == 12, 5000));
        list.getRecyclerView().scrollToPosition(11); // after a refresh the list still pages
        assertTrue(AppHost.idleUntil(() -> list.getItems().size() == 16, 5000));
        list.getRecyclerView().scrollToPosition(0); // back at the top: the refreshed list stays at its first page
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        assertTrue(AppHost.idleUntil(() -> list.getItems().size() == 12, 5000));

        TextView box = (TextView) news.findViewById(R.id.box);
        box.setText("ندوة");
        // The box filters the loaded items; two titles contain the word.
        assertTrue(AppHost.idleUntil(() -> rowTexts(list, R.id.title).equals(Arrays.asList("ندوة علمية 15", "ندوة علمية 9")), 3000));
        box.setText("");
        // Clearing the box restores all 12 items at once.
        assertEquals(12, list.getItems().size());
        box.setText("ندوة");
        // The filter is applied again so the first result can be opened.
        AppHost.idleUntil(() -> rowTexts(list, R.id.title).size() == 2, 3000);

        Activity detail = open(news, row(list, R.id.title, "ندوة علمية 15"));
        assertEquals("ندوة علمية 15", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(AppHost.idleUntil(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null, 3000));
        String body = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // Arabic text is wrapped in a right-to-left body.
        assertTrue(body, body.startsWith("<body dir=\"rtl\"><p>وقد اعتنى العلماء"));

        detail.findViewById(R.id.btn_email).performClick();
        // The email button starts a chooser; the mail intent is inside its EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ندوة علمية 15", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        detail.findViewById(R.id.btn_face).performClick(); // no Facebook here: the link goes to the clipboard
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the news item's link.
        assertEquals("http://www.library.example/view/news/15/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void helpShowsZoomablePagesFromTheLastWithIndicator() throws Exception {
        startHome("ar");
        Activity help = open(home.get(), home.get().findViewById(R.id.toolbar_info));
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Six help pages, opened at the last one, index 5.
        assertEquals(5, pager.getCurrentItem());
        List<Integer> shown = new ArrayList<>();
        // Only the pages the pager has created as children are checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType()); // PhotoView's zoom matrix
            // The shadow records which drawable resource each page was built from.
            shown.add(shadowOf(page.getDrawable()).getCreatedFromResId());
        }
        assertTrue(shown.contains(R.drawable.help_01));
        // The indicator's private pager field is set, which shows it was attached to this pager.
        assertNotNull(ReflectionHelpers.getField(help.findViewById(R.id.indicator), "pager"));
    }
}
