/*
 * Supplies the authors screen for BookSearchFragment: it inflates screen_menu_authors when the
 * superclass gives no view, then binds the search widget, sort radio group, list and letters bar
 * into the inherited fields and runs setupViews. Binding goes through the notifier installed in
 * onCreate and fired from onViewCreated, so views are looked up only after onCreateView has stored
 * rootView.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.views.SearchWidget;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.LinearLayout;

public final class AuthorsSearchFragment extends BookSearchFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate, so this fragment registers on its
        // own helper and the previous global notifier is restored afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no root exists.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.screen_menu_authors, container, false);
        }
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(this);
    }

    public static AuthorsSearchBuilder builder() {
        return new AuthorsSearchBuilder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // All four fields must be set before setupViews, which dereferences each of them.
        this.searchWidget = (SearchWidget) hasViews.findViewById(R.id.search_widget);
        this.sortTypeGroup = (RadioGroup) hasViews.findViewById(R.id.sort_type);
        this.listView = (ReadyListView) hasViews.findViewById(R.id.list);
        this.lettersLayout = (LinearLayout) hasViews.findViewById(R.id.letters);
        this.setupViews();
    }

    public static final class AuthorsSearchBuilder extends FragmentBuilder<AuthorsSearchBuilder, BookSearchFragment> {
        public final BookSearchFragment build() {
            AuthorsSearchFragment fragment_ = new AuthorsSearchFragment();
            // args is the bundle FragmentBuilder collects, and it is attached before the fragment
            // is handed out.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
