/*
 * Dialog that searches the host's text book as the user types and lists matching pages with the
 * match highlighted. A subclass calls setupSearchView once searchView and resultList are set. That
 * method hides the SearchView's close button while the query is empty and updates the results on
 * each text change. The host activity supplies the book through SearchDialogListener while
 * attached, and a SearchResultChosen event on the EventBus closes the dialog.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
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
import android.view.Window;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AppEvents;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;
import com.mellevia.textViewer.out.TextBook;
import com.mellevia.textViewer.models.TBookPages;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SearchDialogFragment extends DialogFragment {

    protected SearchView searchView;

    protected ReadyListView resultList;

    /**
     * Refilled in place on each search and handed to resultList once, so after each change the
     * adapter is only notified.
     */
    List<ReaderSearchFragment.SearchResult> results = new LinkedList<>();
    SearchDialogListener listener;
    // Data
    ImageView clearButton = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested here, before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    protected final void setupSearchView() {
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);

        // Clear button
        try {
            // Reads the private close-button field by reflection; if the field is missing or
            // inaccessible, clearButton stays null and all clear-button handling is skipped.
            Field field = SearchView.class.getDeclaredField("mCloseButton");
            field.setAccessible(true);
            clearButton = (ImageView) field.get(searchView);
        } catch (Exception e) {
            // Ignore
        }

        // Clear focus
        searchView.clearFocus();

        // Text listeners
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (clearButton != null && TextUtils.isEmpty(searchView.getQuery()))
                    clearButton.setVisibility(View.GONE);

                // Hide again once pending UI work has run
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (clearButton != null && TextUtils.isEmpty(searchView.getQuery()))
                            clearButton.setVisibility(View.GONE);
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
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.clearFocus();
                    // false sets the empty query without submitting it.
                    searchView.setQuery("", false);
                    clearIcon.setVisibility(View.GONE);
                }
            });
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {

                    // Searches only when the trimmed text is non-empty and the untrimmed text has
                    // at least 3 characters, so "  a" passes and "ab" does not; below that,
                    // results are not cleared and earlier rows remain.
                    if (!TextUtils.isEmpty(newText.trim()) && newText.length() >= 3) {

                        Map<Integer, Pair<Integer, Integer>> result = listener.getTextBook().searchFor(newText);

                        HashMap<Integer, TBookPages> pages = listener.getTextBook().getmPages();
                        results.clear();
                        for (Map.Entry<Integer, Pair<Integer, Integer>> item :
                                result.entrySet()) {
                            ReaderSearchFragment.SearchResult searchResult = new ReaderSearchFragment.SearchResult();
                            // Each page number that searchFor returns must be a key in
                            // getmPages(), or get() returns null and this throws.
                            searchResult.text = highlightMatch(item.getValue(), pages.get(item.getKey()).getS_content());
                            searchResult.page = item.getKey();
                            searchResult.query = newText;
                            results.add(searchResult);
                        }
                    }
                    // With no rows, a single placeholder with empty text and page 0 is added, so
                    // the list always has at least one row.
                    if (results.isEmpty()) {
                        ReaderSearchFragment.SearchResult searchResult = new ReaderSearchFragment.SearchResult();
                        searchResult.text = "";
                        searchResult.page = 0;
                        searchResult.query = newText;
                        results.add(searchResult);
                    }
                    resultList.getAdapter().notifyDataSetChanged();
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }
        });

        resultList.setItemLayout(R.layout.view_search_text);
        resultList.setItems(results);
        resultList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        resultList.refresh();
    }

    /**
     * Colours and underlines the range from first to second. For text longer than 100 characters,
     * it then keeps a window from 100 characters before the match start to 100 after it, clamped
     * to the text. Example: a 500-character page with a match at 250–255 gives characters 150 to
     * 350, and a match at 30 gives 0 to 130.
     */
    public static CharSequence highlightMatch(Pair<Integer, Integer> textMatch, String text) {
        int startCut = textMatch.first;
        int endCut = textMatch.second;

        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), startCut, endCut, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), startCut, endCut, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int begin = 100;
        int end = 100;

        // Cut the text around the start of the match
        CharSequence resultText = spannable;
        if (spannable.length() > begin) {
            if (startCut - begin < 0) {
                begin = 0;
            } else {
                begin = startCut - begin;
            }
            if (startCut + end > text.length()) {
                end = text.length();
            } else {
                end = startCut + end;
            }
            resultText = spannable.subSequence(begin, end);
        }
        return resultText;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement SearchDialogListener, or this throws ClassCastException.
        listener = (SearchDialogListener) activity;
        // Registering here and unregistering in onDetach limits event delivery to the time the
        // dialog is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * A result row was tapped (RowSearch posts this after PageSelected): the reader shows the page, the dialog closes.
     */
    public void onEventMainThread(AppEvents.SearchResultChosen event) {
        dismiss();
    }

    public interface SearchDialogListener {
        TextBook getTextBook();
    }
}
