/*
 * Shows a book's index screen. Once the base activity has attached its fragments, an INDEX mode
 * puts a BookIndexFragment built for bookId into R.id.content. Any other mode string leaves the
 * content as the layout made it.
 */
package com.evvavik.alqalam.activities;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.activities.base.PageSource;
import com.evvavik.alqalam.fragments.BookIndexBaseFragment;
import com.evvavik.alqalam.fragments.BookIndexFragment;
import com.mellevia.textViewer.models.TBookPages;

import java.util.HashMap;

/**
 * Its pages are the ones a reader last published through getPageMap (none when no reader did), and
 * closeScreen just finishes it.
 */
public class BookIndexActivity extends BaseActivity implements
		PageSource {

	@Override
	public final HashMap<Integer, TBookPages> getPages() {
		return TextBookActivity.bookPages;
	}

	@Override
	public final void closeScreen() {
		finish();
	}

	public static enum ViewMode {
		INDEX, PDF
	};

	protected String mode;
	protected Integer bookId;


	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();
		// The test is run on the enum name, so a null mode only makes it false and never throws.
		// PDF and unknown values add no fragment.
		if (ViewMode.INDEX.name().equalsIgnoreCase(mode)) {
			BookIndexBaseFragment fragment = BookIndexFragment.builder()
					.bookId(bookId).build();
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
	}

}
