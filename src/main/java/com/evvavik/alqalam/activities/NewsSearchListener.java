/*
 * Filters the news list as the user types. Non-blank text rebuilds filteredNews from titles that
 * match the query, while blank text or the clear action restores allNews; either way the adapter
 * is told to redraw.
 */
package com.evvavik.alqalam.activities;

import android.text.TextUtils;

import com.evvavik.alqalam.db.tables.TNews;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.SearchWidget;

import java.util.regex.Pattern;

final class NewsSearchListener implements SearchWidget.SearchListener {
	final NewsListActivity activity;

	NewsSearchListener(NewsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryChanged(final CharSequence value) {

		if (!TextUtils.isEmpty(value.toString().trim())) {
			activity.filteredNews.clear();
			// The raw query goes through GeneralUtils.toArabicPattern before compiling, and find()
			// accepts a match anywhere in the title.
			Pattern p = Pattern.compile(GeneralUtils.toArabicPattern(value + ""));
			for (TNews item : activity.allNews) {
				if (p.matcher(item.getS_title()).find()) activity.filteredNews.add(item);
			}
			activity.newsList.getItems().clear();
			activity.newsList.addItems(activity.filteredNews);
		} else {
			// Text emptied from the keyboard shows the whole list again, as the close button does.
			activity.newsList.getItems().clear();
			activity.newsList.addItems(activity.allNews);
		}
		// Without this call the list view keeps drawing the old rows.
		activity.newsList.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onCleared() {
		activity.newsList.getItems().clear();
		activity.newsList.addItems(activity.allNews);
		activity.newsList.getAdapter().notifyDataSetChanged();
	}

}
