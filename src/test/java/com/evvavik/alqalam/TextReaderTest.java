/*
 * Robolectric tests that drive the text reader end to end on book 101: each starts the app through
 * AppHost, waits for the book's row on the home shelf, clicks it, and builds the reader from the
 * intent the home screen started. The `home` field is the state the steps share. download101 sets
 * it, and later steps read intents from it or press its toolbar buttons. The other helpers find a
 * shelf row, read a TextView, send a horizontal swipe, or decide that a reader has finished
 * loading. freshProcess runs before each test, so every test starts with a new database helper and
 * text engine.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.activities.DualPageActivity;
import com.evvavik.alqalam.activities.TextBookActivity;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.activities.TextBookTwoPages_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.views.RowBook;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mellevia.textViewer.helpers.CTagHandler;
import com.mellevia.textViewer.helpers.PageSplitter;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.out.TextBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The text reader on a book downloaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TextReaderTest {

    /**
     * A new process has no state left from a run before: the reader's database helper (OpenHelperManager keeps one
     * static helper, bound to the first test's files) starts over.
     */
    @Before
    public void freshProcess() {
        OpenHelperManager.setHelper(null);
        // The text engine is set up again on the Application that Robolectric builds for this
        // test, after the static helper has been cleared.
        TextBook.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The home activity built by download101. It stays null until download101 runs, and the
     * position test replaces it when the language change restarts home.
     */
    private Activity home;

    /** The app started and book 101's text downloaded: its shelf row, to be clicked. */
    RowBook download101() throws Exception {
        // AppHost.start has to run before the activity is built, so that the home screen finds the
        // app's services when it is created.
        AppHost.start();
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Book 101 is marked as having content, so the app downloads its text and BookIdList comes
        // to list it.
        AlqalamApplication.markBookHasContent(101);
        // The shelf is polled for up to 20 s. The assertion turns a timeout into a test failure,
        // so the row lookup below cannot return null.
        assertTrue(AppHost.idleUntil(() -> BookIdList.containsBookId(101) && row(home.getWindow().getDecorView(), 101) != null, 20000));
        return row(home.getWindow().getDecorView(), 101);
    }

    /** The reader a click on the shelf row of the downloaded book 101 starts. */
    TextBookActivity openBook101() throws Exception {
        // The click makes the home activity start the reader. getNextStartedActivity takes that
        // intent off the home shadow's queue of started intents.
        download101().performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The reader the intent starts, once its pages are loaded. */
    static TextBookActivity open(Intent intent) {
        // setup() runs create, start and resume. The pages are split after that, so the reader is
        // polled until it reports loaded.
        TextBookActivity reader = Robolectric.buildActivity(TextBookReader_.class, intent).setup().get();
        assertTrue(AppHost.idleUntil(() -> loaded(reader), 20000));
        return reader;
    }

    static boolean loaded(TextBookActivity reader) {
        // A book counts as loaded only when it has more than one page and the spinner is gone. A
        // book that fits on a single page would therefore never pass this check. The null check
        // comes first so that getPageSize is never called on a null book.
        return reader.getTextBook() != null && reader.getTextBook().getPageSize() > 1
                && reader.findViewById(R.id.loading_progress).getVisibility() == View.GONE;
    }

    /**
     * Depth-first search that returns the first RowBook whose reflected bookId matches, or null
     * when no row in the tree shows that book.
     */
    static RowBook row(View view, int bookId) {
        if (view instanceof RowBook && (Integer) ReflectionHelpers.getField(view, "bookId") == bookId) {
            return (RowBook) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RowBook found = row(((ViewGroup) view).getChildAt(i), bookId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 1: page 1 with title and footer; pages stored in TextBook.db; a tap on the footnote opens its text. */
    @Test
    public void opensDownloadedBookAtPageOne() throws Exception {
        TextBookActivity reader = openBook101();
        TextBook book = reader.getTextBook();
        assertEquals(1, book.getCurrentPageNum());
        assertEquals("كتاب الطهارة", text(reader, R.id.book_title));
        assertEquals("- 1 -", text(reader, R.id.page_num));
        assertTrue(text(reader, R.id.book_content).startsWith("المقدمة"));
        // The split pages are written to the database in the background while page 1 is already on
        // screen, so the test waits until the stored count matches the page count.
        assertTrue(AppHost.idleUntil(() -> TBookPages.getPagesOfBookId(101, true).size() == book.getPageSize(), 10000));

        TextView content = (TextView) reader.findViewById(R.id.book_content);
        ClickableSpan[] notes = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, notes.length);
        // One character past the span's start, so the tap lands inside the footnote link and not
        // on its edge. For example, a span starting at offset 40 is tapped at offset 41.
        int at = ((Spanned) content.getText()).getSpanStart(notes[0]) + 1;
        Layout layout = content.getLayout();
        // Layout coordinates are shifted by the view's padding to give touch coordinates. The y
        // value is 2 px below the line top, so it falls inside that line.
        float x = layout.getPrimaryHorizontal(at) + content.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(at)) + content.getTotalPaddingTop() + 2;
        // A DOWN at time 0 followed by an UP 10 ms later at the same point is a tap, which the
        // link movement turns into a span click.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The footnote is shown in an AlertDialog, so the latest one Robolectric recorded is the
        // popup.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("انظر كتب الفقهاء في باب المياه.", ((TextView) popup.findViewById(R.id.content)).getText().toString().trim());
    }

    static void swipe(View view, float fromX, float toX) {
        // The swipe runs along the vertical middle. It sends DOWN, MOVE to the midpoint, MOVE to
        // the end and UP within 50 ms. For fromX 100 and toX 400, the moves land at 250 and 400.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Job 2: the toolbar shows the book, opens the settings and the search menus, hides on a tap, shares, and closes. */
    @Test
    public void toolbarOpensMenusAndHides() throws Exception {
        TextBookActivity reader = openBook101();
        assertEquals("كتاب الطهارة", text(reader, R.id.title));
        // The menu button opens the left settings menu over an overlay. The search button then
        // swaps it for the right menu, so only one menu shows at a time.
        reader.findViewById(R.id.toolbar_menu).performClick();
        assertTrue(reader.findViewById(R.id.reader_left_menu).isShown());
        assertTrue(reader.findViewById(R.id.menu_overlay).isShown());
        reader.findViewById(R.id.toolbar_search).performClick();
        assertFalse(reader.findViewById(R.id.reader_left_menu).isShown());
        assertTrue(reader.findViewById(R.id.reader_right_menu).isShown());

        View content = reader.findViewById(R.id.book_content);
        // A tap on the page text, away from any link, toggles the toolbar and hides the action
        // bar.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 200, 0));
        assertFalse(reader.getSupportActionBar().isShowing());

        reader.findViewById(R.id.share_book).performClick();
        // Sharing starts a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("كتاب الطهارة"));

        reader.findViewById(R.id.toolbar_back).performClick();
        assertTrue(reader.isFinishing());
    }

    /** Job 3: an Arabic book turns forward on a swipe to the right, back on one to the left; the seek bar jumps. */
    @Test
    public void flingAndSeekBarTurnPages() throws Exception {
        TextBookActivity reader = openBook101();
        View content = reader.findViewById(R.id.book_content);
        // The book is Arabic, so a swipe from left to right turns forward from page 1 to 2, and
        // the reverse swipe turns back.
        swipe(content, 100, 400);
        assertEquals(2, reader.getTextBook().getCurrentPageNum());
        assertEquals("- 2 -", text(reader, R.id.page_num));
        swipe(content, 400, 100);
        assertEquals(1, reader.getTextBook().getCurrentPageNum());

        // right to left: the first page is at the right end, so a quarter from the left is in the second half
        SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seek_bar);
        View bubble = reader.findViewById(R.id.page_bubble);
        // For a seek bar 1000 px wide, x is 250. Read right to left, that point is about three
        // quarters of the way through the book, which is past half of getPageSize.
        float x = seekBar.getWidth() / 4f;
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 5 px MOVE makes it a drag, which shows the page bubble with the page number and
        // section under the thumb.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 5, y, 0));
        assertTrue(bubble.isShown());
        int page = Integer.parseInt(text(reader, R.id.page));
        assertTrue(page > reader.getTextBook().getPageSize() / 2);
        // The section title is read before the UP, because the bubble is hidden once the finger
        // lifts.
        String section = ((TextView) bubble.findViewById(R.id.title)).getText().toString();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + 5, y, 0));
        assertFalse(bubble.isShown());
        // Lifting the finger jumps to the page the bubble showed.
        assertEquals(page, reader.getTextBook().getCurrentPageNum());
        assertEquals("- " + page + " -", text(reader, R.id.page_num));
        assertFalse(section.isEmpty());
    }

    /** Job 4: the position is kept per language, Farsi too, and the toolbar's continue button reopens it. */
    @Test
    public void positionSavedPerLanguageAndRestored() throws Exception {
        TextBookActivity reader = openBook101();
        // Two forward swipes take the reader from page 1 to page 3. Each turn saves the Arabic
        // book id, page and "type,id,offset" position.
        swipe(reader.findViewById(R.id.book_content), 100, 400);
        swipe(reader.findViewById(R.id.book_content), 100, 400);
        TBookPages page3 = reader.getTextBook().getBookPage(3);
        assertEquals(101, (int) AlqalamApplication.prefs.getLastBookIdAr().get());
        assertEquals(3, (int) AlqalamApplication.prefs.getLastBookPageAr().get());
        assertEquals(page3.getS_type() + "," + page3.getI_type_id() + "," + page3.getI_start_offset(),
                AlqalamApplication.prefs.getArLastBookPosition().get());
        // The reader finishes, and the continue button on the same home activity opens a new
        // reader from the saved Arabic position.
        reader.finish();

        home.findViewById(R.id.toolbar_continue).performClick();
        reader = open(shadowOf(home).getNextStartedActivity());
        assertEquals(3, reader.getTextBook().getCurrentPageNum());
        assertEquals("- 3 -", text(reader, R.id.page_num));
        reader.finish();

        // Farsi, chosen in the language dialog: no Farsi position yet, so the book opens at page 1
        home.findViewById(R.id.toolbar_language).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg)).check(R.id.fa);
        // Checking Farsi makes home start itself again, so the new home is built from the intent
        // the old one started.
        home = Robolectric.buildActivity(HomeActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        reader = open(TextBookReader_.intent(home).bookId(101).get());
        assertEquals(1, reader.getTextBook().getCurrentPageNum());
        TextView content = (TextView) reader.findViewById(R.id.book_content);
        // the pages come from TextBook.db now: the footnote is a link on this path too
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);
        swipe(content, 100, 400);
        // Farsi page numbers use Persian digits. Page 2 is shown as "۲".
        assertEquals("- ۲ -", text(reader, R.id.page_num));
        assertEquals(101, (int) AlqalamApplication.prefs.getLastBookIdFa().get());
        assertEquals(2, (int) AlqalamApplication.prefs.getLastBookPageFa().get());
        // The Farsi turn leaves the Arabic page at 3, which shows that each language keeps its own
        // keys.
        assertEquals(3, (int) AlqalamApplication.prefs.getLastBookPageAr().get());
        reader.finish();
        home.findViewById(R.id.toolbar_continue).performClick();
        // With Farsi chosen, continue now reopens the Farsi position, page 2.
        assertEquals(2, open(shadowOf(home).getNextStartedActivity()).getTextBook().getCurrentPageNum());
    }

    /** Job 5: from the left menu: size within its limits (the book split again), a typeface, night colours, brightness. */
    @Test
    public void settingsMenuRestylesPage() throws Exception {
        TextBookActivity reader = openBook101();
        TextView content = (TextView) reader.findViewById(R.id.book_content);
        // Pixels per sp, assuming the page starts at 20 sp. At hdpi (density 1.5), 20 sp is 30 px,
        // so sp is 1.5.
        float sp = content.getTextSize() / 20;
        int pages = reader.getTextBook().getPageSize();
        // Eight presses ask for 28 sp, but the size stops at 26 sp, shown as "+6". Each press
        // closes the menu and splits the book again, so the test waits for loaded after every
        // press.
        for (int i = 0; i < 8; i++) {
            reader.findViewById(R.id.toolbar_menu).performClick();
            reader.findViewById(R.id.text_plus).performClick();
            assertFalse(reader.findViewById(R.id.reader_left_menu).isShown());
            assertTrue(AppHost.idleUntil(() -> loaded(reader), 10000));
        }
        // 26 sp at density 1.5 is 39 px, and 39 / 1.5 gives 26.
        assertEquals(26, content.getTextSize() / sp, 0.01);
        assertEquals("+6", text(reader, R.id.text_plus));
        assertEquals(26, (int) AlqalamApplication.prefs.getFontSizeDp().get());
        // Larger text fits less on a page, so the new split has more pages.
        assertTrue(reader.getTextBook().getPageSize() > pages);

        Typeface before = content.getTypeface();
        reader.findViewById(R.id.toolbar_menu).performClick();
        reader.findViewById(R.id.tahoma).performClick();
        // The typefaces are compared by reference: the tahoma choice must set a different Typeface
        // object.
        assertTrue(content.getTypeface() != before);
        assertEquals("tahoma.ttf", AlqalamApplication.prefs.getFontName().get());

        reader.findViewById(R.id.toolbar_menu).performClick();
        reader.findViewById(R.id.color_black).performClick();
        // The night colours put white text on a black page background.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.bg_cotent).getBackground()).getColor());
        assertEquals(Color.WHITE, content.getCurrentTextColor());

        reader.findViewById(R.id.toolbar_menu).performClick();
        ((SeekBar) reader.findViewById(R.id.light_seek)).setProgress(30);
        // A progress of 30 sets the window brightness to 0.3, which is progress divided by 100,
        // and saves that value.
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(0.3f, AlqalamApplication.prefs.getScreenBrightness().get(), 0.001);
    }

    /** Job 6: a tablet in landscape reads two pages side by side, turns two at a time, and in portrait one again. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletLandscapeShowsTwoPages() throws Exception {
        download101().performClick();
        // In landscape on this screen the single-page reader finishes at once and starts the
        // two-page reader, whose intent is taken from the single reader's shadow.
        Activity single = Robolectric.buildActivity(TextBookReader_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(single.isFinishing());

        ActivityController<TextBookTwoPages_> controller =
                Robolectric.buildActivity(TextBookTwoPages_.class, shadowOf(single).getNextStartedActivity()).setup();
        DualPageActivity dual = controller.get();
        View left = dual.findViewById(R.id.leftPage);
        View right = dual.findViewById(R.id.rightPage);
        // More than two pages are needed before both sides can show content, and the spinner on
        // the left page must be gone.
        assertTrue(AppHost.idleUntil(() -> dual.getTextBook() != null && dual.getTextBook().getPageSize() > 2
                && left.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 20000));
        // right to left: page 1 on the right, page 2 on the left
        assertEquals("- 1 -", ((TextView) right.findViewById(R.id.page_num)).getText().toString());
        assertEquals("- 2 -", ((TextView) left.findViewById(R.id.page_num)).getText().toString());
        assertTrue(((TextView) right.findViewById(R.id.book_content)).getText().toString().startsWith("المقدمة"));

        // One swipe turns two pages, so pages 3 and 4 replace 1 and 2.
        swipe(left.findViewById(R.id.book_content), 100, 500);
        assertEquals("- 3 -", ((TextView) right.findViewById(R.id.page_num)).getText().toString());
        assertEquals("- 4 -", ((TextView) left.findViewById(R.id.page_num)).getText().toString());

        // Switching the qualifiers to portrait and passing the new configuration makes the
        // two-page reader finish and start the single reader at the page shown on the right, page
        // 3.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(controller.get().isFinishing());
        TextBookActivity reader = open(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(3, reader.getTextBook().getCurrentPageNum());
    }

    /** The two-page reader shows its loading state while a new text size splits the book again. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletShowsLoadingWhileSplittingAgain() throws Exception {
        download101().performClick();
        Activity single = Robolectric.buildActivity(TextBookReader_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        DualPageActivity dual = Robolectric.buildActivity(TextBookTwoPages_.class, shadowOf(single).getNextStartedActivity()).setup().get();
        View left = dual.findViewById(R.id.leftPage).findViewById(R.id.loading_progress);
        View right = dual.findViewById(R.id.rightPage).findViewById(R.id.loading_progress);
        assertTrue(AppHost.idleUntil(() -> dual.getTextBook() != null && left.getVisibility() == View.GONE, 20000));
        dual.findViewById(R.id.toolbar_menu).performClick();
        // Both page spinners show right after the click, before any idling, while the book is
        // split again for the new size. Both disappear once the split ends.
        dual.findViewById(R.id.text_plus).performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertTrue(AppHost.idleUntil(() -> left.getVisibility() == View.GONE && right.getVisibility() == View.GONE, 20000));
    }

    /** The text engine splits a book into pages and finds them again. */
    @Test
    public void textEngineSplitsOnTheWorkerAndFindsPages() throws Exception {
        TextBookActivity reader = openBook101();
        TextBook book = reader.getTextBook();
        int pages = book.getPageSize();
        assertTrue(AppHost.idleUntil(() -> TBookPages.getPagesOfBookId(101, true).size() == pages, 10000));
        // a position "type,id,offset" leads to its page in a book split in this session
        TBookPages page3 = book.getBookPage(3);
        // The position string joins type, id and start offset with the separator passed as the
        // second argument, and it maps back to page 3.
        assertEquals(3, book.getPageNumber(page3.getS_type() + "," + page3.getI_type_id() + "," + page3.getI_start_offset(), ","));

        // the worker splits the book again, the main looper idle: the pages the main thread reads stay as they were
        TBookPages first = book.getBookPage(1);
        // reloadContent and a pre-draw pass start a new split. The loop then sleeps in real time
        // and never idles the main looper, so the worker can save the new pages while its
        // hand-over to the main thread stays queued.
        book.reloadContent();
        reader.findViewById(R.id.book_content).getViewTreeObserver().dispatchOnPreDraw();
        for (long end = System.currentTimeMillis() + 20000; TBookPages.getPagesOfBookId(101, true).size() < pages
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(pages, TBookPages.getPagesOfBookId(101, true).size());
        // Until the main looper runs, the book still hands out the very same page objects.
        assertSame(first, book.getBookPage(1));
        assertEquals(pages, book.getPageSize());
        // Idling the main looper applies the new split. The page objects change, but the count
        // stays the same because the size is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, book.getBookPage(1));
        assertEquals(pages, book.getPageSize());

        // a view one line high: a page a line
        TextView view = new TextView(reader);
        // The view is 300 px wide and exactly one line high, so each page the splitter returns
        // holds one line.
        int height = view.getLineHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, height);
        PageSplitter splitter = new PageSplitter(view);
        // The HTML text is 520 characters long (26 × 20). Each pair is a page's start and end
        // offset in the spanned text.
        List<Pair<Integer, Integer>> lines = splitter.getPages("<p>" + "one line and another line ".repeat(20) + "</p>", new CTagHandler(reader));
        assertTrue(lines.size() > 5);
        // The first page starts at 0 and the last ends at the length of the spanned text, so the
        // pages cover all of it.
        assertEquals(0, (int) lines.get(0).first);
        assertEquals(splitter.getSpanedContent().length(), (int) lines.get(lines.size() - 1).second);
    }
}
