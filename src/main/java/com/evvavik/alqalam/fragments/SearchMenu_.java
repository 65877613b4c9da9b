/*
 * Provides the views for SearchFragment's search menu, using the superclass's view or else
 * inflating screen_menu_search. After onViewCreated it binds the search field and the exact,
 * all-words and any-words option views, wires their clicks and the do_search button to the
 * matching superclass methods, then calls setupViews. The notifier set up in onCreate drives this
 * binding once the view exists.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.TextView;

public final class SearchMenu_ extends SearchFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Registering inside the replaced notifier ties this listener to helper, and restoring
        // previousHelper leaves other components' notifiers as they were.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public final View findViewById(int id) {
        // Lookups go through rootView only, so they yield null outside the span from onCreateView
        // to onDestroyView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            this.rootView = inflater.inflate(R.layout.screen_menu_search, container, false);
        }
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Clearing rootView before super.onDestroyView makes later findViewById calls return null
        // instead of reaching a detached tree.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(this);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.searchView = (SearchView) hasViews.findViewById(R.id.search);
        this.exactView = (TextView) hasViews.findViewById(R.id.same);
        this.allWordView = (TextView) hasViews.findViewById(R.id.all_word);
        this.anyWordView = (TextView) hasViews.findViewById(R.id.any_word);
        // Each listener is set only when the id exists in the layout, so a missing view just gets
        // no click handling.
        if (this.anyWordView != null) {
            this.anyWordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SearchMenu_.this.selectAnyWord();
                }
            });
        }
        // The search button is not stored in a field; its only job is to submit the current query.
        View v = hasViews.findViewById(R.id.do_search);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SearchMenu_.this.submitCurrentQuery();
                }
            });
        }
        if (this.exactView != null) {
            this.exactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SearchMenu_.this.selectExact();
                }
            });
        }
        if (this.allWordView != null) {
            this.allWordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SearchMenu_.this.selectAllWords();
                }
            });
        }
        this.setupViews();
    }
}
