/*
 * Looks up RowBookTransWriter's views and sets up its click handling once inflation ends. init_
 * makes this row's notifier the current one just long enough to register the row, then restores
 * the previous one. onFinishInflate fires it a single time, which calls onViewChanged.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBookTransWriter_ extends RowBookTransWriter implements OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookTransWriter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowBookTransWriter_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Guarded so the view lookup runs only once.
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
        infoIcon = (ImageView) hasViews.findViewById(R.id.ic);
        nameText = (TextView) hasViews.findViewById(R.id.name);
        // The row listens to its own clicks only after its views are found, because onClick reads
        // the name view.
        setOnClickListener(this);
    }

}
