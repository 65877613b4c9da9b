/*
 * Looks up RowCategory's count, arrow and name views and sets its click listener once inflation
 * ends. init_ makes this row's notifier the current one only while registering the row, then puts
 * the previous one back. onFinishInflate fires that notifier a single time, which calls
 * onViewChanged.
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

public final class RowCategory_ extends RowCategory implements OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowCategory_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RowCategory_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation pass from looking the views up again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    public RowCategory_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bookCountText = (TextView) hasViews.findViewById(R.id.book_num);
        arrowIcon = (ImageView) hasViews.findViewById(R.id.img);
        nameText = (TextView) hasViews.findViewById(R.id.name);
        // Clicks are wired only after the views are found, because onClick reads the name view.
        setOnClickListener(this);
    }

}
