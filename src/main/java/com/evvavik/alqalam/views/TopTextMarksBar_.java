/*
 * Inflates view_bottom_bar into this bar on its first onFinishInflate, then fires its own notifier
 * with findViewById. init_ makes that notifier current and puts the previous one back in the same
 * expression, and this class registers no listener with it.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopTextMarksBar_ extends TopTextMarksBar {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewListenerHolder = new OnViewChangedNotifier();

    public TopTextMarksBar_(Context context) {
        super(context);
        init_();
    }

    public TopTextMarksBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps the layout from being inflated into the bar a second time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_bottom_bar, this);
            viewListenerHolder.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(viewListenerHolder));
    }
}
