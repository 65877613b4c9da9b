/*
 * Configures a BookListFragment from its arguments and binds its views once they exist. onCreate
 * copies the bundle values into the inherited fields and registers this object with eventHelper.
 * onViewCreated then fires eventHelper, which calls onViewChanged; that method looks up the
 * toolbar and list through findViewById on rootView and then calls refreshList. The nested builder
 * writes the same argument keys that onCreate reads.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailFragment extends BookListFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Swapping eventHelper in as the current notifier makes the registration below attach to
        // it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier originalDelegate = OnViewChangedNotifier.replaceNotifier(eventHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before super.onCreate runs. An absent key leaves the inherited
        // default, so showHeader stays false unless isHeaderShown is present.
        final Bundle args = getArguments();
        if (args != null) {

            if (args.containsKey("isHeaderShown")) {
                this.showHeader = args.getBoolean("isHeaderShown");
            }

            if (args.containsKey("mBookID")) {
                // A value of any other type stored under this key would throw ClassCastException
                // here.
                this.bookId = (Integer) args.getSerializable("mBookID");
            }

            if (args.containsKey("mTYpe")) {
                this.listType = (BookListFragment.ListType) args.getSerializable("mTYpe");
            }

        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(originalDelegate);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before the view is created and after onDestroyView() clears it.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to the plain list layout when the parent class returns no view.
            rootView = inflater.inflate(R.layout.view_list_view, container, false);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the parent call so findViewById stops returning views from the destroyed
        // hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(final android.view.View view, final android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent call so the hierarchy is complete; this triggers onViewChanged
        // with this fragment as the view finder.
        eventHelper.notifyViewChanged(this);
    }

    private final OnViewChangedNotifier eventHelper = new OnViewChangedNotifier();

    public static BookDetailFragmentBuilder newBuilder() {
        return new BookDetailFragmentBuilder();
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        headerView = finder.findViewById(R.id.toolbar);
        listView = (ReadyListView) finder.findViewById(R.id.list);
        // refreshList dereferences both fields, so it must run only after the two lookups.
        refreshList();
    }

    public static final class BookDetailFragmentBuilder extends FragmentBuilder<BookDetailFragmentBuilder, BookListFragment> {

        /**
         * Declared to return BookListFragment, but it always creates a BookDetailFragment carrying
         * the collected arguments.
         */
        public final BookListFragment build() {
            final BookDetailFragment fragment = new BookDetailFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The key matches the one onCreate reads; the builder offers no setter for isHeaderShown.
         */
        public final BookDetailFragmentBuilder setBookId(final Integer bookId) {
            args.putSerializable("mBookID", bookId);
            return this;
        }

        public final BookDetailFragmentBuilder setListType(final BookListFragment.ListType listType) {
            args.putSerializable("mTYpe", listType);
            return this;
        }

    }

}
