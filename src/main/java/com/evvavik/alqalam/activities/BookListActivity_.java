/*
 * Builds the book list screen from intent extras and generated view binding. IntentBuilder_ writes
 * extras under the five key constants, and injectExtras_ reads the same keys back into inherited
 * fields before SearchResultActivity.onCreate runs. The notifier swapped in during onCreate
 * registers this activity as its listener. From then on, the setContentView overrides pass through
 * annotationsHelper to onViewChanged, which binds the views and then calls onInjectionComplete.
 */
package com.evvavik.alqalam.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * SearchResultActivity as started for a writer or translator, or in delete mode: extras go to
 * their fields, the title and the delete header are bound, then onInjectionComplete shows the
 * shelf in R.id.content_list.
 */
public final class BookListActivity_
    extends SearchResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by IntentBuilder_ and injectExtras_; NAME_EXTRA fills query and HAS_INFO_EXTRA
     * fills showInfoIcon.
     */
    public static final String HAS_INFO_EXTRA = "hasInfo";
    public static final String WRITER_ID_EXTRA = "writerId";
    public static final String TRANSLATOR_ID_EXTRA = "translatorId";
    public static final String NAME_EXTRA = "name";
    public static final String DELETE_MODE_EXTRA = "deleteMode";

    /**
     * Holds the listener registered in onCreate; every setContentView override notifies it, so
     * views are bound again after each layout change.
     */
    private final OnViewChangedNotifier annotationsHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // The extras reach their fields first; annotationsHelper is installed only while
        // super.onCreate runs.
        OnViewChangedNotifier previousAnnotationsHelper = OnViewChangedNotifier.replaceNotifier(annotationsHelper);
        // Registration goes to whichever notifier is current, which is annotationsHelper after the
        // swap above.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationsHelper);
        // Called after the swap; the override below notifies annotationsHelper, which binds the
        // views through onViewChanged.
        setContentView(R.layout.screen_book_list);
    }

    private void injectExtras_() {
        // Only keys present in the intent overwrite a field.
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, every field keeps its inherited default.
        if (extras_ != null) {
            // The containsKey test is needed because getBoolean and getInt return false or 0 for a
            // missing key, which would overwrite the defaults.
            if (extras_.containsKey(HAS_INFO_EXTRA)) {
                showInfoIcon = extras_.getBoolean(HAS_INFO_EXTRA);
            }
            if (extras_.containsKey(WRITER_ID_EXTRA)) {
                writerId = extras_.getInt(WRITER_ID_EXTRA);
            }
            if (extras_.containsKey(TRANSLATOR_ID_EXTRA)) {
                translatorId = extras_.getInt(TRANSLATOR_ID_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                // A key that is present but holds a null string sets query to null.
                query = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(DELETE_MODE_EXTRA)) {
                deleteMode = extras_.getBoolean(DELETE_MODE_EXTRA);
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
        // Notifies the registered listener, so views are looked up only once this layout is in
        // place.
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
        // findViewById returns null when the layout lacks an id, so the hint gets its click
        // listener only when it is found.
        searchTitleView = (nl.v.TextView) hasViews.findViewById(R.id.title);
        searchHintView = (nl.v.TextView) hasViews.findViewById(R.id.hint);
        if (searchHintView != null) {
            searchHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached whatever deleteMode holds.
                    BookListActivity_.this.confirmDelete();
                }
            });
        }
        // Runs after both views are assigned, so it can use searchTitleView and searchHintView.
        onInjectionComplete();
    }

    /**
     * Same as intentBuilder: each call returns a new IntentBuilder_ for this activity.
     */
    public static BookListActivity_.IntentBuilder_ intent(Context context) {
        return new BookListActivity_.IntentBuilder_(context);
    }

    public static BookListActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new BookListActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, BookListActivity_.class);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads back; for example,
         * writerId(42) becomes writerId = 42 in the started activity.
         */
        public BookListActivity_.IntentBuilder_ hasInfo(boolean hasInfo) {
            return super.extra(HAS_INFO_EXTRA, hasInfo);
        }

        public BookListActivity_.IntentBuilder_ writerId(int writerId) {
            return super.extra(WRITER_ID_EXTRA, writerId);
        }

        public BookListActivity_.IntentBuilder_ translatorId(int translatorId) {
            return super.extra(TRANSLATOR_ID_EXTRA, translatorId);
        }

        /**
         * The name travels under NAME_EXTRA and lands in query, not in a field called name.
         */
        public BookListActivity_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        public BookListActivity_.IntentBuilder_ deleteMode(boolean deleteMode) {
            return super.extra(DELETE_MODE_EXTRA, deleteMode);
        }

        @Override
        public void startForResult(int requestCode) {
            // start() passes -1. From an Activity the result comes back to it; any other context
            // only starts the screen.
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // Without an Activity, no result can come back, so requestCode has no effect on
                // this path.
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
