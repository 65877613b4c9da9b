/*
 * Robolectric tests of the text reader's menus, run with native graphics on a fixed 360x640 dp
 * hdpi screen so that text layout, offsets and touch positions are real. Before each test,
 * freshProcess resets the database helper and initialises TextBook again. openReader then starts
 * the app host, builds home, marks book 101 as downloaded and opens the reader on it, waiting
 * until its pages are loaded. Each test then clicks menu views, long-presses words and taps list
 * rows, and checks dialogs, row texts, text spans, stored highlights and marks, the clipboard and
 * the intents started. The helpers pause the main looper briefly after each action so that posted
 * work finishes before the checks.
 */
package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvavik.alqalam.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.activities.PagerBookDetails_;
import com.evvavik.alqalam.activities.ReaderMenuActivity_;
import com.evvavik.alqalam.activities.TextBookActivity;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.controllers.text.BookDialogs;
import com.evvavik.alqalam.views.RowBook;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;
import com.mellevia.textViewer.models.TMark;
import com.mellevia.textViewer.out.TextBook;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

import nl.v.noghteh.JustifiedTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader's menus: contents, search in the book, highlights and notes, marks, lists, summary, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ReaderMenusTest {

    /**
     * The name of book 101 as the reader shows it. It is expected in dialog titles and in share
     * texts.
     */
    private static final String BOOK = "كتاب الطهارة";

    /** A new process: the reader's database helper (one static helper in OpenHelperManager) starts over. */
    @Before
    public void freshProcess() {
        OpenHelperManager.setHelper(null);
        // TextBook is initialised after the helper reset, with the current test's application.
        TextBook.init(RuntimeEnvironment.getApplication());
    }

    /** The app started, book 101's text downloaded, and the reader the shelf row starts for it, its pages loaded. */
    private TextBookActivity openReader() throws Exception {
        AppHost.start();
        // Home is built first, and its context makes the reader's intent below.
        Activity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        AlqalamApplication.markBookHasContent(101);
        // Waits up to 20000 ms until the downloaded-book id list records 101.
        assertTrue(AppHost.idleUntil(() -> BookIdList.containsBookId(101), 20000));
        TextBookActivity reader = (TextBookActivity) Robolectric.buildActivity(TextBookReader_.class,
                TextBookReader_.intent(home).bookId(101).get()).setup().get();
        // The reader counts as ready only when the book exists, it has more than one page and the
        // loading spinner is GONE.
        assertTrue(AppHost.idleUntil(() -> reader.getTextBook() != null && reader.getTextBook().getPageSize() > 1
                && reader.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 20000));
        return reader;
    }

    /** The numbers of the reader's pages for which the condition holds, in order. */
    private static List<String> pages(TextBookActivity reader, Predicate<TBookPages> holds) {
        List<String> pages = new ArrayList<>();
        // Copying into a TreeMap gives the pages in ascending page-number order. The numbers are
        // returned as strings so they compare directly with list row texts.
        new TreeMap<>(reader.getTextBook().getmPages()).forEach((n, page) -> {
            if (holds.test(page)) {
                pages.add(String.valueOf(n));
            }
        });
        return pages;
    }

    private static String page(TextBookActivity reader) {
        return String.valueOf(reader.getTextBook().getCurrentPageNum());
    }

    /** "Page n" labels, as numbers. */
    private static List<String> pageNumbers(List<String> labels) {
        // The list passed in is changed in place and returned. For example, "Page 4" becomes "4".
        labels.replaceAll(label -> label.replace("Page ", ""));
        return labels;
    }

    /** A text in the form the selection tool hands on (NFKD). */
    private static String nfkd(CharSequence text) {
        // Stored highlights and shared texts are compared against NFKD forms, so both sides of
        // each comparison are normalised the same way.
        return Normalizer.normalize(text, Normalizer.Form.NFKD);
    }

    /** A long press on the word at the offset of the page, as a finger does it: the selection and its tool start; the word (NFKD). */
    private static String select(TextView content, int offset) {
        content.setTextClassifier(android.view.textclassifier.TextClassifier.NO_OP); // no classifier service here
        Layout layout = content.getLayout();
        // x is the offset's horizontal place on its line, and y is the middle of that line. Both
        // are shifted by the padding into the view's own coordinates.
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + content.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        // The down and up events share one down time, and the 800 ms between them is longer than
        // the long-press timeout, so the text view treats this as a long press.
        long down = SystemClock.uptimeMillis();
        touch(content, down, down, MotionEvent.ACTION_DOWN, x, y);
        AppHost.idleUntil(() -> false, 800);
        touch(content, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        // The selection tool sits in the content view's parent, and this waits up to 2000 ms for
        // it to show.
        assertTrue(AppHost.idleUntil(() -> ((View) content.getParent()).findViewById(R.id.selection_tool).isShown(), 2000));
        return nfkd(content.getText().subSequence(content.getSelectionStart(), content.getSelectionEnd()));
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // The event is marked as touchscreen input, as a finger's event is, so the text view's
        // selection handling accepts it.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchTouchEvent(event);
    }

    /**
     * Clicks the ids in the given order with no wait between them, then one 100 ms idle. A view
     * clicked later must already exist when the first click returns.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        AppHost.idleUntil(() -> false, 100);
    }

    /** The texts of a list's rows shown (view id in each row). */
    private static List<String> rows(ReadyListView list, int id) {
        AppHost.idleUntil(() -> false, 100);
        RecyclerView recycler = list.getRecyclerView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row's text is trimmed, so padding spaces in a label do not affect comparisons.
            texts.add(((TextView) recycler.getChildAt(i).findViewById(id)).getText().toString().trim());
        }
        return texts;
    }

    private static void tapRow(ReadyListView list, int index) {
        // The index counts only the rows currently attached, which are the visible ones.
        list.getRecyclerView().getChildAt(index).performClick();
        AppHost.idleUntil(() -> false, 100);
    }

    /** The activity the last click started, built from the intent the app made. */
    private static Activity started(Activity from) throws Exception {
        // Takes the intent recorded for the last start. If nothing was started, it is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /** The text under the spans (NFKD) of a type on the page. */
    private static List<String> spanned(TextView content, Class<?> type) {
        Spanned text = (Spanned) content.getText();
        List<String> found = new ArrayList<>();
        // Each span of the given type contributes its text in NFKD form, in the order getSpans
        // returns them.
        for (Object span : text.getSpans(0, text.length(), type)) {
            found.add(nfkd(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))));
        }
        return found;
    }

    /** Job 1: the right menu's buttons open the contents, summary, notes and marks and switch the favourite. */
    @Test
    public void rightMenuButtonsDoWhatTheirIdsSay() throws Exception {
        // Each button opens its own dialog, so each check reads the latest dialog, not the first
        // one.
        TextBookActivity reader = openReader();
        click(reader, R.id.toolbar_search);
        // The toolbar_search button opens the right-hand menu, and the later buttons are inside
        // that menu.
        assertTrue(reader.findViewById(R.id.reader_right_menu).isShown());

        click(reader, R.id.index);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BookDialogs.BookListDialog);
        assertEquals(BOOK, title(ShadowDialog.getLatestDialog()));
        click(reader, R.id.summary);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BookDialogs.BookSummaryDialog);
        click(reader, R.id.notes);
        assertEquals(reader.getString(R.string.menu_notes), title(ShadowDialog.getLatestDialog()));
        click(reader, R.id.pause);
        assertEquals(reader.getString(R.string.menu_pause), title(ShadowDialog.getLatestDialog()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TextView favorite = (TextView) reader.findViewById(R.id.add_favorite);
        // Each press toggles 101 in the reading list, and the button's label changes to match.
        click(reader, R.id.add_favorite);
        assertTrue(ReadingList.containsBookId(101));
        assertEquals(reader.getString(R.string.remove_from_favorite), favorite.getText().toString());
        click(reader, R.id.add_favorite);
        assertFalse(ReadingList.containsBookId(101));
        assertEquals(reader.getString(R.string.menu_add_favorite), favorite.getText().toString());
    }

    /** Job 2: contents with their pages in the menu's dialog, the index screen and the lists screen; a row jumps there. */
    @Test
    public void contentsListSectionsWithPagesAndJump() throws Exception {
        TextBookActivity reader = openReader();
        List<String> titles = Arrays.asList("المقدمة", "الباب الأول: المياه", "فصل في أقسام المياه",
                "الباب الثاني: الوضوء", "فصل في صفة الوضوء");
        // A page whose start offset is 0 begins a section, which gives one page per title.
        List<String> pages = pages(reader, page -> page.getI_start_offset() == 0); // where each section starts
        assertEquals(5, pages.size());

        click(reader, R.id.toolbar_search, R.id.index);
        Dialog contents = ShadowDialog.getLatestDialog();
        ReadyListView list = (ReadyListView) contents.findViewById(R.id.list);
        assertEquals(titles, rows(list, R.id.title));
        assertEquals(pages, rows(list, R.id.value));
        // Row 4 jumps to the fifth section's page and closes both the dialog and the right menu.
        tapRow(list, 4);
        assertEquals(pages.get(4), page(reader));
        assertFalse(contents.isShowing());
        assertFalse(reader.findViewById(R.id.reader_right_menu).isShown());

        click(reader, R.id.toolbar_index);
        // The index screen is a separate activity. Its rows keep the page number in page_num, not
        // in value.
        Activity index = started(reader);
        assertTrue(index instanceof FragmentHolderActivity_);
        list = (ReadyListView) index.findViewById(R.id.list);
        assertEquals(titles, rows(list, R.id.title));
        assertEquals(pages, rows(list, R.id.page_num));
        tapRow(list, 2);
        assertEquals(pages.get(2), page(reader));
        // Choosing a row finishes the index screen, and the jump happens in the reader behind it.
        assertTrue(index.isFinishing());

        click(reader, R.id.toolbar_search, R.id.lists);
        Activity lists = started(reader);
        assertTrue(lists instanceof ReaderMenuActivity_);
        // The lists screen opens on its index tab.
        assertTrue(((RadioButton) lists.findViewById(R.id.index)).isChecked());
        list = (ReadyListView) lists.findViewById(R.id.list);
        assertEquals(titles, rows(list, R.id.title));
        assertEquals(pages, rows(list, R.id.value));
        tapRow(list, 1);
        assertEquals(pages.get(1), page(reader));
        assertTrue(lists.isFinishing());
    }

    /** Job 3: the menu's search box and the search dialog list each matching page, marks and letter forms ignored. */
    @Test
    public void searchListsMatchingPagesAndOpensOneWithTheTermMarked() throws Exception {
        TextBookActivity reader = openReader();
        TextView content = (TextView) reader.findViewById(R.id.book_content);
        // Only raw page text is checked here, so these are the pages that hold the term exactly.
        // The search must find the same pages despite the added mark.
        List<String> pages = pages(reader, page -> page.getS_content().contains("الوضوء"));
        assertEquals(2, pages.size());

        click(reader, R.id.toolbar_search);
        ((SearchView) reader.findViewById(R.id.search)).setQuery("الوُضوء", false); // with a damma
        ReadyListView results = (ReadyListView) reader.findViewById(R.id.list_view);
        assertTrue(results.isShown());
        assertEquals(pages, pageNumbers(rows(results, R.id.page)));
        assertTrue(rows(results, R.id.title).get(1).contains("الوضوء"));
        tapRow(results, 1);
        assertEquals(pages.get(1), page(reader));
        // Opening a result underlines the searched term on that page, and only that term.
        assertEquals(Arrays.asList("الوضوء"), spanned(content, UnderlineSpan.class));
        assertFalse(reader.findViewById(R.id.reader_right_menu).isShown());

        pages = pages(reader, page -> page.getS_content().contains("فصل في"));
        click(reader, R.id.toolbar_search, R.id.find);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SearchView) dialog.findViewById(R.id.search)).setQuery("فصل فى", false); // alef maksura for ya
        results = (ReadyListView) dialog.findViewById(R.id.list_view);
        assertEquals(pages, pageNumbers(rows(results, R.id.page)));
        assertEquals(2, pages.size());
        assertTrue(rows(results, R.id.title).get(0).contains("فصل في"));
        tapRow(results, 0);
        // Tapping a result closes the dialog and jumps to that page.
        assertFalse(dialog.isShowing());
        assertEquals(pages.get(0), page(reader));
        assertEquals(Arrays.asList("فصل في"), spanned(content, UnderlineSpan.class));
    }

    /** Job 4: a long press selects; a colour stores a highlight, the pen a note with its icon and popup, delete removes. */
    @Test
    public void highlightsAndNotesAreStoredShownAndDeleted() throws Exception {
        TextBookActivity reader = openReader();
        TextView content = (TextView) reader.findViewById(R.id.book_content);

        // Offsets 40 and 100 select two different words on the first page.
        String word = select(content, 40);
        click(reader, R.id.highlight_btn);
        // highlight_btn opens the colour tool, which includes the share_highlight button.
        assertTrue(reader.findViewById(R.id.share_highlight).isShown());
        click(reader, R.id.color_green);
        assertFalse(reader.findViewById(R.id.selection_tool).isShown());
        List<THiglight> stored = THiglight.getAllHighLight(101);
        assertEquals(1, stored.size());
        assertEquals(word, stored.get(0).getS_highlighted_content());
        // The stored colour is the resolved colour value of R.color.green, not the resource id.
        assertEquals(reader.getResources().getColor(R.color.green), (int) stored.get(0).getI_color());
        assertEquals(Arrays.asList(word), spanned(content, BackgroundColorSpan.class));

        String noted = select(content, 100);
        // The pen opens a note dialog, and the back button saves the note as a second highlight.
        click(reader, R.id.highlight_btn, R.id.tool_pen);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_body)).setText("ملاحظة");
        note.findViewById(R.id.back).performClick();
        AppHost.idleUntil(() -> false, 100);
        assertEquals(2, THiglight.getAllHighLight(101).size());
        ViewGroup icons = (ViewGroup) reader.findViewById(R.id.note_container);
        // One note icon is shown, for the one highlight that has a note.
        assertEquals(1, icons.getChildCount());
        icons.getChildAt(0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("ملاحظة", ((TextView) popup.findViewById(R.id.content)).getText().toString());
        popup.dismiss();

        // The count of 2 and the single note icon show that the yellow colour merged with the
        // noted highlight and did not add a new one.
        select(content, 100); // a colour over the noted word merges into one highlight and keeps the note
        click(reader, R.id.highlight_btn, R.id.color_yellow);
        assertEquals(2, THiglight.getAllHighLight(101).size());
        assertEquals(1, icons.getChildCount());

        select(content, 40);
        // Delete removes the highlight under the selection, which is the green one at offset 40.
        // The noted one stays, with its note and its background span.
        click(reader, R.id.highlight_btn, R.id.delete);
        stored = THiglight.getAllHighLight(101);
        assertEquals(1, stored.size());
        assertEquals(noted, stored.get(0).getS_highlighted_content());
        assertEquals("ملاحظة", stored.get(0).getS_note().trim());
        assertEquals(Arrays.asList(noted), spanned(content, BackgroundColorSpan.class));
    }

    /** Job 5: the selection is copied to the clipboard, or shared with the book's name. */
    @Test
    public void selectionIsCopiedOrShared() throws Exception {
        TextBookActivity reader = openReader();
        TextView content = (TextView) reader.findViewById(R.id.book_content);

        String word = select(content, 200);
        click(reader, R.id.copy_btn);
        // The copied text must equal the selected word in NFKD form.
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(word, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(reader.findViewById(R.id.selection_tool).isShown());

        word = select(content, 300);
        click(reader, R.id.btn_email);
        // The reader starts a chooser, and the email intent itself is carried in EXTRA_INTENT.
        Intent email = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("From " + BOOK, email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is built as "Quoted from" and the book name, then the quote, then the
        // tag, separated by blank lines.
        assertEquals("Quoted from " + BOOK + ":\n\n" + word + "\n\n#AlQalam",
                email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(reader.findViewById(R.id.selection_tool).isShown());
    }

    /** Job 6: the ribbon marks and unmarks a page; the marks and notes lists show their pages and jump there. */
    @Test
    public void marksAndNotesListsJumpToTheirPages() throws Exception {
        TextBookActivity reader = openReader();
        TextView content = (TextView) reader.findViewById(R.id.book_content);
        View ribbon = reader.findViewById(R.id.mark);

        // onSeekStop(4) moves the reader to page 4, as letting go of the seek bar does.
        reader.onSeekStop(4); // the seek bar let go at page 4
        click(reader, R.id.mark);
        assertEquals(1, TMark.getAllMArks(101).size());
        // A mark records the start offset of its page, here page 4.
        assertEquals(reader.getTextBook().getBookPage(4).getI_start_offset(), TMark.getAllMArks(101).get(0).getI_start_offset());
        // The idle lets the ribbon's height change run, after which the height is above 0.
        AppHost.idleUntil(() -> false, 400);
        assertTrue(ribbon.getLayoutParams().height > 0);
        reader.onSeekStop(2);
        // On an unmarked page the ribbon height returns to WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ribbon.getLayoutParams().height);
        String word = select(content, 40);
        // A highlight without a note on page 2 is still listed among the notes below.
        click(reader, R.id.highlight_btn, R.id.color_yellow);

        click(reader, R.id.toolbar_search, R.id.pause);
        ReadyListView list = (ReadyListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The marks list labels each mark with its page, for example "Page 4".
        assertEquals(Arrays.asList("Page 4"), rows(list, R.id.title));
        tapRow(list, 0);
        assertEquals(4, reader.getTextBook().getCurrentPageNum());
        // Jumping back to a marked page shows the ribbon again.
        assertTrue(ribbon.getLayoutParams().height > 0);

        click(reader, R.id.toolbar_search, R.id.notes);
        list = (ReadyListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(Arrays.asList(word), rows(list, R.id.title));
        tapRow(list, 0);
        assertEquals(2, reader.getTextBook().getCurrentPageNum());

        click(reader, R.id.toolbar_search, R.id.lists);
        Activity lists = started(reader);
        // The lists screen switches tabs through its mark and notes buttons, and the same list
        // view shows each tab's rows.
        click(lists, R.id.mark);
        assertEquals(Arrays.asList("Page 4"), rows((ReadyListView) lists.findViewById(R.id.list), R.id.title));
        click(lists, R.id.notes);
        list = (ReadyListView) lists.findViewById(R.id.list);
        assertEquals(Arrays.asList(word), rows(list, R.id.title));
        tapRow(list, 0);
        assertTrue(lists.isFinishing());

        reader.onSeekStop(4);
        // Pressing the ribbon on an already marked page removes that mark.
        click(reader, R.id.mark);
        assertTrue(TMark.getAllMArks(101).isEmpty());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ribbon.getLayoutParams().height);
    }

    /** Job 7: the summary and its share buttons; the book's PDF opens from the reader once it has one. */
    @Test
    public void summarySharesAndPdfOpensWhenDownloaded() throws Exception {
        TextBookActivity reader = openReader();
        // The summary dialog shows the book's name as its title and its summary text in a
        // justified body view.
        click(reader, R.id.toolbar_search, R.id.summary);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals(BOOK, title(summary));
        assertEquals("مختصر في أحكام الطهارة.", ((JustifiedTextView) summary.findViewById(R.id.body)).getText().toString().trim());
        summary.findViewById(R.id.whats).performClick();
        // The test expects a toast and a closed dialog when no handler for the whats button is
        // present.
        assertEquals(reader.getString(R.string.no_wahts), ShadowToast.getTextOfLatestToast());
        assertFalse(summary.isShowing());
        // The right menu is still open, so the summary button can be pressed without
        // toolbar_search.
        click(reader, R.id.summary);
        summary.findViewById(R.id.sms).performClick();
        // Like the email share, the sms share starts a chooser that wraps the intent in
        // EXTRA_INTENT.
        Intent email = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text must match the quoted book name, then the summary, then the tag, with any
        // whitespace between the parts.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)I am reading \"" + BOOK + "\"\\s+مختصر في أحكام الطهارة.\\s+#AlQalam"));

        click(reader, R.id.toolbar_pdf); // no PDF yet
        // Without a downloaded PDF, the PDF button starts no activity.
        assertNull(shadowOf(reader).getNextStartedActivity());

        // The PDF downloaded from the book's details (as a shelf row opens them)
        Activity details = Robolectric.buildActivity(PagerBookDetails_.class, PagerBookDetails_.intent(reader).bookId(101)
                .extra("ids", new LinkedList<>(Arrays.asList(101))).get()).setup().get();
        details.findViewById(R.id.start_download).performClick();
        // The download is finished through AppHost using the id RowBook recorded for book 101.
        AppHost.completeDownload(RowBook.downloadIds.get(101));
        assertTrue(AppHost.idleUntil(() -> PdfFile.getPdfById(101) != null, 10000));

        click(reader, R.id.toolbar_pdf);
        Intent view = shadowOf(reader).getNextStartedActivity();
        // With the PDF stored, the button starts a view intent of type application/pdf.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A start of the book's details screen is also recorded on the reader.
        assertEquals(PagerBookDetails_.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
