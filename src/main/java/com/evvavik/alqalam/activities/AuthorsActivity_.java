package com.evvavik.alqalam.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * ContentWebActivity as started for a writer or translator: the ids are copied before its
 * onCreate reads them; the views are bound before onResume loads the page.
 */
public final class AuthorsActivity_
    extends ContentWebActivity
    implements HasViews, OnViewChangedListener
{

    public static final String WRITER_ID_EXTRA = "writerId";
    public static final String TRANSLATOR_ID_EXTRA = "translatorId";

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
        setContentView(R.layout.screen_author_page);
    }

    private void injectExtras_() {
        // Only keys present in the intent overwrite a field.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(WRITER_ID_EXTRA)) {
                writerId = extras_.getInt(WRITER_ID_EXTRA);
            }
            if (extras_.containsKey(TRANSLATOR_ID_EXTRA)) {
                translatorId = extras_.getInt(TRANSLATOR_ID_EXTRA);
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
        webView = (WebView) hasViews.findViewById(R.id.webview);
        titleView = (nl.v.TextView) hasViews.findViewById(R.id.title);
        loadingView = hasViews.findViewById(R.id.progress);
    }

    public static AuthorsActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorsActivity_.IntentBuilder_(context);
    }

    public static AuthorsActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new AuthorsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AuthorsActivity_.class);
        }

        public AuthorsActivity_.IntentBuilder_ writerId(int writerId) {
            return super.extra(WRITER_ID_EXTRA, writerId);
        }

        public AuthorsActivity_.IntentBuilder_ translatorId(int translatorId) {
            return super.extra(TRANSLATOR_ID_EXTRA, translatorId);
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
