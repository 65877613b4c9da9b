/*
 * Pages through book details, showing one AnnotatedBookDetailsFragment per book id taken from the
 * intent's "ids" extra. initPages reads that list and builds the adapter from it. If the list is
 * absent or empty, initPages finishes the activity and returns false. afterFragmentsAttached then
 * gives the adapter to pager and opens the page for startId.
 */
package com.evvavik.alqalam.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.fragments.AnnotatedBookDetailsFragment;

import java.util.List;

public class BookDetailsPagerActivity extends BaseActivity {

	protected int startId;

	List<Integer> ids;

	protected ViewPager pager;

	@Override
	protected final boolean initPages() {
		super.initPages();

		{
			ids = (List<Integer>) getIntent().getSerializableExtra("ids");
			if (ids == null || ids.isEmpty()) {
				finish();
				return false;
			}

			adapter = new BookDetailsPagerActivity.BookDetailsPagerAdapter(getSupportFragmentManager(), ids);
		}

		return true;
	}

	BookDetailsPagerActivity.BookDetailsPagerAdapter adapter;

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		pager.setAdapter(adapter);
		// Opens on the position of startId in ids: for ids [5, 9, 12] and startId 9, the pager
		// starts on page 1.
		pager.setCurrentItem(ids.indexOf(startId));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final class BookDetailsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		List<Integer> bookIds;

		public BookDetailsPagerAdapter(android.support.v4.app.FragmentManager fm, List<Integer> bookIds) {
			super(fm);
			this.bookIds = bookIds;
		}

		@Override
		public Fragment getItem(int pos) {
			return AnnotatedBookDetailsFragment.builder().bookId(bookIds.get(pos)).build();
		}

		@Override
		public int getCount() {
			return bookIds.size();
		}
	}
}
