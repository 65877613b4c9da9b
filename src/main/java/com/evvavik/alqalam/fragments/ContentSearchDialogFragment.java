/*
 * Concrete search dialog that inflates its layout and hands the result list and search view to
 * SearchDialogFragment. onCreate installs a view-change notifier, so after onViewCreated,
 * onViewChanged binds both views and calls setupSearchView.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentSearchDialogFragment extends SearchDialogFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // Installed only for the duration of super.onCreate, and the previous notifier is restored
        // afterwards; no arguments are injected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before inflation and after onDestroyView() clears rootView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The superclass view is kept if present; otherwise the layout is inflated without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, group, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialoge_search_fragment, group, false);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Notifies after super.onViewCreated so both views exist when onViewChanged runs.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static ContentSearchDialogFragment.Builder builder() {
        return new ContentSearchDialogFragment.Builder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        resultList = (ReadyListView) hasViews.findViewById(R.id.list_view);
        searchView = (SearchView) hasViews.findViewById(R.id.search);
        // Both fields must be assigned first, since setupSearchView uses searchView and resultList
        // directly.
        setupSearchView();
    }

    public static final class Builder extends FragmentBuilder<ContentSearchDialogFragment.Builder, SearchDialogFragment> {
        public final SearchDialogFragment build() {
            ContentSearchDialogFragment fragment = new ContentSearchDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
