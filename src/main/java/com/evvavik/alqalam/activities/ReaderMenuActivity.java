/*
 * Hosts the book's notes, reading marks and index in one content area, switched by tabs in
 * TopTextMarksBar. setupTabs registers the activity as tab listener, fills the tabs and checks the
 * index tab. Each selection callback replaces the content with a BookDetailFragment of the
 * matching list type for bookId. Page data comes from the static bookPages field of
 * TextBookActivity, and a PositionChanged event closes the screen.
 */
package com.evvavik.alqalam.activities;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.AbstractBaseActivity;
import com.evvavik.alqalam.activities.base.PageSource;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.fragments.BookDetailFragment;
import com.evvavik.alqalam.fragments.BookListFragment;
import com.evvavik.alqalam.views.TopTextMarksBar;
import com.mellevia.textViewer.models.TBookPages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderMenuActivity extends AbstractBaseActivity implements PageSource, TopTextMarksBar.TabSelectionListener {

	Integer bookId;

	/**
	 * Insertion order is kept, so the tabs are handed over as notes, pause, index.
	 */
	Map<String, Integer> menuItems = new LinkedHashMap<String, Integer>();

	protected TopTextMarksBar marksBar;

	protected final void setupTabs() {

		marksBar.setListener(this);
		menuItems.put(getString(R.string.menu_notes), TopTextMarksBar.TAB_NOTES);
		menuItems.put(getString(R.string.menu_pause), TopTextMarksBar.TAB_MARK);
		menuItems.put(getString(R.string.menu_index), TopTextMarksBar.TAB_INDEX);
		marksBar.setTabs(menuItems);
		marksBar.check(R.id.index);
	}

	@Override
	public void onIndexSelected() {
        // replace() removes whichever list fragment was shown before, so only one list occupies
        // the content area.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookDetailFragment.newBuilder().setListType(BookListFragment.ListType.INDEX_PAGE).setBookId(bookId).build()).commit();
	}

	@Override
	public void onMarkSelected() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookDetailFragment.newBuilder().setListType(BookListFragment.ListType.MARKS).setBookId(bookId).build()).commit();
	}

	@Override
	public void onNotesSelected() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookDetailFragment.newBuilder().setListType(BookListFragment.ListType.NOTES).setBookId(bookId).build()).commit();
	}

	@Override
	public HashMap<Integer, TBookPages> getPages() {
		return TextBookActivity.bookPages;
	}

	@Override
	public void closeScreen() {
		finish();
	}

	/**
	 * Any PositionChanged event closes the menu, whatever position it carries.
	 */
	public void onEventMainThread(AppEvents.PositionChanged event) {
		finish();
    }

}
