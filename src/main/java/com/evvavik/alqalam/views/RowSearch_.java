/*
 * Wires a RowSearch row to its layout. The constructors register this object with a private
 * notifier, and the first onFinishInflate makes the notifier call onViewChanged. That method finds
 * the title and page views by id and only then makes the row clickable.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowSearch_
        extends RowSearch
        implements OnViewChangedListener
{

    private boolean injected = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowSearch_(Context context) {
        super(context);
        initInjection();
    }

    public RowSearch_(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initInjection();
    }

    public RowSearch_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initInjection();
    }

    @Override
    public final void onFinishInflate() {
        // Guarded so the lookup and the click registration run at most once per object.
        if (!injected) {
            injected = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        // The static current notifier is swapped in only around registration and then restored,
        // tying this listener to its own notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        title = (TextView) finder.findViewById(R.id.title);
        page = (TextView) finder.findViewById(R.id.page);
        // Taps are handled only after inflation, once the views that bind writes to exist.
        this.setOnClickListener(this);
    }

}
