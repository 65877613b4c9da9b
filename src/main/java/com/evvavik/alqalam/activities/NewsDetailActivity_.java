/*
 * Wraps NewsDetailActivity so that an int extra under newsId sets articleId before the parent's
 * onCreate runs, then inflates screen_news_detail. Every setContentView overload notifies
 * annotationsHelper, whose registered listener is this activity. onViewChanged then fills the view
 * fields, wires four share buttons to the parent's share methods, and ends with
 * onInjectionComplete. IntentBuilder_ builds an intent carrying newsId and starts the screen, with
 * or without a result.
 */
package com.evvavik.alqalam.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * NewsDetailActivity as started from a news row: newsId becomes articleId before initPages loads
 * the article; the views and the four share buttons are bound before onInjectionComplete fills
 * them.
 */
public final class NewsDetailActivity_
    extends NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by IntentBuilder_.newsId and injectExtras_, so the writer and the reader of the extra
     * use one key.
     */
    public static final String NEWS_ID_EXTRA = "newsId";

    /**
     * Holds the listener registered in onCreate and outlives the notifier swap there, so every
     * later setContentView call still reaches onViewChanged.
     */
    private final OnViewChangedNotifier annotationsHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // The extras reach their fields first; annotationsHelper is installed only while
        // super.onCreate runs.
        OnViewChangedNotifier previousAnnotationsHelper = OnViewChangedNotifier.replaceNotifier(annotationsHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationsHelper);
        // Runs after the previous notifier is restored and goes through the override below, whose
        // notifyViewChanged call triggers onViewChanged.
        setContentView(R.layout.screen_news_detail);
    }

    private void injectExtras_() {
        // Only keys present in the intent overwrite a field.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(NEWS_ID_EXTRA)) {
                // Bundle.getInt yields 0 when the stored value is not an int, so an extra put
                // under this key as another type sets articleId to 0.
                articleId = extras_.getInt(NEWS_ID_EXTRA);
            }
        }
    }

    @Override
    public View findViewById(int id) {
        // HasViews asks for a plain View; Activity's own lookup is generic in the platform.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call reruns onViewChanged, which rebinds every field and calls onInjectionComplete
        // again.
        annotationsHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationsHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationsHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when SdkVersionHelper.getSdkInt() is below 5, a first, non-repeated BACK press calls
        // onBackPressed. The event still goes to super either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, and the cast keeps that
        // null; a view of another type throws ClassCastException.
        webView = (WebView) hasViews.findViewById(R.id.webview);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progress);
        sectionLabel = (nl.v.TextView) hasViews.findViewById(R.id.header);
        dateView = (nl.v.TextView) hasViews.findViewById(R.id.date);
        imageView = (nl.v.ImageView) hasViews.findViewById(R.id.image);
        titleView = (nl.v.TextView) hasViews.findViewById(R.id.title);
        View email = hasViews.findViewById(R.id.btn_email);
        View whats = hasViews.findViewById(R.id.btn_whats);
        View face = hasViews.findViewById(R.id.btn_face);
        View twitter = hasViews.findViewById(R.id.btn_twitter);
        // A layout without one of the buttons skips its listener instead of throwing.
        if (email != null) {
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareArticleText();
                }
            });
        }
        if (whats != null) {
            whats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareArticleSummary();
                }
            });
        }
        if (face != null) {
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.shareArticleUrl();
                }
            });
        }
        if (twitter != null) {
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetailActivity_.this.tweetArticleUrl();
                }
            });
        }
        // Comes last, so the parent sees every view field already bound; a view missing from the
        // layout is still null here.
        onInjectionComplete();
    }

    public static NewsDetailActivity_.IntentBuilder_ intent(Context context) {
        return new NewsDetailActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, NewsDetailActivity_.class);
        }

        public NewsDetailActivity_.IntentBuilder_ newsId(int newsId) {
            // Stored as an int, matching the getInt read in injectExtras_.
            return super.extra(NEWS_ID_EXTRA, newsId);
        }

        @Override
        public void startForResult(int requestCode) {
            // start() passes -1. From an Activity the result comes back to it; any other context
            // only starts the screen.
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
