/*
 * Lists news in pages through WebReadyList, with a search box that filters titles. attachFragments
 * loads every stored article into allNews before afterFragmentsAttached runs. That method wires
 * the search listener, row layout and page listener, then configures the list with the news feed
 * address and the selected language. NewsSearchListener later swaps the list contents between
 * allNews and filteredNews.
 */
package com.evvavik.alqalam.activities;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.tables.TNews;
import com.evvavik.alqalam.views.SearchWidget;
import com.evvavik.alqalam.views.redylist.WebReadyList;

import java.util.LinkedList;
import java.util.List;

import nl.v.TextView;

public class NewsListActivity extends BaseActivity {
	protected WebReadyList newsList;

	protected TextView titleView;

	protected ProgressBar progressBar;

	protected SearchWidget searchWidget;

	/**
	 * Shared with NewsSearchListener: allNews is the full set shown when a search is emptied or
	 * cleared, and filteredNews is refilled on each query.
	 */
	List<TNews> allNews = new LinkedList<TNews>();
	List<TNews> filteredNews = new LinkedList<TNews>();

	ImageView headerImage = null;

	@Override
	protected final boolean initPages() {
		if (super.initPages()) {
			return true;
		} else {
			return true;
		}
	}

	@Override
	protected final void attachFragments() {
		super.attachFragments();
		allNews = TNews.getAllNews();
	}

	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		searchWidget.setHint(getString(R.string.search_news_hint));
		searchWidget.setListener(new NewsSearchListener(this));

		titleView.setText(getString(R.string.news));
		newsList.setItemLayout(R.layout.view_news_list_row);

		newsList.setPageListener(new WebReadyList.PageListener() {

			@Override
			public void onPageLoaded(final int page) {
				// Reads the requested page from local storage, using a page size parsed from
				// WebReadyList's string constant.
				final List<TNews> items = TNews.getByPAge(page, Integer.parseInt(WebReadyList.pageSize));
				if (items != null && !items.isEmpty()) {
					// skip items that are already shown in the list
					if (newsList.getItems() != null) {
						// Removal relies on TNews equality, so an article already in the list is
						// not added twice when pages overlap.
						for (int i = 0; i < newsList.getItems().size(); i++) {
							if (items.contains(newsList.getItems().get(i))) {
								items.remove(newsList.getItems().get(i));
							}
						}
					}
					newsList.addItems(items);
				}
			}

			@Override
			public com.octo.android.robospice.SpiceManager getSpiceManager() {
				return spiceManager;
			}
		});
		newsList.configure("http://books.example/webservice/android/androidnews.json", "&lang=" + AlqalamApplication.prefs.getSelectedLanguage().get());
	}
}
