/*
 * Runs an in-book text search for the reader and shows the hits, and also sets up the labelled
 * action views beside the search. Each qualifying query typed into the SearchView goes to the text
 * book of the attached ReaderController. Each returned match becomes a SearchResult whose excerpt
 * highlight marks, and the shared results list is refilled in place for the ReadyListView. A
 * placeholder view stands in for the list while no search is shown. The favorite label follows
 * ReadingList: toggleFavorite refreshes it directly, and so does the ReadingListChanged event that
 * onAttach subscribes to and onDetach drops.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.TextBookActivity;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.models.TBookPages;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import nl.v.TextView;

public class ReaderSearchFragment extends BaseFragment {

	/**
	 * Action labels; setupViews puts their icons on the left for English and on the right for
	 * every other language.
	 */
	TextView			indexView, summaryView, favoriteView, noteView,
			pauseView;
	long bookId;
	/**
	 * Set in onAttach and cleared in onDetach, so setupViews, the listeners, toggleFavorite and
	 * updateFavoriteIcon only work while the fragment is attached.
	 */
	ReaderController activity;

	protected ReadyListView resultsList;
	/**
	 * The same list object is handed to resultsList in setupViews, so searches clear and refill it
	 * in place and then notify the adapter; assigning a new list to this field would leave the
	 * view showing the old one.
	 */
	List<SearchResult>	results			= new LinkedList<SearchResult>();
	protected SearchView searchView;

	View				placeholderView;

	/**
	 * Stays null when the reflective lookup in setupViews fails, so every use checks for null
	 * first.
	 */
	ImageView			clearButton		= null;

	/**
	 * Needs activity set by the onAttach(Activity) override and every view field bound first. bookId is
	 * read once here, while toggleFavorite and updateFavoriteIcon read getBookId again.
	 */
	protected final void setupViews() {
		bookId = activity.getBookId();

		resultsList.setItemLayout(R.layout.view_search_text);
		resultsList.setItems(results);
		resultsList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
		resultsList.refresh();
		showPlaceholder();
		searchView.setIconified(false);
		searchView.setIconifiedByDefault(true);

		// the close button of the search view is only reachable through reflection
		try {
			Field closeField = SearchView.class.getDeclaredField("mCloseButton");
			closeField.setAccessible(true);
			clearButton = (ImageView) closeField.get(searchView);
		} catch (Exception ex) {
		}

		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Hides the clear button on any focus change while the query is empty, once right away and
		// once more from a posted runnable, so the hide also holds after visibility changes made
		// later in the same main-thread pass.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public final void onFocusChange(final View v, final boolean hasFocus) {

				searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				if (hasFocus) {
					getResources().getBoolean(R.bool.isTablet);
				}
				if (clearButton != null && TextUtils.isEmpty(searchView.getQuery())) {
					clearButton.setVisibility(View.GONE);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public final void run() {
						if (clearButton != null
								&& TextUtils.isEmpty(searchView.getQuery())) {
							clearButton.setVisibility(View.GONE);
						}
					}
				});

			}
		});
		if (clearButton != null) {
			clearButton.setVisibility(View.GONE);
		}
		if (clearButton != null) {
			clearButton.setVisibility(View.GONE);

			final ImageView clearIcon = clearButton;
			// Clearing drops focus, empties the query without submitting it, hides the button and
			// brings the placeholder back.
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					searchView.clearFocus();
					searchView.setQuery("", false);
					clearIcon.setVisibility(View.GONE);
					showPlaceholder();

				}
			});
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public final boolean onQueryTextSubmit(final String query) {
				// Searching happens only on text change; returning false leaves submit handling to
				// the SearchView.
				return false;
			}

			@Override
			public final boolean onQueryTextChange(final String newText) {
				searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// A query runs when it has non-blank text and at least two characters counted
				// before trimming: " a" qualifies, while "a" and a single space do not. A query
				// that fails this test leaves results untouched, so earlier hits stay listed.
				if (!TextUtils.isEmpty(newText.trim()) && newText.length() >= 2) {

					placeholderView.setVisibility(View.GONE);
					resultsList.setVisibility(View.VISIBLE);
					// searchFor maps a page number to a start/end index pair, and every such page
					// number must be a key of getmPages, since that page's content is read below
					// without a null check.
					Map<Integer, Pair<Integer, Integer>> searchResults = activity
							.getTextBook().searchFor(newText);
					HashMap<Integer, TBookPages> pages = activity
							.getTextBook().getmPages();

					results.clear();
					Iterator<Map.Entry<Integer, Pair<Integer, Integer>>> iterator = searchResults
							.entrySet().iterator();

					while (iterator.hasNext()) {
						Map.Entry<Integer, Pair<Integer, Integer>> entry = iterator
								.next();
						SearchResult searchResult = new SearchResult();
						searchResult.text = highlight(
								entry.getValue(),
								pages.get(entry.getKey()).getS_content());
						searchResult.page = entry.getKey();
						searchResult.query = newText;
						results.add(searchResult);
					}
				}
				// an empty entry stands for "no results"
				if (results.isEmpty()) {
					// The row carries page 0 and the current query; it is added only when no hit
					// was collected.
					SearchResult searchResult = new SearchResult();
					searchResult.text = "";
					searchResult.page = 0;
					searchResult.query = newText;
					results.add(searchResult);
				}
				resultsList.getAdapter().notifyDataSetChanged();
				return false;
			}
		});

		// setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom, with 0 meaning
		// no drawable; English gets its icons on the left, and any other language gets them on the
		// right.
		if ("en".equalsIgnoreCase(AlqalamApplication.prefs.getSelectedLanguage().get())) {
			summaryView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_summary, 0, 0, 0);
			indexView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_book_index, 0, 0, 0);
			noteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note,
					0, 0, 0);
			if (!ReadingList.containsBookId((int) bookId)) {
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_favorite_off, 0, 0, 0);
				favoriteView
						.setText(getResources().getString(R.string.menu_add_favorite));
			} else {
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_favorite_on, 0, 0, 0);
				favoriteView.setText(getResources().getString(R.string.remove_from_favorite));
			}

			pauseView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_pause, 0, 0, 0);
		} else {
			summaryView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_summary, 0);
			indexView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_book_index, 0);
			noteView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_note, 0);
			if (!ReadingList.containsBookId((int) bookId)) {
				favoriteView.setText(getResources().getString(R.string.menu_add_favorite));
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_favorite_off, 0);
			} else {
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_favorite_on, 0);
				favoriteView.setText(getResources().getString(R.string.remove_from_favorite));
			}

			pauseView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_pause, 0);
		}

	}

	final void showPlaceholder() {
		placeholderView.setVisibility(View.VISIBLE);
		resultsList.setVisibility(View.GONE);
	}

	/**
	 * Flips membership, updates the entry at once, then sends ReadingListChanged, which
	 * onEventMainThread answers by refreshing the same entry.
	 */
	protected final void toggleFavorite() {
		if (ReadingList.containsBookId((int) activity.getBookId())) {
			ReadingList.removeBookId((int) activity.getBookId());
		} else {
			ReadingList.addBookId((int) activity.getBookId());
		}
		updateFavoriteIcon();
		EventBus.getDefault().post(new AppEvents.ReadingListChanged());
	}

	/**
	 * The host must implement ReaderController or the cast throws ClassCastException; registering
	 * here pairs with the unregister in onDetach.
	 */
	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = (ReaderController) activity;
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		activity = null;
		EventBus.getDefault().unregister(this);
	}

	/**
	 * One list row: the page of the hit, the query that found it and the highlighted excerpt. Page
	 * 0 with empty text is the no-results row.
	 */
	public static final class SearchResult {
		int		page;
		String	query;
		CharSequence	text;

		public final int getPage() {
			return page;
		}

		public final String getQuery() {
			return query;
		}

		public final CharSequence getText() {
			return text;
		}
	}

	// marks the match and cuts long texts down to the part around it
	public static CharSequence highlight(final Pair<Integer, Integer> indices,
			final String html) {
		// Offsets are character positions in html with an exclusive end and must lie inside it, or
		// setSpan throws. Texts over 100 characters are cut to at most 100 characters on each side
		// of start: with length 500 and start 300 the excerpt spans 200 to 400, and with start 50
		// it spans 0 to 150. The cut keeps the spans, and a match reaching past start + 100 is
		// trimmed there.
		int start = indices.first;
		int end = indices.second;
		Spannable src = new SpannableString(html);
		src.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		src.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharSequence result = src;
		if (src.length() > 100) {
			result = src
					.subSequence(
							start - 100 < 0 ? 0 : start - 100,
							start + 100 > html.length() ? html.length()
									: start + 100);
		}
		return result;
	}

	/**
	 * EventBus calls this on the main thread for each ReadingListChanged posted while the fragment
	 * is registered, including the one toggleFavorite posts.
	 */
	public void onEventMainThread(final AppEvents.ReadingListChanged event) {
		updateFavoriteIcon();
	}

	/**
	 * Reads the book id and the language afresh on each call, unlike setupViews, and needs
	 * activity to be set.
	 */
	private void updateFavoriteIcon() {

		String lang=AlqalamApplication.prefs.getSelectedLanguage().get();
		if (ReadingList.containsBookId((int) activity
				.getBookId())) {
			if("en".equalsIgnoreCase(lang)) {
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_favorite_on, 0, 0, 0);

			}else{
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						0, 0,R.drawable.ic_favorite_on, 0);

			}
			favoriteView.setText(getResources().getString(R.string.remove_from_favorite));
		} else {

			favoriteView.setText(getResources().getString(R.string.menu_add_favorite));

			if("en".equalsIgnoreCase(lang)) {
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_favorite_off, 0, 0, 0);

			}else{
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_favorite_off,
						 0);

			}
}
	}
}
