package com.evvavik.alqalam.fragments;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.db.BaseTable;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.SearchWidget;
import com.mellevia.recycleview.LinearLayoutManager;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.v.LinearLayout;
import nl.v.TextView;

/**
 * Lists writers or translators with letter headers and a search filter. A touchable letter bar
 * scrolls to the first item of a letter while a floating popup shows that letter.
 */
public class BookSearchFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * The {@link RadioGroup} that holds sort types radio buttons.
     */
    protected RadioGroup sortTypeGroup;

    /**
     * The listView that contains the loaded writers or translators
     */
    ReadyListView listView;

    /**
     * Window x of the letters bar, refreshed before each draw. Used to center the popup
     * horizontally over the bar.
     */
    private int lettersLeft;

    /**
     * LinearLayout containing letters used to sort and navigate
     */
    LinearLayout lettersLayout;

    /**
     * Window manager used to add and remove the letter pop up
     */
    private WindowManager windowManager;

    /**
     * Pop up view shown while touching the letters layout
     */
    private TextView popupView;

    /**
     * Tracks the letters layout's position while the fragment is resumed.
     */
    private ViewTreeObserver.OnPreDrawListener lettersPositionListener;

    /**
     * Set of letters that found on a list of {@link BaseTable} objects
     */
    private Set<String> letterKeys;

    /**
     * Layout params of the letter pop up
     */
    WindowManager.LayoutParams popupParams;

    /**
     * List of items sorted against. These are writers or translators
     */
    List<Object> items = new ArrayList<>();

    /**
     * Header decoration of the list
     */
    private com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration headerDecoration;

    /**
     * Instance of search handler used to re-request focus
     */
    Handler handler;

    /**
     * Instance of a runnable to be posted with the {@link #handler}
     * upon re-requesting search input focus.
     */
    Runnable searchRunnable;

    /**
     * The search input used to filter the list.
     */
    SearchWidget searchWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single runnable instance is kept so removeCallbacks can cancel the pending focus
        // request.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                requestSearchFocus();
            }
        };
    }

    /**
     * Requires searchWidget, sortTypeGroup, listView and lettersLayout to be bound before it runs.
     */
    protected final void setupViews() {
        restartSearchFocus();

        setRetainInstance(true);
        searchWidget.setHint(getString(R.string.search_book_hint));
        searchWidget.setListener(new SearchTextListener(this));

        windowManager = (WindowManager) getActivity().
                getSystemService(Context.WINDOW_SERVICE);
        // add a view for the letter pop up while scrolling
        popupView = (TextView) getActivity().getLayoutInflater().
                inflate(R.layout.view_pop_text, null);
        popupView.setVisibility(View.GONE);

        // A 50 dp square popup positioned from the window's top-left corner. It is not focusable,
        // so the search input keeps focus.
        popupParams = new WindowManager.LayoutParams(
                GeneralUtils.dpToPx(getActivity(), 50.0F), GeneralUtils.dpToPx(getActivity(), 50.0F),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        popupParams.gravity = Gravity.TOP | Gravity.LEFT;
        popupParams.x = 0;
        popupParams.y = 0;
        popupView.setVisibility(View.GONE);

        // setup radio group action
        sortTypeGroup.setOnCheckedChangeListener(new SortTypeListener(this));
        // load the current group items
        loadItemsForSort(sortTypeGroup.getCheckedRadioButtonId());

        // prepare readyList
        listView.setItems(items);
        // setup reusable layouts for the current listView
        listView.setItemLayout(R.layout.view_book_author_row);
        listView.setHasStableIds(true);

        // build header decoration
        headerDecoration = new com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder()
                .setAdapter(listView.getAdapter())
                .setRecyclerView(listView.getRecyclerView())
                .setStickyHeadersAdapter(new LetterHeaderAdapter(items), false).build();
        // attach header decoration
        listView.addItemDecoration(headerDecoration);
        listView.refresh();

        // notify the search widget whenever the list data changes
        listView.getAdapter().registerAdapterDataObserver(new ListDataObserver(this));

        // Built after items are loaded so the bar matches the current sort type.
        buildLetterBar();
    }

    /**
     * Any id other than sort_authors loads translators. A null result keeps the previous items,
     * though the hint still changes.
     */
    void loadItemsForSort(int type) {
        if (type == R.id.sort_authors) {
            List<TWriter> writerList = TWriter.getAllWriters();
            if (writerList != null) {
                items.clear();
                items.addAll(writerList);
            }
            searchWidget.setHint(getString(R.string.authors_search_hint));
        } else {
            List<TTranslator> transList = TTranslator.getAllTrans();
            if (transList != null) {
                items.clear();
                items.addAll(transList);
            }
            searchWidget.setHint(getString(R.string.trans_search_hint));
        }
    }

    void showItems(List<Object> sourceItems) {
        // Null or empty results are ignored, so a search with no matches keeps the last shown
        // list.
        if (sourceItems != null && !sourceItems.isEmpty()) {
            listView.setItems(sourceItems);
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Builds letter bar that appears as a sort bar and provides
     * quick scroll option by touching the letters.
     */
    void buildLetterBar() {
        final List<Object> items = this.items;
        // LinkedHashSet drops repeated letters and keeps first-seen order: names Ali, Adam, Bakr
        // give A, B.
        this.letterKeys = new LinkedHashSet<>();

        lettersLayout.removeAllViews();

        if (items != null && !items.isEmpty()) {
            for (Object item : items) {
                // Every item must be a BaseTable with a non-empty name.
                String name = ((BaseTable) item).getDisplayName().toUpperCase();
                char initial = name.charAt(0);
                letterKeys.add("" + initial);
            }
        } else {
            letterKeys = null;
            lettersLayout.removeAllViews();
        }

        // The touch listener is attached only when at least one letter exists.
        if (letterKeys != null && !letterKeys.isEmpty()) {
            // Equal weights split the bar height evenly: 4 letters get 0.25 each.
            float weight = 1f / letterKeys.size();
            for (String key : letterKeys) {
                TextView view = new TextView(getActivity());
                view.setGravity(Gravity.CENTER);
                view.setTextColor(0xffd29404);
                view.setText(key);
                view.setTextSize(14);
                android.widget.LinearLayout.LayoutParams letterParams = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
                lettersLayout.addView(view, letterParams);
            }

            // start listening for touch events to find which letter is touched and take action based on that
            // scroll to the letters content
            lettersLayout.setOnTouchListener(this);

        }
    }


    private void scrollToLetter(String needle) {
        // scroll to letter item in list
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String name = ((BaseTable) item).getDisplayName().toString();
            char nameInitials = name.charAt(0);
            String oneChar = "" + nameInitials;
            // The comparison ignores case because bar letters are uppercased but names are not.
            // The first match wins; no match leaves the scroll position unchanged.
            if (needle.equalsIgnoreCase(oneChar)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            ((LinearLayoutManager) listView.getRecyclerView().getLayoutManager()).setAutoMeasureEnabled(true);
            // scroll to the index
            ((LinearLayoutManager) listView.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(index, 0);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A cancelled gesture hides and removes the popup and returns false.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // remove view
            if (popupView != null) {
                popupView.setVisibility(View.GONE);
                if (popupView.getParent() != null)
                    windowManager.removeView(popupView);
            }
            return false;
        }

        // All letters have equal weight, so the first child's height fits every row: y 130 with 40
        // px rows gives index 3.
        int height = ((LinearLayout) v).getChildAt(0).getMeasuredHeight();

        int pointerLocation = (int) (event.getY() / height);

        if (pointerLocation < 0)
            pointerLocation = 0;

        // Clamped to 0..childCount-1 so a finger dragged beyond the bar picks the first or last
        // letter.
        if (pointerLocation >= ((LinearLayout) v).getChildCount()) {
            pointerLocation = ((LinearLayout) v).getChildCount() - 1;
        }

        TextView letterView = (TextView) ((LinearLayout) v)
                .getChildAt(pointerLocation);

        String letter = letterView.getText().toString();


        // scroll to letter item in list
        scrollToLetter(letter);

        // Lifting the finger scrolls to the final letter, then removes the popup.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // remove view
            popupView.setVisibility(View.GONE);
            if (popupView.getParent() != null)
                windowManager.removeView(popupView);
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A failure adding the popup window is logged and the gesture continues without it.
            try {
                windowManager.addView(popupView, popupParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupView.setVisibility(View.VISIBLE);
        }

        // The popup is moved only while it is in the window.
        if (popupView.getParent() == null) {
            return true;
        }

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupView.getLayoutParams();
        // Centers the popup over the bar: left 1000, popup 150 and bar 60 give x 955.
        params.x = lettersLeft - popupView.getMeasuredWidth() / 2 + v.getMeasuredWidth() / 2;
        // Lifts the popup above the finger: rawY 800 with popup height 150 gives y 425.
        params.y = (int) ((int) event.getRawY() - (2.5 * popupView.getMeasuredHeight()));

        popupView.setText(letter);

        windowManager.updateViewLayout(popupView, params);

        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // track the left position of the letters layout
        lettersLayout.getViewTreeObserver().addOnPreDrawListener(lettersPositionListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] pos = new int[2];
                lettersLayout.getLocationInWindow(pos);
                lettersLeft = pos[0];
                // Returning true lets the frame draw.
                return true;
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Added again by onResume.
        lettersLayout.getViewTreeObserver().removeOnPreDrawListener(lettersPositionListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * focus the search edit text
     */
    public final void requestSearchFocus() {
        // Focus is requested only while isCloseShown is true. The request repeats every 700 ms
        // until handler is null.
        if (searchWidget.isCloseShown()) {
            searchWidget.focusSearch();
        }
        if (handler != null) {
            handler.postDelayed(searchRunnable, 700);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping the handler stops the repeat loop. A request already posted still runs once but
        // does not repost.
        handler = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        handler = null;
    }

    /**
     * cancel current search request
     */
    public final void cancelSearchFocus() {
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
        }
        handler = null;
    }

    /**
     * restart requesting search focus
     */
    public final void restartSearchFocus() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removes any pending request first so only one repeat loop runs.
        handler.removeCallbacks(searchRunnable);
        requestSearchFocus();
    }

    /**
     * Letters header layout manager
     */
    public final class LetterHeaderAdapter implements com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter {

        // List of items to use
        private List<Object> items;

        public LetterHeaderAdapter(List<Object> items) {
            this.items = items;
        }

        /**
         * Items sharing a first character share a header; the id is that char's value, so 'A'
         * gives 65. Unlike the letter bar, case is kept here.
         */
        @Override
        public long getHeaderId(int position) {
            // the first char of each item's name is used as its header id
            return ((BaseTable) items.get(position)).getDisplayName().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // inflate header layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_row_header, parent, false);
            return new LetterHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // bind data with viewHolder
            LetterHeaderViewHolder holder = (LetterHeaderViewHolder) viewHolder;
            // The header shows the first character of the item at position.
            holder.letterView.setText(((BaseTable) items.get(position)).getDisplayName().subSequence(0, 1));
        }

        /**
         * ViewHolder class for header Layout
         */
        public final class LetterHeaderViewHolder extends RecyclerView.ViewHolder {

            // TextView holding the header letter
            TextView letterView;

            public LetterHeaderViewHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter_name);
            }
        }
    }
}
