package com.evvavik.alqalam.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * After any setContentView variant, annotationsHelper is passed this. The onViewChanged(...) callback below
 * then runs onInjectionComplete.
 */
public final class BaseActivity_
    extends BaseActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final org.androidannotations.api.view.OnViewChangedNotifier annotationsHelper = ((new org.androidannotations.api.view.OnViewChangedNotifier()));

    @Override
    public void onCreate(Bundle bundle) {
        // annotationsHelper is installed only while super.onCreate runs. The previous one is
        // restored afterwards so other instances are not disturbed.
        org.androidannotations.api.view.OnViewChangedNotifier previousAnnotationsHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(annotationsHelper);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(bundle);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousAnnotationsHelper);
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
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews interestingView) {
        onInjectionComplete();
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, BaseActivity_.class);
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
