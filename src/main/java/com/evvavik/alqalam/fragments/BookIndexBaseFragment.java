/*
 * Builds a flat, ordered table of contents for a book from its index, chapter and subject rows,
 * and maps each entry to a page key. onCreate takes the page map from the hosting PageSource and
 * attaches subjects to chapters and chapters to indexes by id. It then walks that tree depth first
 * into entries. The fragment is registered on the EventBus only while attached, and it asks the
 * host to close the screen on back or on a position change.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evvavik.alqalam.activities.base.PageSource;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.interfaces.DataSource;
import com.mellevia.textViewer.models.TBookPages;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import nl.v.TextView;

public class BookIndexBaseFragment extends BaseFragment {

    /**
     * A subclass sets this boxed id from the arguments before this class's onCreate runs.
     */
    protected Integer bookId;

    ReadyListView listView;

    /**
     * One flattened row of the contents: its title, its nesting level and the page key that
     * findPageId found.
     */
    public final class IndexEntry {
        public IndexEntry(String title, int level, int page) {
            this.title = title;
            this.level = level;
            this.page = page;
        }

        public String title;
        public int level;
        public int page;
    }

    /**
     * Filled in pre-order, so a parent always comes before its children.
     */
    List<IndexEntry> entries = new LinkedList<IndexEntry>();

    View headerView;
    TextView titleView;

    boolean showHeader = true;
    TextView backButton;
    TBook book;

    /**
     * Maps a page key to its page model; this is the map that findPageId searches.
     */
    HashMap<Integer, TBookPages> pages;
    List<TIndex> indexes;
    private PageSource host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host is set in onAttach(Activity) before this runs, and any pages value a subclass read from
        // the arguments is replaced here.
        pages = host.getPages();

        // getData
        try {
            book = TBook.getDao().queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        indexes = TIndex.getIndexOfBookId(bookId);

        List<TChapter> chapters = TChapter.getChaptersOfBookId(bookId);
        List<TSubject> subjects = TSubject.getSubjectsOfBookId(bookId);
        // Links are built only when the book has index rows. Each subject goes to every chapter
        // whose id equals its i_chapter, and each chapter goes to every index whose id equals its
        // i_index.
        if (indexes != null && !indexes.isEmpty()) {
            for (TChapter chapter : chapters) {
                List<TSubject> chapterSubjects = new LinkedList<TSubject>();
                for (TSubject subject : subjects) {
                    if (subject.getI_chapter().equals(chapter.getPk_i_id())) {
                        chapterSubjects.add(subject);
                    }
                }

                chapter.setSubjects(chapterSubjects);
            }

            for (TIndex index : indexes) {
                List<TChapter> indexChapters = new LinkedList<TChapter>();
                for (TChapter chapter : chapters) {
                    if (chapter.getI_index().equals(index.getPk_i_id())) {
                        indexChapters.add(chapter);
                    }
                }

                index.setChapters(indexChapters);
            }
        }

        // Cleared so that a repeated onCreate does not append a second copy.
        entries.clear();
        // The raw cast treats each index row as a DataSource, which collectEntries requires.
        if (indexes != null) collectEntries((List) indexes, entries);
    }

    private void collectEntries(List<DataSource> data, List<IndexEntry> entries) {
        for (DataSource dataSource : data) {
            entries.add(new IndexEntry(dataSource.getTitle(), dataSource.getLevel(), findPageId(dataSource.getContentType(), dataSource.getContentId())));

            if (dataSource.getChilds() != null && !dataSource.getChilds().isEmpty()) {
                collectEntries(dataSource.getChilds(), entries);
            }
        }
    }

    protected final void goBack() {
        if (host != null) {
            host.closeScreen();
        }
    }

    /**
     * Returns -1 when there is no page map and 0 when no page matches. Only pages with start
     * offset 0 count, and both the type id and the type string (ignoring case) must match. The
     * first match in the HashMap's iteration order wins.
     */
    private int findPageId(String type, int id) {
        if (pages == null)
            return -1;
        for (Map.Entry<Integer, TBookPages> entry : pages.entrySet()) {
            if (entry.getValue().getI_start_offset() == 0)
                if (id == entry.getValue().getI_type_id() && entry.getValue().getS_type().equalsIgnoreCase(type)) {
                    return entry.getKey();
                }
        }
        return 0;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement PageSource.
        host = (PageSource) activity;
        // Paired with the unregister call in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        host = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, and any position change closes this screen.
     */
    public void onEventMainThread(AppEvents.PositionChanged event) {
        if (host != null) {
            host.closeScreen();
        }
    }

}
