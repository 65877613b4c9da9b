package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

/**
 * This subclass reads bookId from the arguments, inflates fragment_book_details, binds the view
 * fields and click handlers, and then fills the views.
 */
@SuppressWarnings("all")
public final class AnnotatedBookDetailsFragment
        extends BookDetailsFragment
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
            // bookId has to be set before super.a runs, because the base method looks the book up
            // by it. When the key is missing, bookId stays 0.
            if (bundle.containsKey("bookId"))
                bookId = bundle.getInt("bookId");
        }
        super.a(savedInstanceState);
        org.a.a.c.c.a(previousViewFinder);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before inflation and after e() has cleared contentView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.a(inflater, container, savedInstanceState);

        // The layout is inflated here only when super returns no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_book_details, container, false);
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

    public static AnnotatedBookDetailsFragment.Builder builder() {
        return new AnnotatedBookDetailsFragment.Builder();
    }

    public final static class Builder extends org.a.a.a.c<AnnotatedBookDetailsFragment.Builder, BookDetailsFragment> {
        public final BookDetailsFragment a() {
            AnnotatedBookDetailsFragment fragment = new AnnotatedBookDetailsFragment();
            // Arguments set through bookId() are stored under "bookId", the key that a(Bundle)
            // reads.
            fragment.e(a);
            return fragment;
        }

        public final AnnotatedBookDetailsFragment.Builder bookId(int bookId) {
            a.putInt("bookId", bookId);
            return this;
        }
    }

    @Override
    public final void a(org.a.a.c.a_2 hasViews) {
        coverView = (ImageView) hasViews.findViewById(R.id.image);
        authorView = (TextView) hasViews.findViewById(R.id.author);
        downloadButton = (TextView) hasViews.findViewById(R.id.start_download);
        favoriteButton = (TextView) hasViews.findViewById(R.id.favorite);
        indexButton = (TextView) hasViews.findViewById(R.id.index);
        nameView = (TextView) hasViews.findViewById(R.id.book_name);
        webView = (WebView) hasViews.findViewById(R.id.webview);
        View view;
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
        // This has to run after every field above is bound. populateViews uses coverView, webView
        // and the buttons without null checks.
        this.populateViews();
    }
}
