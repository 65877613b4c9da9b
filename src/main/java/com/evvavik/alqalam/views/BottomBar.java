/*
 * A horizontal radio-button tab bar that turns the checked tab into a call on a BottomBarListener.
 * setMode fills the label-to-code map, populateButtons replaces every child with one equally
 * weighted button per entry and gives it a fixed view id, and check then selects the mode's
 * default tab. onCheckedChanged maps that view id back to one listener method, so the listener
 * must be set before setMode to hear the default tab.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class BottomBar extends RadioGroup implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	/**
	 * Receives one callback per tab selection; which methods can fire depends on the mode, since
	 * each mode builds only its own tabs.
	 */
	public static interface BottomBarListener {
		public void onAllBooks();

		public void onTextBooks();

		public void onDownloadedBooks();

		public void onFavoriteBooks();

		public void onNewestBooks();

		public void onOldestBooks();

		public void onAlphaBooks();
	}

	public enum BottomBarMode {
		MAIN, ALPHA
	}

	/**
	 * Tab codes stored as map values; populateButtons turns each code into a view id, and a code
	 * it does not know leaves the button without one of those ids.
	 */
	public static int ALL_BOOKS = 1;
	public static int TEXT_BOOKS = 2;
	public static int DOWNLOADED_BOOKS = 3;
	public static int FAVORITE_BOOKS = 4;

	public static int ALPHA_BOOKS = 5;
	public static int NEWEST_BOOKS = 6;
	public static int OLDEST_BOOKS = 7;
	private String fontPath = "fonts/arialbd.ttf";
	private Typeface typeface;

	private BottomBarListener listener;
	private String currentMode = BottomBarMode.MAIN.name();
	/**
	 * Keyed by the shown label, so two labels with equal text collapse into one entry and one
	 * button; LinkedHashMap keeps put order, which is the order the buttons are added.
	 */
	Map<String, Integer> tabs = new LinkedHashMap<String, Integer>();

	public BottomBar(Context context) {
		super(context);
		init();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		typeface = Typeface.createFromAsset(getResources().getAssets(),
				fontPath);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The children's weights add up to this sum, so together they fill the bar's width.
		setWeightSum(1f);
		setOnCheckedChangeListener(this);
	}

	private void populateButtons() {
		if (null != tabs && !tabs.isEmpty()) {
			// The group keeps the checked id of removed buttons; cleared, so check() checks a new one.
			clearCheck();
			removeAllViews();
			// Splits the width evenly, e.g. MAIN mode with 4 tabs gives 0.25 each and the other
			// mode with 3 tabs gives about 0.333.
			final float weight = 1f / tabs.size();
			for (Map.Entry<String, Integer> tabEntry : tabs.entrySet()) {
				RadioButton button = (RadioButton) LayoutInflater.from(
						getContext()).inflate(R.layout.view_radiobutton, null);
				button.setGravity(Gravity.CENTER);
				button.setTypeface(typeface);
				// Codes are unboxed from Integer here, so == compares values rather than
				// references.
				if (tabEntry.getValue() == ALL_BOOKS) {
					button.setId(R.id.all_books);
				} else if (tabEntry.getValue() == TEXT_BOOKS) {
					button.setId(R.id.text_books);
				} else if (tabEntry.getValue() == DOWNLOADED_BOOKS) {
					button.setId(R.id.downloaded);
				} else if (tabEntry.getValue() == FAVORITE_BOOKS) {
					button.setId(R.id.favorite);
				} else if (tabEntry.getValue() == NEWEST_BOOKS) {
					button.setId(R.id.newest);
				} else if (tabEntry.getValue() == OLDEST_BOOKS) {
					button.setId(R.id.oldest);
				} else if (tabEntry.getValue() == ALPHA_BOOKS) {
					button.setId(R.id.alpha);
				}
				button.setText(tabEntry.getKey());
				addView(button, new RadioGroup.LayoutParams(0,
						LayoutParams.MATCH_PARENT, weight));
			}
			((RadioButton) getChildAt(getChildCount() - 1))
					.setCompoundDrawables(null, null, null, null);

		}

	}

	/**
	 * Any mode string other than MAIN in any letter case, null included, builds the newest, oldest
	 * and alphabetical tabs; MAIN builds favorites, downloaded, text and all, with all checked by
	 * default.
	 */
	public final void setMode(String mode) {
		if (BottomBarMode.MAIN.name().equalsIgnoreCase(mode)) {
			tabs.clear();
			tabs.put(getContext().getString(R.string.favorites_book),
					FAVORITE_BOOKS);
			tabs.put(getContext().getString(R.string.downloaded_books),
					DOWNLOADED_BOOKS);
			tabs.put(getContext().getString(R.string.text_book), TEXT_BOOKS);
			tabs.put(getContext().getString(R.string.all_book), ALL_BOOKS);
			populateButtons();
			check(R.id.all_books);
		} else {
			tabs.clear();
			tabs.put(getContext().getString(R.string.alpha_book), ALPHA_BOOKS);
			tabs.put(getContext().getString(R.string.old_book), OLDEST_BOOKS);
			tabs.put(getContext().getString(R.string.new_book), NEWEST_BOOKS);
			populateButtons();
			check(R.id.newest);
		}
		// check() above already told the listener of the mode's default tab, so this call makes it
		// hear that tab twice for one setMode.
		onCheckedChanged(this, getCheckedRadioButtonId());
	}

	/**
	 * Ids that match no tab, such as the -1 RadioGroup reports when a check is cleared, fall
	 * through without calling the listener.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.all_books) {
			if (listener != null) {
				listener.onAllBooks();
			}
		} else if (checkedId == R.id.text_books) {
			if (listener != null) {
				listener.onTextBooks();
			}
		} else if (checkedId == R.id.downloaded) {
			if (listener != null) {
				listener.onDownloadedBooks();
			}
		} else if (checkedId == R.id.favorite) {
			if (listener != null) {
				listener.onFavoriteBooks();
			}
		} else if (checkedId == R.id.newest) {
			if (listener != null) {
				listener.onNewestBooks();
			}
		} else if (checkedId == R.id.oldest) {
			if (listener != null) {
				listener.onOldestBooks();
			}
		} else if (checkedId == R.id.alpha) {
			if (listener != null) {
				listener.onAlphaBooks();
			}
		}
	}

	public final void setListener(BottomBarListener listener) {
		this.listener = listener;
	}

}
