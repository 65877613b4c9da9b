package com.evvavik.alqalam.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.fragments.AnnotatedBookDetailsFragment;

import java.util.List;

public class NewsPagerActivity extends BaseActivity {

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

			adapter = new NewsPagerActivity.NewsPagerAdapter(getSupportFragmentManager(), ids);
		}

		return true;
	}

	NewsPagerActivity.NewsPagerAdapter adapter;

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		pager.setAdapter(adapter);
		pager.setCurrentItem(ids.indexOf(startId));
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
			return AnnotatedBookDetailsFragment.builder().bookId(articleIds.get(pos)).build();
		}

		@Override
		public int getCount() {
			return articleIds.size();
		}
	}
}
