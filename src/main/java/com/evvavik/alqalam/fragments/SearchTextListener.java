/*
 * Filters the fragment's items as the search text changes and shows the matching subset, or the
 * full list when the text is empty.
 */
package com.evvavik.alqalam.fragments;

import android.text.TextUtils;

import com.evvavik.alqalam.db.BaseTable;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.SearchWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SearchTextListener implements SearchWidget.SearchListener {
    final BookSearchFragment fragment;

    SearchTextListener(final BookSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQueryChanged(CharSequence query) {
        if (!TextUtils.isEmpty(query)) {
            // search
            final String needle = query.toString().toLowerCase();
            // The lowercased query is turned into a regex by GeneralUtils.toArabicPattern and
            // compiled once per change, then reused for every name.
            final Pattern pattern = Pattern.compile(GeneralUtils.toArabicPattern(needle));
            List<Object> found = new ArrayList<>();
            for (Object item : fragment.items) {
                String name = ((BaseTable) item).getDisplayName();
                // Names are lowercased before matching, like the query. find accepts a match anywhere in the name,
                // so partial matches are included.
                Matcher matcher = pattern.matcher(name.toLowerCase());
                if (matcher.find()) {
                    found.add(item);
                }
            }
            // If nothing matches, found is empty and showItems keeps the list that is currently
            // shown.
            fragment.showItems(found);
        } else {
            // Restores all loaded items, since showItems replaced the list's contents with the
            // last filter result.
            fragment.showItems(fragment.items);
        }
    }

    @Override
    public void onCleared() {

    }
}
