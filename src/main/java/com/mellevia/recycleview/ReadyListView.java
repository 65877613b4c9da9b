package com.mellevia.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * A list ready to fill: a RecyclerView inside a SwipeRefreshLayout, with a loading view, a
 * loading-more view at the bottom and an empty view shown while the list holds no items.
 * Set the row layout (its root a {@link Bindable}), the items and the layout manager, then
 * {@link #refresh()}; after changing the items in place, notify through {@link #getAdapter()}.
 */
public class ReadyListView extends FrameLayout {

    public enum LayoutType {
        GRID, LINEAR
    }

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected ReadyListAdapter adapter;
    private RecyclerView.AdapterDataObserver emptyObserver;

    private FrameLayout emptyView;
    private ProgressBar loadingView;
    private ProgressBar loadingMoreView;
    private boolean loading;

    public ReadyListView(Context context) {
        super(context);
        init(context);
    }

    public ReadyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReadyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        emptyView = new FrameLayout(context);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only a list that answers a pull itself can be pulled to refresh.
        swipeRefreshLayout.setEnabled(this instanceof SwipeRefreshLayout.OnRefreshListener);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingMoreView = new ProgressBar(context);
        loadingMoreView.setVisibility(GONE);
        addView(loadingMoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        adapter = new ReadyListAdapter();
        adapter.registerAdapterDataObserver(emptyObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
    }

    /** Attaches the adapter to the list, once. */
    public void initialize() {
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    /** Attaches the adapter if needed and shows the current items with the current row layout. */
    public void refresh() {
        initialize();
        adapter.notifyDataSetChanged();
    }

    /** The list is kept, not copied: later changes to it show after a notify. */
    public void setItems(List items) {
        adapter.setItems(items);
    }

    public List getItems() {
        return adapter.getItems();
    }

    public void addItems(List items) {
        adapter.getItems().addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void clearItems() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    /** The layout each row is inflated from; its root view is a {@link Bindable}. */
    public void setItemLayout(int layoutResId) {
        adapter.setItemLayout(layoutResId);
    }

    /** The layout shown while the list holds no items. */
    public void setEmptyLayout(int layoutResId) {
        emptyView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, emptyView, true);
        updateEmptyView();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Must be set before the list is first refreshed (the adapter refuses it once attached).
     */
    public void setHasStableIds(boolean hasStableIds) {
        // The list's own empty-view observer steps aside: the adapter refuses the change while any is registered.
        adapter.unregisterAdapterDataObserver(emptyObserver);
        adapter.setHasStableIds(hasStableIds);
        adapter.registerAdapterDataObserver(emptyObserver);
    }

    /** A grid of {@code spanCount} columns (or rows), or a plain list; spanCount is unused for LINEAR. */
    public void setLayoutManager(LayoutType type, int spanCount, int orientation, boolean reverseLayout) {
        if (type == LayoutType.GRID) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, orientation, reverseLayout));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverseLayout));
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ReadyListAdapter getAdapter() {
        return adapter;
    }

    public void showLoading() {
        loading = true;
        loadingView.setVisibility(VISIBLE);
        updateEmptyView();
    }

    public void hideLoading() {
        loading = false;
        loadingView.setVisibility(GONE);
        updateEmptyView();
    }

    public void showLoadingMore() {
        loadingMoreView.setVisibility(VISIBLE);
    }

    public void hideLoadingMore() {
        loadingMoreView.setVisibility(GONE);
    }

    /** Ends the pull-to-refresh spinner. */
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void updateEmptyView() {
        boolean empty = !loading && adapter.getItemCount() == 0 && emptyView.getChildCount() > 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
