/*
 * Looks up RowBookIndex's views once inflation ends. init_ registers this row with its own
 * notifier by making that notifier the current one and then restoring the previous one.
 * onFinishInflate then fires the notifier a single time, which calls onViewChanged to find the
 * page number and title views by id.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBookIndex_ extends RowBookIndex implements OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookIndex_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowBookIndex_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the lookup to one run even if inflation finishes again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pageNumText = (TextView) hasViews.findViewById(R.id.page_num);
        titleText = (TextView) hasViews.findViewById(R.id.title);
    }

}
