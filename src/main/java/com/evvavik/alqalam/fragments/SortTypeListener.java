/*
 * Switches the list between the sort types when a radio button is checked.
 */
package com.evvavik.alqalam.fragments;

import android.widget.RadioGroup;

final class SortTypeListener implements RadioGroup.OnCheckedChangeListener {
    final BookSearchFragment fragment;

    SortTypeListener(final BookSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        fragment.loadItemsForSort(checkedId);
        // buildLetterBar reads items, so it must run after loadItemsForSort has refilled them.
        fragment.buildLetterBar();
        fragment.showItems(fragment.items);
        fragment.searchWidget.resetSearch();
    }
}
