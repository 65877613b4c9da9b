/*
 * Wires a RowNews row to its layout and then finishes its setup. The constructors register this
 * object with a private notifier, and the first onFinishInflate fires it. onViewChanged then fills
 * the summary, progress, title and icon fields by id before calling setupViews.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowNews_
        extends RowNews
        implements OnViewChangedListener
{

    private boolean injected = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowNews_(Context context) {
        super(context);
        initInjection();
    }

    public RowNews_(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initInjection();
    }

    public RowNews_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initInjection();
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps the lookup and setupViews to a single run per object.
        if (!injected) {
            injected = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        // Its own notifier is current only while registering, and the previous one is restored, so
        // this listener stays out of other views' notifiers.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        short_des = (TextView) finder.findViewById(R.id.short_des);
        progress = (ProgressBar) finder.findViewById(R.id.progress);
        title = (TextView) finder.findViewById(R.id.title);
        icon = (ImageView) finder.findViewById(R.id.icon);
        // Must stay after the lookups, because setupViews sets fonts on title and short_des and
        // would fail on null fields.
        setupViews();
    }

}
