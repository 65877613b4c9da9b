/*
 * Browses categories with a search box. R.id.frame always holds a CategoryListFragment built from
 * a parent category id and a search text. The text listener, the close icon, navigateUp and
 * CategoryOpened events all go through showFragment. An empty query lists the current category,
 * and any other query searches from category 0. configureSearchView runs once when fragments
 * attach and again after each opened category, to collapse focus and keep the close icon hidden.
 */
package com.evvavik.alqalam.activities;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.activities.base.PageTextListener;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.db.tables.TCategory;
import com.evvavik.alqalam.fragments.CategoryListFragment;

import java.lang.reflect.Field;

import nl.v.TextView;

public class SearchActivity extends BaseActivity implements PageTextListener {

	Handler handler;
	@Override
	protected final boolean initPages() {
		super.initPages();
		handler = new Handler(Looper.getMainLooper());
		return true;
	}


	@Override
	public final void setPageTitle(String query, String searchMode) {
	}


	@Override
	public final void setPageText(int categoryId, String categoryName) {
		// Storing the id here is what lets a cleared search return to this category.
		// ""+categoryName shows the text "null" when the name is null.
		this.categoryId = categoryId;
		title.setText(""+categoryName);
	}



	@Override
	public final void setLoading(boolean loading) {

	}

	protected TextView title;

	protected SearchView searchView;

	private int categoryId;

	@Override
	protected final void attachFragments() {
		super.attachFragments();
		configureSearchView();
	}



	ImageView closeIcon = null;

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();
		// The first list uses the current categoryId, which starts at 0 unless setPageText ran
		// earlier.
		showFragment(categoryId, "",false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning false leaves submit handling to SearchView itself.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Example: typing "a" lists CategoryListFragment(parent 0, "a"). Erasing back to
				// empty returns to the current category's list.
				if(TextUtils.isEmpty(query)){
					showFragment(categoryId, "", false);
				}else
					showFragment(0, query, false);
				return false;
			}

		});

	}

	private void configureSearchView(){
		searchView.setIconified(false);
		searchView.setIconifiedByDefault(true);
		// the close icon is a private field of the support SearchView
		try {
			// mCloseButton is read by reflection. If that fails, the exception is swallowed,
			// closeIcon stays null and every close-icon step below is skipped.
			Field declaredField = SearchView.class.getDeclaredField("mCloseButton");
			declaredField.setAccessible(true);
			closeIcon = (ImageView) declaredField.get(searchView);
		} catch (Exception e) {		}
		if(closeIcon !=null){
			final ImageView closeButton = closeIcon;
			closeIcon.setVisibility(View.GONE);
			// Clearing the query and focus returns the list to the current category without
			// animation.
			closeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchView.clearFocus();
					searchView.setQuery("", false);
					closeButton.setVisibility(View.GONE);
					showFragment(categoryId, "", false);
				}
			});
		}

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hide is posted to the main looper, so it runs after this focus change has
				// been handled.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(closeIcon !=null)
							closeIcon.setVisibility(View.GONE);
					}
				});


			}
		});
		if(closeIcon !=null)
			closeIcon.setVisibility(View.GONE);
		searchView.clearFocus();
	}





	protected final void navigateUp() {
		if(categoryId ==0){
			finish();
			overridePendingTransition(0, R.anim.slide_slope);
		}

		// Any exception while looking up the category falls back to parent 0, the root list.
		int parentId;
		try {
			TCategory category = TCategory.getDao().queryForId(categoryId);
			parentId = category.getI_parent();
		} catch (Exception e) {
			e.printStackTrace();
			parentId = 0;
		}
		// Going up always animates the change of list.
		showFragment(parentId, "",true);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the screen plays the slide_slope exit animation.
		overridePendingTransition(0, R.anim.slide_slope);
	}

	/**
	 * Replaces the content of R.id.frame. The slide animations are added only when animate is
	 * true.
	 */
	private void showFragment(final int categoryId, final String query ,boolean animate){
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(animate)
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		transaction.replace(R.id.frame, CategoryListFragment.builder().parentId(categoryId).searchText(query).build());
		transaction.commit();



    }



	public void onEventMainThread(AppEvents.CategoryOpened event) {
		showFragment(event.categoryId, "", true);

		// Re-running the setup clears the search focus and hides the close icon again for the new
		// category list.
		configureSearchView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is dropped once the activity is destroyed.
		handler= null;
	}

}
