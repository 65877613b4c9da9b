package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

public final class BookDetailFragment extends BookListFragment implements org.a.a.c.a_2, org.a.a.c.b_2 {

    private View rootView;

    @Override
    public final void a(Bundle savedInstanceState) {

        // The value returned here is put back at the end, so the swap to this fragment lasts only
        // for this call.
        org.a.a.c.c originalDelegate = org.a.a.c.c.a(eventHelper);
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        final Bundle args = h();
        if (args != null) {

            // These keys must match the builder's. The builder has no setter for isHeaderShown, so
            // the header stays hidden unless the bundle carries it.
            if (args.containsKey("isHeaderShown")) {
                this.showHeader = args.getBoolean("isHeaderShown");
            }

            if (args.containsKey("mBookID")) {
                this.bookId = (Integer) args.getSerializable("mBookID");
            }

            if (args.containsKey("mTYpe")) {
                this.listType = (BookListFragment.ListType) args.getSerializable("mTYpe");
            }

        }
        super.a(savedInstanceState);
        org.a.a.c.c.a(originalDelegate);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before the view is created and after e() clears it.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to the plain list layout when the superclass returns no view.
            rootView = inflater.inflate(R.layout.view_list_view, container, false);
        }
        return rootView;
    }

    @Override
    public final void e() {
        rootView = null;
        super.e();
    }

    @Override
    public final void a(final android.view.View view, final android.os.Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        eventHelper.a((org.a.a.c.a_2) this);
    }

    private final org.a.a.c.c eventHelper = new org.a.a.c.c();

    public static BookDetailFragmentBuilder newBuilder() {
        return new BookDetailFragmentBuilder();
    }

    @Override
    public final void a(org.a.a.c.a_2 finder) {
        // Both views must be looked up before refreshList, which uses them without null checks.
        headerView = finder.findViewById(R.id.toolbar);
        listView = (ReadyListView) finder.findViewById(R.id.list);
        refreshList();
    }

    public static final class BookDetailFragmentBuilder extends org.a.a.a.c<BookDetailFragmentBuilder, BookListFragment> {

        public final BookListFragment a() {
            final BookDetailFragment fragment = new BookDetailFragment();
            fragment.e(a);
            return fragment;
        }

        public final BookDetailFragmentBuilder setBookId(final Integer bookId) {
            a.putSerializable("mBookID", bookId);
            return this;
        }

        public final BookDetailFragmentBuilder setListType(final BookListFragment.ListType listType) {
            a.putSerializable("mTYpe", listType);
            return this;
        }

    }

}
