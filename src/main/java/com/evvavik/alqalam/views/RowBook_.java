/*
 * Looks up RowBook's views once inflation ends and adds its click and press handling. init_
 * registers the row with its own notifier by briefly making that notifier the current one, then
 * restoring the previous one. onFinishInflate fires it once, and onViewChanged fills every view
 * field, sets the padding and installs the listeners. The press effect relies on RowBook's alpha
 * field, which bind sets.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBook_ extends RowBook implements OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBook_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowBook_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    public RowBook_(Context context) {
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
        coverImage = (ImageView) hasViews.findViewById(R.id.book_img);
        authorText = (TextView) hasViews.findViewById(R.id.book_author);
        titleText = (TextView) hasViews.findViewById(R.id.book_title);
        newIcon = (ImageView) hasViews.findViewById(R.id.new_ic);
        categoryText = (TextView) hasViews.findViewById(R.id.book_category);
        downloadProgress = (ProgressBar) hasViews.findViewById(R.id.download_progress);
        categoryLabel = (TextView) hasViews.findViewById(R.id.cat_lbl);
        percentText = (TextView) hasViews.findViewById(R.id.download_percent);
        loadingBar = (ProgressBar) hasViews.findViewById(R.id.progress);
        selectIcon = (ImageView) hasViews.findViewById(R.id.select_ic);
        // Padding is in pixels: 20 on each side and 60 on top.
        setPadding(20, 60, 20, 0);
        setOnClickListener(this);
        // Highlights the cover while it is being pressed
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                {
                    // While pressed, a dimmed cover (alpha not 1) is shown fully opaque, and a
                    // full cover gets the overlay filter instead; for example, a book with alpha
                    // 0.5 brightens to 1 on press.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                            || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        if (alpha != 1f)
                            coverImage.setAlpha(1f);
                        else {
                            coverImage.setColorFilter(0x99FFFFFF, PorterDuff.Mode.OVERLAY);
                        }
                    } else {
                        coverImage.setAlpha(alpha);
                        coverImage.setColorFilter(Color.TRANSPARENT);
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

}
