/*
 * Shows the help screens as a swipeable pager of zoomable images. afterFragmentsAttached first
 * trims the shared drawable list on tablets and only then attaches the adapter. The adapter reads
 * that same list, so the trim changes the page count. The circle indicator is bound to the pager
 * last, once the adapter is set.
 */
package com.evvavik.alqalam.activities;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.views.CirclePageIndicator;
import com.evvavik.alqalam.views.ViewPagerFixed;

import java.util.LinkedList;
import java.util.List;

import nl.v.ImageView;

public class HelpActivity extends BaseActivity {
	

	ViewPagerFixed pager;
	CirclePageIndicator pageIndicator; 
	
	/**
	 * The images are stored in reverse, from help_06 down to help_01.
	 */
	List<Integer> drawableIds= new LinkedList<Integer>(){{
		add(R.drawable.help_06);
		add(R.drawable.help_05);
		add(R.drawable.help_04);
		add(R.drawable.help_03);
		add(R.drawable.help_02);
		add(R.drawable.help_01);
	}};
	

	HelpPagerAdapter adapter = new HelpPagerAdapter(drawableIds);


	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();
		if(getResources().getBoolean(R.bool.isTablet)){
			// The list shifts after each removal. From [06,05,04,03,02,01], remove(0) drops
			// help_06 and remove(1) then drops help_04, leaving four pages.
			drawableIds.remove(0);
			drawableIds.remove(1);
		}
		pager.setAdapter(adapter);
		// This asks for position size(), one past the last item. A ViewPager clamps that to the
		// last page, so the screen opens on help_01.
		pager.setCurrentItem(drawableIds.size());
		pageIndicator.setViewPager(pager);
	}
	
	
	/**
	 * Shares the activity's list, so the tablet removals above change the page count. Each page is
	 * a new zoomable ImageView, and returning null from saveState() saves no state.
	 */
	final class HelpPagerAdapter extends PagerAdapter {
		
		List<Integer> imageIds;
		
		public HelpPagerAdapter(List<Integer> imageIds) {
			this.imageIds = imageIds;
		}

		@Override
		public int getCount() {
			return imageIds.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view= new ImageView(HelpActivity.this);
			view.setImageResource(imageIds.get(position));
			// The attacher adds pinch zoom to the view. No reference to it is kept here.
			new uk.co.senab.photoview.PhotoViewAttacher(view);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matching by identity works because instantiateItem returns the ImageView itself as
			// the page key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
}
