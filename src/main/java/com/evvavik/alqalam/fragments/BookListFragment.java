/*
 * Turns one book's index tree, bookmarks or highlights into flat ListItem rows and shows them in a
 * ReadyListView. refreshList picks the source by listType, clears and refills the shared items
 * list, and hands it to listView. Page numbers come from scanning the static
 * TextBookActivity.bookPages map, whose keys are used as page numbers. headerView, listView,
 * listType and bookId must be set before refreshList is called, as BookDetailFragment does in
 * onViewChanged.
 */
package com.evvavik.alqalam.fragments;

import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.TextBookActivity;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.interfaces.DataSource;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;
import com.mellevia.textViewer.models.TMark;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookListFragment extends BaseFragment {
    public enum ListType {
        MARKS, NOTES, INDEX_PAGE
    }

    public Integer bookId;
    public ListType listType;
    ReadyListView listView;

    List<TIndex> indexes;
    List<TChapter> chapters;
    List<TSubject> subjects;

    View headerView;
    List<ListItem> items = new LinkedList<>();
    public boolean showHeader = false;

    protected final void refreshList() {
        // The header is only ever hidden here, never made visible, so a shown header relies on the
        // layout's own visibility.
        if (!showHeader) {
            headerView.setVisibility(View.GONE);
        }
        listView.setEmptyLayout(R.layout.empty_view);
        listView.setItemLayout(R.layout.view_text_3_row);
        listView.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        if (listType == ListType.INDEX_PAGE) {
            // Unboxing throws NullPointerException when bookId was never set.
            int bookId = this.bookId;
            indexes = TIndex.getIndexOfBookId(bookId);
            chapters = TChapter.getChaptersOfBookId(bookId);
            subjects = TSubject.getSubjectsOfBookId(bookId);
            // Subjects are attached to chapters by matching i_chapter to the chapter id, then
            // chapters to indexes by matching i_index. Nesting happens only when the book has
            // index rows, and then the chapter and subject lists must be non-null.
            if (indexes != null && !indexes.isEmpty()) {
                for (TChapter chapter : chapters) {
                    List<TSubject> tsubjects = new LinkedList<>();
                    for (TSubject subject : subjects) {
                        if (subject.getI_chapter().equals(chapter.getPk_i_id())) {
                            tsubjects.add(subject);
                        }
                    }
                    chapter.setSubjects(tsubjects);
                }
                for (TIndex index : indexes) {
                    //add chapters
                    List<TChapter> tChapters = new LinkedList<>();
                    for (TChapter chapter : chapters) {
                        if (chapter.getI_index().equals(index.getPk_i_id())) {
                            tChapters.add(chapter);
                        }
                    }
                    index.setChapters(tChapters);
                }
            }
            // Cleared before filling so repeated refreshes do not pile up rows; the mark and note
            // builders clear it themselves.
            items.clear();
            if (indexes != null) addIndexItems(indexes);
            listView.setItemLayout(R.layout.view_text_3_row);
            listView.setItems(items);
            listView.refresh();
        } else if (listType == ListType.MARKS) {
            addMarkItems(TMark.getAllMArks(bookId));
            listView.setItems(items);
            listView.refresh();
        } else if (listType == ListType.NOTES) {
            addNoteItems(THiglight.getAllHighLight(bookId));
            listView.setItems(items);
            listView.refresh();
        }
    }

    /**
     * Returns the key of the first bookPages entry, in map iteration order, where the section
     * starts (start offset 0) with the given type id and a case-insensitive type match. It gives 0
     * when no entry matches and -1 when bookPages is null. Example: section 5 whose opening entry
     * sits under key 12 yields 12.
     */
    private static int findPageNumber(String contentType, int sectionId) {
        int pageNum = 0;
        if (TextBookActivity.bookPages != null) {
            for (Map.Entry<Integer, TBookPages> entry : TextBookActivity.bookPages.entrySet()) {
                //find page number
                if (entry.getValue().getI_start_offset() == 0 && sectionId == entry.getValue().getI_type_id() && entry.getValue().getS_type().equalsIgnoreCase(contentType)) {
                    pageNum = entry.getKey();
                    break;
                }
            }
            return pageNum;
        }
        return -1;
    }

    private void addIndexItems(List<? extends DataSource> allItems) {
        // Walks the tree depth-first, adding each item before its children, so the flat list keeps
        // tree order.
        for (DataSource item : allItems) {
            int pageNum = 0;
            ListItem listItem = new ListItem();
            //find page number
            pageNum = findPageNumber(item.getContentType(), item.getContentId());
            // Level 3 gets three leading spaces, level 2 gets two, and any other level gets one,
            // which shows nesting within a single text row.
            listItem.title = (item.getLevel() == 3 ? "   " : item.getLevel() == 2 ? "  " : " ") + item.getTitle();
            listItem.type = ListType.INDEX_PAGE;
            // Shows 0 or -1 when no page was found, following findPageNumber.
            listItem.subtitle = pageNum + "";
            listItem.pageId = pageNum;
            listItem.level = item.getLevel();
            items.add(listItem);

            if (item.getChilds()!=null && !item.getChilds().isEmpty()) {
                addIndexItems(item.getChilds());
            }
        }
    }

    private void addMarkItems(List<TMark> list) {
        items.clear();

        String page = getString(R.string.page);
        for (TMark item : list) {
            int pageNum = 0;
            ListItem listItem = new ListItem();
            //find page number
            if (TextBookActivity.bookPages != null)
            for (Map.Entry<Integer, TBookPages> entry : TextBookActivity.bookPages.entrySet()) {
                TBookPages bookPage = entry.getValue();
                // A mark matches a page when the content id and type agree and its start offset
                // lies within the page's start and end offsets, inclusive. There is no break, so
                // when several pages match, the last one in iteration order wins. For a page keyed
                // 7 covering offsets 100 to 250, a mark at 180 gets 7.
                if (bookPage.getI_type_id().equals(item.getI_content_id()) && bookPage.getS_type().equalsIgnoreCase(item.getS_content_type()) &&
                        bookPage.getI_start_offset() <= item.getI_start_offset() && bookPage.getI_end_offset() >= item.getI_start_offset()) {
                    pageNum = entry.getKey();
                }
            }
            listItem.type = ListType.MARKS;
            listItem.subtitle = item.getCreationDate();
            listItem.pageId = pageNum;
            // Title is the localized page label followed by the number, which is 0 when no page
            // matched.
            listItem.title = page + " " + pageNum;
            items.add(listItem);
        }
    }

    private void addNoteItems(List<THiglight> list) {
        items.clear();
        for (THiglight item : list) {
            int pageNum = 0;
            ListItem listItem = new ListItem();
            //find page number
            if (TextBookActivity.bookPages != null)
            for (Map.Entry<Integer, TBookPages> entry : TextBookActivity.bookPages.entrySet()) {
                TBookPages bookPage = entry.getValue();
                // Unlike marks, the whole highlight must fit inside one page, and the first match
                // wins. A highlight crossing a page boundary matches nothing and keeps page 0.
                if (bookPage.getI_type_id().equals(item.getI_content_id()) && bookPage.getS_type().equalsIgnoreCase(item.getS_content_type()) &&
                        bookPage.getI_start_offset() <= item.getI_start_offset() && bookPage.getI_end_offset() >= item.getI_end_offset()) {
                    pageNum = entry.getKey();
                    break;
                }
            }
            listItem.type = ListType.NOTES;
            listItem.subtitle = item.getCreationDate();
            listItem.title = item.getS_highlighted_content();
            listItem.pageId = pageNum;
            items.add(listItem);
        }
    }

    /**
     * Row data for the list; level defaults to 1 and only index rows set it.
     */
    public static final class ListItem {
        public ListType type;
        public String title;
        public String subtitle;
        public int pageId;
        public int level = 1;
    }
}
