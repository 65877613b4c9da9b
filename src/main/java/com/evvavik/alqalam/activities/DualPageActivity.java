/*
 * Shows a book as two facing pages, each a BookPageContentFragment. BaseActivity.onCreate calls
 * initPages, and only when it returns true does onInjectionComplete call attachFragments to put
 * the fragments into leftPage and rightPage. Each fragment reports back through onFragmentLoaded,
 * and the reader starts once both have done so. The closing flag, set on redirect or destroy,
 * keeps late reports from starting it. Style, progress and view getters all pass through to the
 * two fragments.
 */
package com.evvavik.alqalam.activities;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.fragments.BookPageBaseFragment;
import com.evvavik.alqalam.fragments.BookPageContentFragment;

import nl.v.TextView;

public class DualPageActivity extends BookReaderActivity {

	String logTag = getClass().getSimpleName();

	BookPageBaseFragment leftFragment;
	
	BookPageBaseFragment rightFragment;

	/**
	 * Returning false keeps BaseActivity from starting or stopping its SpiceManager for this
	 * screen.
	 */
	@Override
	protected final boolean usesSpiceService() {
		return false;

	}

	@Override
	protected final boolean initPages() {

		closing = false;
		boolean ret = false;

		// Tablets in portrait mode use the single page reader instead
		if (getResources().getBoolean(R.bool.isTablet)
				&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
			// Returning false from this branch, with closing left true, means no fragments are
			// attached and onFragmentLoaded ignores any call.
			TextBookReader_.intent(this).bookId(bookId).start();
			this.finish();

			closing = true;
		} else {
			// Both fragments must exist before attachFragments and the methods below, which use
			// them without null checks. Only the left page gets the delete toolbar.
			leftFragment = BookPageContentFragment.builder().build();
			leftFragment.enableDeleteToolBar(true);
			rightFragment = BookPageContentFragment.builder().build();

			super.initPages();
			ret = true;
		}
		return ret;

	}

	/**
	 * Never reset, so initReader runs on the second call only: a third call makes it 3 and matches
	 * nothing.
	 */
	int loadedCount = 0;

	@Override
	protected final void attachFragments() {

		getSupportFragmentManager().beginTransaction().replace(R.id.leftPage, leftFragment).commit();

		getSupportFragmentManager().beginTransaction().replace(R.id.rightPage, rightFragment).commit();

		super.attachFragments();

	}

	boolean closing = false;

	public final synchronized void onFragmentLoaded() {

		if (!closing) {
			loadedCount++;

			// Start reading once both page fragments are ready
			if (loadedCount == 2) {
				initReader();
			}
		}
	}

	@Override
	protected final void applyTextColor(int textColor) {
		leftFragment.setTextColor(textColor);
		rightFragment.setTextColor(textColor);

	}

	@Override
	protected final void applyFontSize(int size) {

		leftFragment.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		rightFragment.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

	}

	@Override
	protected final void applyFontFamily(String typeFace) {
		leftFragment.setFont(typeFace);
		rightFragment.setFont(typeFace);

		
	}

	/**
	 * Arrives on the main thread through EventBus. It jumps to the page, passing the search text
	 * along, then closes the sliding menu so the page shows.
	 */
	public void onEventMainThread(final AppEvents.PageSelected page) {

		textBook.showPage(page.pageIndex, page.searchText);
		slidingMenu.showContent(true);
	}

	/**
	 * With language "en" forward maps to showPrevious; any other value, including the default
	 * "ar", maps to showNext. turnPageBack mirrors this.
	 */
	protected final void turnPageForward() {

		if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
			textBook.showPrevious();
		} else {
			textBook.showNext();
		}
	}

	protected final void turnPageBack() {
		if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
			textBook.showNext();
		} else {
			textBook.showPrevious();
		}
	}

	@Override
	public final TextView getLeftPageView() {
		return leftFragment.getContentView();

	}

	@Override
	public final TextView getRightPageView() {

		return rightFragment.getContentView();
	}

	@Override
	public final TextView getFooterView() {

		return rightFragment.getPageNumView();
	}

	@Override
	public final ViewGroup getLeftContainer() {
		return rightFragment.getNoteContainer();

	}

	@Override
	public final ViewGroup getRightContainer() {
		return leftFragment.getNoteContainer();
	}

	@Override
	final TextView getHeaderView() {
		return leftFragment.getPageNumView();
	}

	@Override
	protected final void showLoading() {
		leftFragment.showProgress();
		rightFragment.showProgress();

	}

	@Override
	protected final void hideLoading() {
		leftFragment.hideProgress();
		rightFragment.hideProgress();
	}

	protected final void turnPageForwardWithLocale() {
		if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
			textBook.showPrevious();
		} else {
			textBook.showNext();
		}

	}

	protected final void turnPageBackWithLocale() {
		if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
			textBook.showNext();
		} else {
			textBook.showPrevious();
		}
	}
	
	/**
	 * closing is set first so a fragment report during teardown cannot start the reader. Tasks
	 * with id "buildReference" are cancelled, interrupting any that run.
	 */
	@Override
	protected void onDestroy() {
		closing = true;
		org.androidannotations.api.BackgroundExecutor.cancelAll("buildReference", true);
		
		super.onDestroy();
	}

}
