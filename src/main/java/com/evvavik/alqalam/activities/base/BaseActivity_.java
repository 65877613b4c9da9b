package com.evvavik.alqalam.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * After any setContentView variant, annotationsHelper is passed this. The a(...) callback below
 * then runs onInjectionComplete.
 */
public final class BaseActivity_
    extends BaseActivity
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c annotationsHelper = ((new org.a.a.c.c()));

    @Override
    public void onCreate(Bundle bundle) {
        // annotationsHelper is installed only while super.onCreate runs. The previous one is
        // restored afterwards so other instances are not disturbed.
        org.a.a.c.c previousAnnotationsHelper = org.a.a.c.c.a(annotationsHelper);
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        super.onCreate(bundle);
        org.a.a.c.c.a(previousAnnotationsHelper);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationsHelper.a(((org.a.a.c.a_2) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationsHelper.a(((org.a.a.c.a_2) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationsHelper.a(((org.a.a.c.a_2) this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when org.a.a.b_2.a() is below 5, a first, non-repeated BACK press calls
        // onBackPressed. The event still goes to super either way.
        if (org.a.a.b_2.a() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.a.a.c.a_2 interestingView) {
        onInjectionComplete();
    }

    public static class IntentBuilder_
        extends org.a.a.a.a_2<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, BaseActivity_.class);
        }

    }

}
