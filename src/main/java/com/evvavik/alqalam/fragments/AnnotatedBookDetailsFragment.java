/*
 * Turns the book-details screen into a working fragment by reading its arguments, finding its
 * views and wiring their clicks. A Builder stores the book id under "bookId", and onCreate copies
 * it into the base field before the base lookup runs, with this fragment's view notifier made
 * current for that span. onCreateView keeps the root view in contentView, which is what
 * findViewById searches. onViewCreated then triggers onViewChanged, which fills the base-class
 * view fields, attaches four click handlers to the base share, download and favorite actions, and
 * calls populateViews last.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.ImageView;
import nl.v.TextView;

@SuppressWarnings("all")
public final class AnnotatedBookDetailsFragment
        extends BookDetailsFragment
        implements HasViews,
        OnViewChangedListener {
    /**
     * Root view of this fragment's own layout, so that view lookups search only inside it.
     */
    private View contentView;
    /**
     * Per-instance notifier; listeners registered while it is the current notifier are told once
     * the view tree exists.
     */
    private final OnViewChangedNotifier viewFinder = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes viewFinder the current notifier so that the registration below lands on it, and
        // keeps the previous one for restoring afterwards.
        OnViewChangedNotifier previousViewFinder = OnViewChangedNotifier.replaceNotifier(viewFinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // bookId has to be set before super.onCreate runs, because the base method looks the book up
            // by it. When the key is missing, bookId stays 0.
            if (bundle.containsKey("bookId"))
                bookId = bundle.getInt("bookId");
        }
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so later registrations by other
        // components are not routed to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousViewFinder);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before inflation and after onDestroyView() has cleared contentView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the base class wins; the default book-details layout is inflated
        // only when the base returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.fragment_book_details, container, false);
        }

        return contentView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the base teardown, so lookups made after this point get null instead of
        // views from the destroyed layout.
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the base handling, this runs onViewChanged with the new view tree.
        viewFinder.notifyViewChanged(this);
    }

    public static AnnotatedBookDetailsFragment.Builder builder() {
        return new AnnotatedBookDetailsFragment.Builder();
    }

    /**
     * build() is declared to return the base type, but the instance it returns is always this
     * subclass.
     */
    public final static class Builder extends FragmentBuilder<AnnotatedBookDetailsFragment.Builder, BookDetailsFragment> {
        public final BookDetailsFragment build() {
            AnnotatedBookDetailsFragment fragment = new AnnotatedBookDetailsFragment();
            // Arguments set through bookId() are stored under "bookId", the key that onCreate(Bundle)
            // reads.
            fragment.setArguments(args);
            return fragment;
        }

        public final AnnotatedBookDetailsFragment.Builder bookId(int bookId) {
            args.putInt("bookId", bookId);
            return this;
        }
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing from the layout, and each cast must match
        // the widget type in the layout.
        coverView = (ImageView) hasViews.findViewById(R.id.image);
        authorView = (TextView) hasViews.findViewById(R.id.author);
        downloadButton = (TextView) hasViews.findViewById(R.id.start_download);
        favoriteButton = (TextView) hasViews.findViewById(R.id.favorite);
        indexButton = (TextView) hasViews.findViewById(R.id.index);
        nameView = (TextView) hasViews.findViewById(R.id.book_name);
        webView = (WebView) hasViews.findViewById(R.id.webview);
        View view;
        // The share views have no fields of their own, so one local variable is reused for both
        // lookups.
        view = hasViews.findViewById(R.id.share_face);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedBookDetailsFragment.this.shareOnFacebook();
                }
            });
        }
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedBookDetailsFragment.this.startDownload();
                }
            });
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedBookDetailsFragment.this.toggleFavorite();
                }
            });
        }
        view = hasViews.findViewById(R.id.tweet);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnotatedBookDetailsFragment.this.shareTweet();
                }
            });
        }
        // This goes last because populateViews writes through the view fields that were bound
        // above.
        this.populateViews();
    }
}
