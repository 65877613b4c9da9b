package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import nl.v.TextView;

/**
 * This subclass reads bookId, showHeader and pages from the arguments, inflates screen_book_index,
 * binds the views and shows the entries the base class collected.
 */
@SuppressWarnings("all")
public final class BookIndexFragment
        extends BookIndexBaseFragment
        implements org.a.a.c.a_2,
        org.a.a.c.b_2 {
    private View contentView;
    private final org.a.a.c.c viewFinder = new org.a.a.c.c();

    @Override
    public final void a(Bundle savedInstanceState) {
        org.a.a.c.c previousViewFinder = org.a.a.c.c.a(viewFinder);
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        Bundle bundle = h();
        if (bundle != null) {
            if (bundle.containsKey("mBookId"))
                bookId = (java.lang.Integer) bundle.getSerializable("mBookId");
            if (bundle.containsKey("mShowHeader"))
                showHeader = bundle.getBoolean("mShowHeader");
            if (bundle.containsKey("mPages"))
                pages = (java.util.HashMap<java.lang.Integer, com.mellevia.textViewer.models.TBookPages>) bundle.getSerializable("mPages");
        }
        super.a(savedInstanceState);
        org.a.a.c.c.a(previousViewFinder);
    }

    @Override
    public final View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.a(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.screen_book_index, container, false);
        }

        return contentView;
    }

    @Override
    public final void e() {
        contentView = null;
        super.e();
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewFinder.a((org.a.a.c.a_2) this);
    }

    public static BookIndexFragment.Builder builder() {
        return new BookIndexFragment.Builder();
    }

    public final static class Builder extends org.a.a.a.c<BookIndexFragment.Builder, BookIndexBaseFragment> {
        public final BookIndexBaseFragment a() {
            BookIndexFragment fragment = new BookIndexFragment();
            fragment.e(a);
            return fragment;
        }

        public final BookIndexFragment.Builder bookId(Integer bookId) {
            // Writes the key that a(Bundle) reads as "mBookId".
            a.putSerializable("mBookId", bookId);
            return this;
        }
    }

    @Override
    public final void a(org.a.a.c.a_2 hasViews) {
        backButton = (TextView) hasViews.findViewById(R.id.back);
        listView = (ReadyListView) hasViews.findViewById(R.id.list);
        headerView = hasViews.findViewById(R.id.header);
        titleView = (TextView) hasViews.findViewById(R.id.book_title);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookIndexFragment.this.goBack();
                }
            });
        }
        // showHeader defaults to true, so the header is hidden only when the arguments carry
        // false.
        if (!showHeader) {
            headerView.setVisibility(View.GONE);
        }

        titleView.setText(book.getS_name());

        listView.a(R.layout.row_book_index);
        listView.a(new LinearDividerItemDecoration(l().getDrawable(R.drawable.shape_gray_line)));
        // entries was already filled in the base a(Bundle), which runs before the views are bound.
        listView.a(entries);
        listView.c();

    }
}
