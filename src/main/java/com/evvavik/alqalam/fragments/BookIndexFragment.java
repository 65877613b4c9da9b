/*
 * Connects the book index screen to the entries that the base fragment builds. onCreate reads the
 * book id, the header flag and the page map from the arguments before the base onCreate loads the
 * book and fills entries. Once the layout exists, onViewChanged finds the back button, list,
 * header and title. It wires the back button, hides the header if asked, shows the book name and
 * hands entries to the list.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class BookIndexFragment
        extends BookIndexBaseFragment
        implements HasViews,
        OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier viewFinder = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Swapped in so that the registration below reaches this fragment's notifier; the previous
        // notifier is put back after super.onCreate.
        OnViewChangedNotifier previousViewFinder = OnViewChangedNotifier.replaceNotifier(viewFinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mBookId"))
                bookId = (java.lang.Integer) bundle.getSerializable("mBookId");
            if (bundle.containsKey("mShowHeader"))
                showHeader = bundle.getBoolean("mShowHeader");
            if (bundle.containsKey("mPages"))
                pages = (java.util.HashMap<java.lang.Integer, com.mellevia.textViewer.models.TBookPages>) bundle.getSerializable("mPages");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewFinder);
    }

    @Override
    public final View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the base class wins; the index layout is inflated only when the base
        // returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.screen_book_index, container, false);
        }

        return contentView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared first, so lookups made after teardown return null.
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewFinder.notifyViewChanged(this);
    }

    public static BookIndexFragment.Builder builder() {
        return new BookIndexFragment.Builder();
    }

    /**
     * This builder sets only the book id, so mShowHeader and mPages stay absent and showHeader
     * keeps its default.
     */
    public final static class Builder extends FragmentBuilder<BookIndexFragment.Builder, BookIndexBaseFragment> {
        public final BookIndexBaseFragment build() {
            BookIndexFragment fragment = new BookIndexFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public final BookIndexFragment.Builder bookId(Integer bookId) {
            // Writes the key that onCreate(Bundle) reads as "mBookId".
            args.putSerializable("mBookId", bookId);
            return this;
        }
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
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
        if (!showHeader) {
            // GONE also removes the header's space from the layout, unlike INVISIBLE.
            headerView.setVisibility(View.GONE);
        }

        // Reads book, which the base onCreate loaded before the views were bound.
        titleView.setText(book.getS_name());

        listView.setItemLayout(R.layout.row_book_index);
        // Draws the gray line shape between rows.
        listView.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        // entries was already filled in the base onCreate(Bundle), which runs before the views are bound.
        listView.setItems(entries);
        // Called after setItems so that the list shows the new entries.
        listView.refresh();

    }
}
