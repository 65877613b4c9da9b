package com.evvavik.alqalam.views.redylist;

import android.support.v7.widget.RecyclerView;

import com.mellevia.recycleview.GridLayoutManager;
import com.mellevia.recycleview.LinearLayoutManager;

/**
 * An {@link RecyclerView.OnScrollListener} that asks for more items when the list
 * has been scrolled close to its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The total number of items in the dataset after the last load
     */
    private int previousTotal = 0;
    /**
     * True if we are still waiting for the last load to finish
     */
    private boolean loading = true;
    /**
     * Number of items left past the first visible one that triggers loading more
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int startingPage = 0;
    private int lastPosition = 0;

    /**
     * Called when your endless scrolling has reached the end
     */
    public abstract void loadMore();

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Layout managers other than the two checked below leave this at 0.
        int firstVisibleItem = 0;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
        }

        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int visibleItemCount = lm.getChildCount();

        // A list cleared for a reload starts counting again from its new size.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
        }

        // loading starts true, so nothing loads until the first data raises the count above
        // previousTotal. A load that adds no items keeps loading true, and loadMore is not called
        // again.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: 24 items, 6 visible, first visible at 13. Then 24 - 6 = 18 <= 13 + 5, so
        // loadMore runs.
        if (!loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            loadMore();
            loading = true;
        }
    }
}
