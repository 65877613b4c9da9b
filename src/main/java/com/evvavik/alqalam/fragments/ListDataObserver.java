/*
 * Refocuses the fragment's search widget whenever its list adapter reports a full data change, as
 * after showItems calls notifyDataSetChanged.
 */
package com.evvavik.alqalam.fragments;

import android.support.v7.widget.RecyclerView;

final class ListDataObserver extends RecyclerView.AdapterDataObserver {
    final BookSearchFragment fragment;

    ListDataObserver(final BookSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        fragment.searchWidget.focusSearch();
    }
}
