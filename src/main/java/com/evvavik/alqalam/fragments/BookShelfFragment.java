/*
 * Loads books for a shelf screen and shows them either as a grid of shelves or as a plain list,
 * with bottom-bar actions that filter or reorder them. loadBooks fills allBooks either from a text
 * search over book names or from category, translator and writer filters, then copies it into
 * shownBooks, the list handed to bookList. Each BottomBar callback rebuilds shownBooks from
 * allBooks in place, retags the RecyclerView with the shown ids and notifies the adapter. EventBus
 * events received between onAttach and onDetach trigger reloads or redraws, and ShelfDecoration
 * paints shelf images under the rows. The static offlineMode, selectedIds, shelfTop and rowHeight
 * are shared by every instance.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.MainActivity;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.BottomBar;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import nl.v.FrameLayout;
import nl.v.ImageView;

public class BookShelfFragment extends BaseFragment implements BottomBar.BottomBarListener {

    /**
     * Created once per instance in onCreate; refreshView removes it before adding it, so repeated
     * refreshes attach it only once.
     */
    ShelfDecoration decoration;

    protected ReadyListView bookList;

    protected BottomBar bottomBar;

    /**
     * Passed to bottomBar.setMode on refresh and after deletions, for shelves that are not
     * offline-only.
     */
    protected String title;

    /**
     * categoryId, translatorId and writerId drive loadBooks when searchText is empty; all these
     * fields must be set before onCreate, which loads right away.
     */
    protected int categoryId;

    protected int translatorId;

    protected int writerId;

    protected String searchText;

    /**
     * With non-numeric search text, matchMode selects EXACT, ANY_WORD or ALL_WORD by
     * case-insensitive name and must then be non-null.
     */
    protected String matchMode;

    /**
     * When true, refreshView and the change events restrict the shelf to downloaded books, and
     * refreshView leaves the bottom bar unconfigured.
     */
    protected boolean offlineOnly = false;

    /**
     * Full result of the last load; the bottom-bar actions pick from it without querying again.
     */
    private List<TBook> allBooks = new ArrayList<>();

    /**
     * The list given to bookList; every action changes it in place and calls notifyDataSetChanged
     * without passing a new list.
     */
    private List<TBook> shownBooks = new LinkedList<>();

    /**
     * Static, so all shelves share one selection; BooksDeleted and onDetach set it to null.
     */
    public static Set<Integer> selectedIds;

    ImageView shelfIconLeft;
    ImageView shelfIconRight;
    ImageView shelfEmptyIcon;
    FrameLayout shelfFrame;

    /**
     * Mirrors offlineOnly of the last shelf refreshed; reset to false on detach or when a shelf
     * that is not offline-only sees deleted books.
     */
    public static boolean offlineMode = false;
    MainActivity activity;

    /**
     * Static, so a row position measured on one shelf lets a later empty shelf draw its shelves;
     * rowHeight 0 means nothing has been measured yet.
     */
    private static int shelfTop = 0;
    private static int rowHeight = 0;
    private int shelfRight = 0;
    private int shelfBottom = 0;
    private int shelfLeft = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its loaded lists are kept across configuration changes instead of being
        // recreated.
        setRetainInstance(true);

        decoration = new ShelfDecoration();
        loadBooks();
    }

    private void loadBooks() {
        if (!TextUtils.isEmpty(this.searchText)) {
            // A search made only of digits with an optional sign is treated as a book id. A value
            // too large for int makes parseInt throw; the exception is caught and no book is
            // added. A reload starts from an empty list, so the book is listed once.
            if (this.searchText.matches("^[+-]?\\d+$")) {
                allBooks.clear();
                try {
                    TBook book = TBook.getById(Integer.parseInt(this.searchText));
                    if (book != null)
                        allBooks.add(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Combining marks are removed from the query and from each name, so diacritics
                // never affect matching.
                String text = this.searchText.replaceAll("\\p{M}", "");
                String searchMode = this.matchMode;
                // Only books in the language chosen in preferences are searched; a null result
                // leaves the list empty.
                List<TBook> languageBooks = TBook.getBooksByLang(AlqalamApplication.prefs.getSelectedLanguage().get());
                List<TBook> searchedList = new LinkedList<>();
                if (languageBooks != null) {
                    // The trimmed query is split on runs of whitespace, and the word modes compile
                    // one pattern per word.
                    String[] textParts = text.trim().split("\\s+");
                    if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.EXACT.name())) {
                        // EXACT compiles the whole untrimmed query as one pattern and keeps names
                        // where it occurs anywhere.
                        Pattern pattern = Pattern.compile(GeneralUtils.toArabicPattern(text));
                        for (TBook book : languageBooks) {
                            Matcher matcher = pattern.matcher(book.getS_name().replaceAll("\\p{M}", ""));
                            if (matcher.find()) {
                                searchedList.add(book);
                            }
                        }
                    } else if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.ANY_WORD.name())) {
                        List<Pattern> patterns = new ArrayList<>();
                        for (int i = 0; i < textParts.length; i++) {
                            Pattern p = Pattern.compile(GeneralUtils.toArabicPattern(textParts[i]));
                            patterns.add(p);
                        }
                        for (TBook book : languageBooks) {
                            String bookName = book.getS_name().replaceAll("\\p{M}", "");
                            String[] nameParts = bookName.split("\\s");
                            boolean found = false;
                            // A book is added at the first query word found inside any name word,
                            // and the found flag stops both loops so the book is added once. For
                            // the query 'sun moon', the name 'moon light' matches.
                            for (Pattern p : patterns) {
                                for (int j = 0; j < nameParts.length; j++) {

                                    Matcher matcher = p.matcher(nameParts[j]);
                                    if (matcher.find()) {
                                        searchedList.add(book);
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    } else if (searchMode.equalsIgnoreCase(SearchFragment.SearchMode.ALL_WORD.name())) {
                        List<Pattern> patterns = new ArrayList<>();
                        for (int i = 0; i < textParts.length; i++) {
                            Pattern p = Pattern.compile(GeneralUtils.toArabicPattern(textParts[i]));
                            patterns.add(p);
                        }
                        for (TBook book : languageBooks) {
                            String bookName = book.getS_name().replaceAll("\\p{M}", "");
                            String[] nameParts = bookName.split("\\s");
                            boolean allFound = true;
                            // Each query word must be found in some name word, and the first
                            // missing word rejects the book. For the query 'sun moon', 'sun and
                            // moon' is kept but 'moon light' is not.
                            for (Pattern p : patterns) {
                                boolean found = false;
                                for (int j = 0; j < nameParts.length; j++) {
                                    Matcher matcher = p.matcher(nameParts[j]);
                                    if (matcher.find()) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    allFound = false;
                                    break;
                                }
                            }
                            if (allFound)
                                searchedList.add(book);
                        }
                    }
                }
                // Replaces the list object; a mode other than the three known ones leaves it
                // empty.
                allBooks = searchedList;
            }
        } else {
            // Without search text, the books come from the category, translator and writer filters.
            allBooks = TBook.getBooks(categoryId, translatorId, writerId, searchText, matchMode);
        }
        // Every load resets the shown list to all loaded books, dropping any earlier filter or
        // sort.
        shownBooks.clear();
        shownBooks.addAll(allBooks);
    }

    /**
     * Delivered on the main thread by EventBus. The shelf reloads, returns to the all-books view
     * and marks that menu entry.
     */
    public void onEventMainThread(AppEvents.BooksChanged event) {
        loadBooks();
        onAllBooks();
        // As in refreshView, the offline shelf keeps only the downloaded books.
        if (offlineOnly)
            onDownloadedBooks();
    }

    protected final void refreshView() {
        offlineMode = offlineOnly;
        if (!offlineOnly) {
            bottomBar.setMode(title);
            bottomBar.setListener(this);
        }
        // A preference chooses between the shelf grid and a plain list.
        if (AlqalamApplication.prefs.isShelfList().get()){
            shelfFrame.setBackgroundResource(R.drawable.bg_book_shelf);

            bookList.setEmptyLayout(R.layout.view_empty_shelf);
            bookList.setItemLayout(R.layout.view_shelf_book);

            // Removing first keeps a single copy of the decoration when refreshView runs more than
            // once.
            bookList.getRecyclerView().removeItemDecoration(decoration);
            bookList.addItemDecoration(decoration);

            // The grid column count comes from the shelf_book_num integer resource.
            bookList.setLayoutManager(ReadyListView.LayoutType.GRID, getResources().getInteger(R.integer.shelf_book_num), RecyclerView.VERTICAL, false);
            setEmptyState(true);
        }
        else{
            setEmptyState(false);
            shelfFrame.setBackgroundColor(Color.WHITE);
            bookList.setItemLayout(R.layout.view_list_book);
            bookList.setLayoutManager(ReadyListView.LayoutType.LINEAR, 0, RecyclerView.VERTICAL, false);
        }
        bookList.setItems(shownBooks);
        // The saved bottom-bar choice is re-checked only on shelves without search text.
        if (activity != null && activity.selectedId != null && TextUtils.isEmpty(searchText)) {
            bottomBar.check(activity.selectedId);

        }
        bookList.refresh();
        applyIdTags();
        // Offline shelves are filtered after the refresh, replacing the full list just set.
        if (offlineOnly)
            onDownloadedBooks();
    }


    /**
     * Stores the ids of the shown books, in display order, as the RecyclerView's tag. Books
     * without an id are skipped, and an empty shelf gets an empty list.
     */
    private void applyIdTags() {

        if(shownBooks.isEmpty())
        {

        }
        List<Integer> ids = new LinkedList<>();
        for (TBook book : shownBooks) {
            if (book.getPk_i_id() != null)
                ids.add(book.getPk_i_id());
        }
        bookList.getRecyclerView().setTag(ids);
    }

    @Override
    public final void onAllBooks() {
        // Records the menu id on MainActivity so a later refreshView can re-check it.
        setCheckedMenu(R.id.all_books);
        shownBooks.clear();
        shownBooks.addAll(allBooks);
        applyIdTags();
        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onTextBooks() {
        shownBooks.clear();
        setCheckedMenu(R.id.text_books);
        for (TBook book : allBooks) {
            // Only books whose s_hascontent is positive count as text books.
            if (book.getS_hascontent() > 0)
                shownBooks.add(book);
        }
        applyIdTags();
        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onDownloadedBooks() {
        setCheckedMenu(R.id.downloaded);
        shownBooks.clear();
        List<Integer> pdfIds = PdfFile.getIdsList();
        for (TBook book : allBooks) {

            // A book counts as downloaded when its id is in PdfFile's list or in BookIdList; the
            // order of allBooks is kept.
            if (pdfIds.contains(book.getPk_i_id()) || (BookIdList.containsBookId(book.getPk_i_id()))) {
                shownBooks.add(book);
            }
        }
        applyIdTags();

        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onFavoriteBooks() {
        setCheckedMenu(R.id.favorite);
        shownBooks.clear();
        List<Integer> favoriteIds = ReadingList.getBookIds();
        // With no reading-list ids, the shelf ends up empty.
        if (favoriteIds != null && !favoriteIds.isEmpty()) {
            for (TBook book : allBooks) {

                if (favoriteIds.contains(book.getPk_i_id())) {
                    shownBooks.add(book);
                }
            }
        }

        applyIdTags();

        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onNewestBooks() {
        shownBooks.clear();
        shownBooks.addAll(allBooks);

        // Sorts by descending id by comparing rhs to lhs, so ids 3, 1, 2 become 3, 2, 1. Every
        // book needs a non-null id here. The sort actions leave activity.selectedId as it was.
        Collections.sort(shownBooks, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((TBook) rhs).getPk_i_id().compareTo(((TBook) lhs).getPk_i_id());
            }
        });

        applyIdTags();

        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onOldestBooks() {
        shownBooks.clear();
        shownBooks.addAll(allBooks);
        Collections.sort(shownBooks, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((TBook) rhs).getPk_i_id().compareTo(((TBook) lhs).getPk_i_id());
            }
        });
        // Reversing the descending order gives ascending ids: 1, 2, 3.
        Collections.reverse(shownBooks);

        applyIdTags();

        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onAlphaBooks() {

        shownBooks.clear();
        shownBooks.addAll(allBooks);
        Collections.sort(shownBooks, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // Sorts in descending String.compareTo order, reversed below to ascending. The
                // comparison uses UTF-16 code units, so case and script order follow character
                // codes rather than locale rules.
                return ((TBook) rhs).getS_name().compareTo(((TBook) lhs).getS_name());
            }
        });
        Collections.reverse(shownBooks);
        applyIdTags();

        bookList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        EventBus.getDefault().unregister(this);
        // Static state is reset so the next shelf starts without offline mode or a selection.
        offlineMode = false;
        selectedIds = null;
        activity = null;
    }

    public void onEventMainThread(AppEvents.DownloadFinished event) {
        // Only redraws the rows; shownBooks and its filter stay as they are.
        bookList.getAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(AppEvents.BooksDeleted event) {
        // The books are read again, so rows deleted from the database leave the shelf. The offline
        // shelf reloads its downloaded list. Any other shelf leaves offline mode and resets the bar.
        // In both cases the shared selection is cleared and dropped.
        loadBooks();
        if (offlineOnly)
            onDownloadedBooks();
        else {
            offlineMode = false;
            bottomBar.setMode(title);
        }
        if (selectedIds != null) {
            selectedIds.clear();

        }
        selectedIds = null;
    }


    /**
     * The three shelf icons are shown or hidden together; only the shelf layout turns them on.
     */
    private void setEmptyState(boolean visible) {
        if (visible) {
            shelfIconLeft.setVisibility(View.VISIBLE);
            shelfIconRight.setVisibility(View.VISIBLE);
            shelfEmptyIcon.setVisibility(View.VISIBLE);
        } else {
            shelfIconLeft.setVisibility(View.GONE);
            shelfIconRight.setVisibility(View.GONE);
            shelfEmptyIcon.setVisibility(View.GONE);
        }

    }

    private void setCheckedMenu(int which) {
        // Does nothing when the host is not a MainActivity.
        if (activity != null) {
            activity.selectedId = which;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lets the onEventMainThread methods receive events until onDetach
        // unregisters.
        EventBus.getDefault().register(this);
        if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }
    }

    /**
     * Draws the shelf image under each row of the grid, plus extra empty shelves below the
     * content.
     */
    public final class ShelfDecoration extends RecyclerView.ItemDecoration {
        private Drawable dividerDrawable;

        {
            // Runs at construction, so the fragment must be attached when the decoration is
            // created, or getResources throws.
            this.dividerDrawable = BookShelfFragment.this.getResources().getDrawable(R.drawable.img_shelf);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int childCount = 0;

            // The shelf spans the parent's width plus its padding, widened on each side by
            // GeneralUtils.dpToPx(…, 4).
            int left = parent.getLeft() - parent.getPaddingLeft() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 4);
            int right = parent.getWidth() + parent.getPaddingRight() + GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 4);

            childCount = parent.getChildCount();

            // remember the first row's shelf position so shelves can be drawn when the list is empty
            if (childCount > 0 && rowHeight == 0) {
                View child = parent.getChildAt(0);
                child.getLayoutParams();
                // The shelf top is the row's bottom minus its top padding minus
                // GeneralUtils.dpToPx(…, 1). Because rowHeight is static, this capture happens
                // once for all instances.
                int top = child.getBottom() - child.getPaddingTop() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 1);
                int bottom = top + this.dividerDrawable.getIntrinsicHeight();
                shelfTop = top;
                shelfRight = right;
                shelfBottom = bottom;
                shelfLeft = left;
                rowHeight = child.getHeight();
            }


            // For an empty list, 30 shelves are drawn from shelfTop spaced rowHeight apart;
            // shelfTop 300 and rowHeight 250 give tops 300, 550, 800 and so on. If no row was ever
            // measured, both values are 0 and all 30 land at the top.
            if (childCount == 0) {
                for (int i = 0; i < 30; i++) {
                    int top = shelfTop + (rowHeight * i);
                    int bottom = top + this.dividerDrawable.getIntrinsicHeight();

                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(canvas);
                }
            } else
                for (int i = 0; i < childCount; i++) {
                    // One shelf is drawn under every visible child; children in one grid row share
                    // a bottom, so their shelves overlap exactly.
                    View child = parent.getChildAt(i);
                    child.getLayoutParams();
                    int top = child.getBottom() - child.getPaddingTop() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 1);
                    int bottom = top + this.dividerDrawable.getIntrinsicHeight();
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(canvas);
                }


            //last row decorate
            if (childCount > 0 && childCount <= 30) {
                // Reached only with 1 to 30 visible children. Shelves continue below the last
                // child in steps of its measured height. With bottom 800, height 250, no top
                // padding and 3 for the dp value, the tops are 1047, 1297 and so on, up to 14
                // steps.
                View child = parent.getChildAt(childCount - 1);
                int top = child.getBottom() + child.getMeasuredHeight() - child.getPaddingTop() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 1);
                int bottom = top + this.dividerDrawable.getIntrinsicHeight();
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(canvas);

                int top2 = child.getBottom() + (child.getMeasuredHeight() * 2) - child.getPaddingTop() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 1);
                int bottom2 = top2 + this.dividerDrawable.getIntrinsicHeight();
                dividerDrawable.setBounds(left, top2, right, bottom2);
                dividerDrawable.draw(canvas);
                for (int j = 1; j < 15; j++) {
                    int top1 = child.getBottom() + (child.getMeasuredHeight() * j) - child.getPaddingTop() - GeneralUtils.dpToPx(BookShelfFragment.this.getActivity(), 1);
                    int bottom1 = top1 + this.dividerDrawable.getIntrinsicHeight();
                    dividerDrawable.setBounds(left, top1, right, bottom1);
                    dividerDrawable.draw(canvas);
                }
            }

        }
    }
}
