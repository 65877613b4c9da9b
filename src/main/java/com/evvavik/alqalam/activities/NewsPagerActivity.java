package com.evvavik.alqalam.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.fragments.AnnotatedBookDetailsFragment;
import com.evvavik.alqalam.fragments.BookDetailsFragment;

import java.util.List;

public class NewsPagerActivity extends BaseActivity {

	protected int startId;

	List<Integer> ids;

	protected ViewPager pager;

	@Override
	protected final boolean initPages() {
		super.initPages();

		{
			new StringBuilder("after get:").append(System.currentTimeMillis());
			ids = (List<Integer>) getIntent().getSerializableExtra("ids");
			new StringBuilder("after get:").append(System.currentTimeMillis());
			if (ids == null || ids.isEmpty()) {
				finish();
				return false;
			}

			new StringBuilder("before setAdapter:").append(System.currentTimeMillis());
			adapter = new NewsPagerActivity.NewsPagerAdapter(getSupportFragmentManager(), ids);
			new StringBuilder("after setAdapter:").append(System.currentTimeMillis());
		}

		return true;
	}

	NewsPagerActivity.NewsPagerAdapter adapter;

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		new StringBuilder("before setpager:").append(System.currentTimeMillis());
		pager.setAdapter(adapter);
		pager.setCurrentItem(ids.indexOf(startId));
		new StringBuilder("end:").append(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final class NewsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		List<Integer> articleIds;

		public NewsPagerAdapter(android.support.v4.app.FragmentManager fm, List<Integer> articleIds) {
			super(fm);
			this.articleIds = articleIds;
		}

		@Override
		public Fragment getItem(int pos) {
			new StringBuilder("get:").append(pos);
			final BookDetailsFragment bookDetailFragment = AnnotatedBookDetailsFragment.builder().bookId(articleIds.get(pos)).build();
			new StringBuilder("end:").append(pos);
			return bookDetailFragment;
		}

		@Override
		public int getCount() {
			return articleIds.size();
		}
	}
}
