package com.evvavik.alqalam.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.views.SearchWidget;
import com.evvavik.alqalam.views.redylist.WebReadyList;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * NewsListActivity as started from the toolbar and the menu: binds the list, title, progress
 * and search widget, then onInjectionComplete loads the first page.
 */
public final class NewsActivity_
    extends NewsListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationsHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // annotationsHelper is installed only while super.onCreate runs.
        OnViewChangedNotifier previousAnnotationsHelper = OnViewChangedNotifier.replaceNotifier(annotationsHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationsHelper);
        setContentView(R.layout.screen_news);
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
        newsList = (WebReadyList) hasViews.findViewById(R.id.list);
        titleView = (nl.v.TextView) hasViews.findViewById(R.id.title);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progress);
        searchWidget = (SearchWidget) hasViews.findViewById(R.id.search_widget);
        onInjectionComplete();
    }

    public static NewsActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new NewsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, NewsActivity_.class);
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
