/*
 * Robolectric tests drive the home activity through its bottom bar, menu, search, writers list,
 * language dialog, catalog updates, running downloads and continue button. They check the shelf's
 * book ids, the toolbar title, the tab labels, the intents started and the stored preferences.
 * home() starts the app host and then calls open(), which builds the activity and keeps its
 * controller in a field. A test must open home before it uses that controller for newIntent or
 * lifecycle calls. Most helpers let the main looper run for a short while before they read the
 * screen, so that posted work is finished first.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.alqalam.activities.AuthorsActivity_;
import com.evvavik.alqalam.activities.BookListActivity_;
import com.evvavik.alqalam.activities.CategoryActivity_;
import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.views.RowBook;
import com.evvavik.server.CatalogServer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs started from the home screen, on the stand-in's catalog (ar: 101, 102 text, 103 PDF;
 * en: 201 text, 202 PDF).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The labels of the bottom bar's radio buttons in home mode, in order. A category shelf keeps
     * these labels, while search replaces them with its sort tabs.
     */
    private static final List<String> MAIN_TABS = Arrays.asList("Favourites", "Downloaded", "Text", "All");

    /**
     * Each open() replaces this field, so after a second open it controls the newest home
     * activity, not the first one.
     */
    private ActivityController<HomeActivity_> controller;

    /** The app started on the stand-in's own catalog, the catalog loaded, then home as the launcher opens it. */
    private Activity home() throws Exception {
        AppHost.start();
        return open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
    }

    /**
     * setup() takes the activity through create, start and resume. The wait then allows up to
     * 10000 ms for the shelf to show rows. Its result is ignored here, so a shelf that stays empty
     * only shows up later as a failed assertion.
     */
    private Activity open(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity_.class, intent).setup();
        Activity home = controller.get();
        AppHost.idleUntil(() -> !shelf(home).isEmpty(), 10000);
        return home;
    }

    /** Clicks a view of the screen as a user does and lets the main looper run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The condition never holds, so this waits out the full 100 ms and lets queued main-looper
        // work run after the click.
        AppHost.idleUntil(() -> false, 100);
    }

    /** The rows of a list on screen (the shelf's bookList or a menu's list). */
    private static List<View> rows(Activity activity, int listId) {
        // The idle comes first so that rows posted by the last action are laid out before the
        // children are counted.
        AppHost.idleUntil(() -> false, 100);
        RecyclerView list = ((ReadyListView) activity.findViewById(listId)).getRecyclerView();
        List<View> rows = new ArrayList<>();
        // Only the views the RecyclerView currently has attached are read, so rows that are
        // scrolled out of sight are not in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The book ids of the shelf's rows, in the order shown. */
    private static List<Integer> shelf(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        for (View row : rows(activity, R.id.bookList)) {
            // Reads a field named bookId from the row view by reflection. If the row class renames
            // that field, every shelf check in these tests fails.
            ids.add(ReflectionHelpers.<Integer>getField(row, "bookId"));
        }
        return ids;
    }

    /**
     * Reads the R.id.name text of each attached row, in screen order. This is the same order
     * rows() gives, so an index into one list fits the other.
     */
    private static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Casts every child of the bar to RadioButton, so the labels come back in the bar's child
     * order.
     */
    private static List<String> tabs(Activity activity) {
        RadioGroup bar = (RadioGroup) activity.findViewById(R.id.bottom_bar);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            labels.add(((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** The toolbar's category or search title, null while the plain shelf is shown. */
    private static String title(Activity activity) {
        // A visible back view marks category or search mode, and only then is the toolbar title
        // returned.
        return activity.findViewById(R.id.back_view).isShown()
                ? ((TextView) activity.findViewById(R.id.title)).getText().toString() : null;
    }

    /**
     * Order matters here: the favourite set and the tab chosen before the category opens decide
     * what the category shelf shows.
     */
    @Test
    public void bottomBarFiltersTheShelfAndACategoryShelfKeepsItsTabs() throws Exception {
        Activity home = home();
        assertEquals(MAIN_TABS, tabs(home));
        // With no filter the shelf holds books 103, 102 and 101, in that order.
        assertEquals(Arrays.asList(103, 102, 101), shelf(home));
        click(home, R.id.text_books);
        // The text tab drops 103, the PDF book.
        assertEquals(Arrays.asList(102, 101), shelf(home));
        // 103 is added to the reading list before the Favourites tab is clicked, so that filter
        // finds it.
        ReadingList.addBookId(103);
        click(home, R.id.favorite);
        assertEquals(Collections.singletonList(103), shelf(home));
        click(home, R.id.downloaded);
        // No book has downloaded content yet, so the Downloaded tab shows nothing.
        assertEquals(Collections.emptyList(), shelf(home));
        // Text is chosen again so that the category shelf below can be checked for keeping the
        // text tab.
        click(home, R.id.text_books);

        // menu, Categories, the leaf row التاريخ (5): home comes to the front with that category's shelf
        click(home, R.id.toolbar_menu);
        click(home, R.id.categories);
        // The intent home started for the categories screen is built into that screen here.
        Intent categories = shadowOf(home).getNextStartedActivity();
        Activity categoryScreen = Robolectric.buildActivity(CategoryActivity_.class, categories).setup().get();
        // Clicks the row at the same index as the name in names(), which works because both lists
        // are read in the same row order.
        rows(categoryScreen, R.id.list).get(names(categoryScreen, R.id.list).indexOf("التاريخ")).performClick();
        // Delivers the category screen's intent to the same home instance through newIntent, not
        // to a new activity.
        controller.newIntent(shadowOf(categoryScreen).getNextStartedActivity());
        assertEquals("التاريخ", title(home));
        assertEquals(MAIN_TABS, tabs(home));
        assertEquals(R.id.text_books, ((RadioGroup) home.findViewById(R.id.bottom_bar)).getCheckedRadioButtonId());
        // The category combined with the text filter leaves only 102.
        assertEquals(Collections.singletonList(102), shelf(home));
    }

    /**
     * The list and grid layouts are told apart by the row views: only a list row has a book_title
     * view.
     */
    @Test
    public void gridAndListRebuildTheShelf() throws Exception {
        Activity home = home();
        click(home, R.id.toolbar_menu);
        // The grid check mark is visible, so the grid layout is the current one.
        assertTrue(home.findViewById(R.id.grid_check).isShown());
        click(home, R.id.list_lay);
        // After list_lay the test expects the stored isShelfList preference to read false and the
        // container view to be hidden.
        assertFalse(AlqalamApplication.prefs.isShelfList().get());
        assertFalse(home.findViewById(R.id.container).isShown());
        assertTrue(rows(home, R.id.bookList).get(0).findViewById(R.id.book_title).isShown());
        click(home, R.id.toolbar_menu);
        assertTrue(home.findViewById(R.id.list_check).isShown());
        click(home, R.id.grid_lay);
        // Grid rows have no book_title view, so findViewById returns null.
        assertNull(rows(home, R.id.bookList).get(0).findViewById(R.id.book_title));

        // a tablet has the switch in the toolbar
        RuntimeEnvironment.setQualifiers("+sw600dp");
        // This replaces controller and home with a new activity that has the toolbar's own list
        // and grid buttons.
        home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        click(home, R.id.toolbar_list);
        assertFalse(AlqalamApplication.prefs.isShelfList().get());
        assertTrue(rows(home, R.id.bookList).get(0).findViewById(R.id.book_title).isShown());
        click(home, R.id.toolbar_grid);
        assertNull(rows(home, R.id.bookList).get(0).findViewById(R.id.book_title));
    }

    /**
     * setQuery with submit false only fills the box, and do_search then runs the search. With
     * submit true the search runs at once in the mode last chosen.
     */
    @Test
    public void searchShowsTheMatchesInEachModeAndBackClearsIt() throws Exception {
        Activity home = home();
        click(home, R.id.toolbar_search);
        SearchView search = (SearchView) home.findViewById(R.id.search);
        assertTrue(home.findViewById(R.id.search_src_text).isShown());
        // Three words, searched in any-word mode, match all three ar books.
        search.setQuery("رسالة كتاب ديوان", false);
        click(home, R.id.any_word);
        click(home, R.id.do_search);
        assertEquals("Search: رسالة كتاب ديوان", title(home));
        assertFalse(search.isShown());
        // In search mode the bottom bar shows sort tabs instead of MAIN_TABS.
        assertEquals(Arrays.asList("A–Z", "Oldest", "Newest"), tabs(home));
        assertEquals(Arrays.asList(103, 102, 101), shelf(home));
        click(home, R.id.oldest);
        // The Oldest tab gives the reverse of the default 103, 102, 101 order.
        assertEquals(Arrays.asList(101, 102, 103), shelf(home));
        click(home, R.id.alpha); // ديوان, رسالة, كتاب
        assertEquals(Arrays.asList(103, 102, 101), shelf(home));

        click(home, R.id.toolbar_search);
        // In all-words mode, no ar book name holds both رسالة and كتاب.
        click(home, R.id.all_word);
        search.setQuery("رسالة كتاب", true);
        assertEquals(Collections.emptyList(), shelf(home));
        click(home, R.id.toolbar_search);
        search.setQuery("رسالة التاريخ", true);
        assertEquals(Collections.singletonList(102), shelf(home));
        click(home, R.id.toolbar_search);
        // The same mode keeps word order: "التاريخ في" finds nothing while "في التاريخ" finds 102.
        click(home, R.id.same);
        search.setQuery("التاريخ في", true);
        assertEquals(Collections.emptyList(), shelf(home));
        click(home, R.id.toolbar_search);
        search.setQuery("في التاريخ", true);
        assertEquals(Collections.singletonList(102), shelf(home));
        click(home, R.id.toolbar_search);
        // The query 201 yields only book 201, which is from the en catalog, although the shelf is
        // showing ar.
        search.setQuery("201", true);
        assertEquals(Collections.singletonList(201), shelf(home));
        click(home, R.id.toolbar_search);
        click(home, R.id.any_word);
        search.setQuery("رسالة  (", true); // a doubled space and a bracket match no word of a name
        assertEquals(Collections.singletonList(102), shelf(home));

        // Back leaves search mode: the title is gone and the unfiltered shelf returns.
        home.onBackPressed();
        assertNull(title(home));
        assertEquals(Arrays.asList(103, 102, 101), shelf(home));
    }

    @Test
    public void writersOpenTheirBooksAndPages() throws Exception {
        // The language is stored before home() so that the app loads the en catalog and en writer
        // names.
        AlqalamApplication.prefs.getSelectedLanguage().put("en");
        Activity home = home();
        click(home, R.id.toolbar_author);
        assertEquals(Arrays.asList("Ali al-Hasani", "Muhammad ibn Ahmad"), names(home, R.id.list));

        // the letter bar: a touch scrolls to the letter and shows it in the popup until the finger lifts
        View letters = home.findViewById(R.id.letters);
        // The letter popup is a private field of the fragment in R.id.container, so it is read by
        // reflection.
        TextView popup = ReflectionHelpers.getField(((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.container), "popupView");
        // A touch 5 px above the bar's bottom lands on its last letter, and the test expects M.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() - 5, 0));
        assertEquals("M", popup.getText().toString());
        assertTrue(popup.isShown());
        // The up event at the same spot hides the popup again.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, letters.getHeight() - 5, 0));
        assertFalse(popup.isShown());

        ((TextView) home.findViewById(R.id.box)).setText("Ali");
        assertEquals(Collections.singletonList("Ali al-Hasani"), names(home, R.id.list));
        View row = rows(home, R.id.list).get(0);
        row.performClick();
        Intent books = shadowOf(home).getNextStartedActivity();
        assertEquals(BookListActivity_.class.getName(), books.getComponent().getClassName());
        assertEquals("Ali al-Hasani", books.getStringExtra("name"));
        // Writer 22 has no translator (0) and has an info page, and these values reach the book
        // list screen as extras.
        assertEquals(Arrays.asList(22, 0, true), Arrays.asList(books.getIntExtra("writerId", -1),
                books.getIntExtra("translatorId", -1), books.getBooleanExtra("hasInfo", false)));
        // The row's ic icon opens the writer's page instead of the writer's books.
        row.findViewById(R.id.ic).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthorsActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(Arrays.asList(22, 0), Arrays.asList(page.getIntExtra("writerId", -1), page.getIntExtra("translatorId", -1)));
    }

    @Test
    public void languageDialogStoresTheLanguageAndRestartsHome() throws Exception {
        Activity home = home();
        click(home, R.id.toolbar_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RadioGroup) dialog.findViewById(R.id.rg)).check(R.id.en);
        assertEquals("en", AlqalamApplication.prefs.getSelectedLanguage().get());
        assertEquals("literata-regular.otf", AlqalamApplication.prefs.getFontName().get());
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), restart.getComponent().getClassName());
        // The restarted home shows the en shelf, 202 then 201.
        assertEquals(Arrays.asList(202, 201), shelf(open(restart)));
    }

    /**
     * 102 is marked as downloaded first, so that its update later asks before saving. 103 is
     * deleted without any question.
     */
    @Test
    public void updatesOnStartAskBeforeSavingAndDeletedBooksGo() throws Exception {
        AppHost.start();
        CatalogServer server = AppHost.server();
        AlqalamApplication.markBookHasContent(102); // 102's text is downloaded
        // Waits until the downloaded-book id list records 102.
        assertTrue(AppHost.idleUntil(() -> BookIdList.containsBookId(102), 10000));
        // the server then updates 102 and deletes 103
        ArrayNode books = server.catalog.withArray("books");
        ((ObjectNode) books.get(1)).put("name", "رسالة في التاريخ، طبعة ثانية").put("up_date", "2018-01-01 00:00:00");
        books.remove(2);

        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        // Waits for two things: the update dialog to appear, and 103 to leave the local book
        // table.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && TBook.getById(103) == null, 10000));
        assertEquals(Arrays.asList(102, 101), shelf(home));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists each updated, downloaded book as a "- name" line. Here only 102 is
        // listed.
        assertEquals("- رسالة في التاريخ، طبعة ثانية\n", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The cacell button closes the dialog without saving, so 102 keeps its old name.
        dialog.findViewById(R.id.cacell).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("رسالة في التاريخ", TBook.getById(102).getS_name());

        click(home, R.id.toolbar_search);
        ((SearchView) home.findViewById(R.id.search)).setQuery("101", true);

        // Coming back to home through the lifecycle runs the update check again, and a new dialog
        // appears.
        controller.pause().stop().restart().resume(); // back on the home screen: asked again
        // Compares against the dialog that was closed, so the wait ends only when a new dialog has
        // been shown.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog, 10000));
        // OK saves the new name and removes 102 from the downloaded id list, because its stored
        // text is older than the update.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Collections.singletonList(101), shelf(home)); // the shelf read again shows each book once
        assertEquals("رسالة في التاريخ، طبعة ثانية", TBook.getById(102).getS_name());
        assertFalse(BookIdList.containsBookId(102));
    }

    /**
     * Only book 103's PDF download is started, so one download is pending when back is pressed.
     */
    @Test
    public void backWithDownloadsRunningAsksAndCancelsThem() throws Exception {
        Activity home = home();
        // Clicks the shelf row whose position matches 103 in the shelf order.
        rows(home, R.id.bookList).get(shelf(home).indexOf(103)).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        // The details class is read from the intent, and the details screen is built from that
        // same intent.
        Activity detailScreen = Robolectric.buildActivity(Class.forName(details.getComponent().getClassName())
                .asSubclass(Activity.class), details).setup().get();
        click(detailScreen, R.id.start_download);
        // The download is tracked in RowBook.downloadIds under the book id and is also queued in
        // the system DownloadManager.
        assertEquals(Collections.singleton(103), RowBook.downloadIds.keySet());
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button cancels the downloads and finishes home. The idle after it lets the
        // cancel work run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 100);
        assertTrue(RowBook.downloadIds.isEmpty());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertTrue(home.isFinishing());
    }

    @Test
    public void continueOpensTheLastBookReadInTheLanguage() throws Exception {
        Activity home = home();
        // No last book is stored yet, so the button shows a toast instead of opening a reader.
        click(home, R.id.toolbar_continue);
        assertEquals(home.getString(R.string.last_book_not_found), ShadowToast.getTextOfLatestToast());
        // The ar keys are set because the current language is ar. Page 0 is enough for the reader
        // to open book 101.
        AlqalamApplication.prefs.getLastBookIdAr().put(101);
        AlqalamApplication.prefs.getLastBookPageAr().put(0);
        click(home, R.id.toolbar_continue);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(TextBookReader_.class.getName(), reader.getComponent().getClassName());
        assertEquals(101, reader.getIntExtra("bookId", -1));
    }
}
