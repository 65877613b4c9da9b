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
 * MainActivity as the app starts it: screen_home is set after MainActivity.onCreate, then
 * onInjectionComplete adds the toolbar, the sliding menus and the shelf.
 */
public final class HomeActivity_
    extends MainActivity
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
        setContentView(R.layout.screen_home);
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
        onInjectionComplete();
    }

    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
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
