/*
 * Supplies ReaderSearchFragment with its view, using the superclass's view if it returns one and
 * otherwise inflating screen_text_book_right_menu. Once onViewCreated fires the notifier
 * registered in onCreate, the buttons, search field and results list are bound into inherited
 * fields. Click handlers are then attached to the views that exist, and setupViews runs last.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.ReaderMenuActivity_;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.TextView;

/**
 * Binds ReaderSearchFragment's menu and result-list views from screen_text_book_right_menu. The note,
 * index, summary and pause clicks go straight to activity; the favorite click goes to
 * toggleFavorite; lists opens the lists screen over the reader's pages, find the search dialog.
 */
public final class TextBookRightMenu_ extends ReaderSearchFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The notifier swap is scoped to super.onCreate, so this fragment registers on helper
        // alone and the prior notifier is restored.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null whenever rootView is unset, that is before onCreateView or after
        // onDestroyView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // attachToRoot is false; container only supplies layout params, and the fragment
            // manager attaches the view.
            this.rootView = inflater.inflate(R.layout.screen_text_book_right_menu, container, false);
        }
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super.onDestroyView so that no lookup reaches the torn-down view tree.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must follow view creation, and this call triggers onViewChanged with the new
        // root.
        this.helper.notifyViewChanged(this);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.pauseView = (TextView) hasViews.findViewById(R.id.pause);
        // btns_group is kept as a plain View, not a TextView like the buttons around it.
        this.placeholderView = hasViews.findViewById(R.id.btns_group);
        this.summaryView = (TextView) hasViews.findViewById(R.id.summary);
        // resultsList and searchView are only bound here and get no listeners in this method.
        this.resultsList = (ReadyListView) hasViews.findViewById(R.id.list_view);
        this.noteView = (TextView) hasViews.findViewById(R.id.notes);
        this.favoriteView = (TextView) hasViews.findViewById(R.id.add_favorite);
        this.searchView = (SearchView) hasViews.findViewById(R.id.search);
        this.indexView = (TextView) hasViews.findViewById(R.id.index);
        if (this.noteView != null) {
            this.noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // activity is dereferenced without a null check, so it must be set before any
                    // of these clicks.
                    TextBookRightMenu_.this.activity.showNotes();
                }
            });
        }
        if (this.favoriteView != null) {
            this.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookRightMenu_.this.toggleFavorite();
                }
            });
        }
        if (this.indexView != null) {
            this.indexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookRightMenu_.this.activity.showIndex();
                }
            });
        }
        if (this.summaryView != null) {
            this.summaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookRightMenu_.this.activity.showSummary();
                }
            });
        }
        if (this.pauseView != null) {
            this.pauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookRightMenu_.this.activity.pauseReading();
                }
            });
        }
        // The lists and find views are not stored in fields, and each one only gets its click
        // handler.
        View listsView = hasViews.findViewById(R.id.lists);
        if (listsView != null) {
            listsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The lists screen (index, marks, notes) reads the pages the reader publishes here.
                    TextBookRightMenu_.this.activity.getPageMap();
                    // getBookId's result is cast to int for the intent builder's bookId, and the
                    // new screen starts from getActivity().
                    ReaderMenuActivity_.intent(getActivity()).bookId((int) TextBookRightMenu_.this.activity.getBookId()).start();
                }
            });
        }
        View findView = hasViews.findViewById(R.id.find);
        if (findView != null) {
            // The dialog is shown through the hosting activity's platform FragmentManager, with a
            // null tag.
            findView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The search dialog finds the reader (a SearchDialogListener) as its activity.
                    ContentSearchDialogFragment.builder().build().show(getActivity().getFragmentManager(), null);
                }
            });
        }
        // Runs only after every field and listener above is set.
        this.setupViews();
    }
}
