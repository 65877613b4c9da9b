/*
 * Wires a RowDialogTap row to its layout. The constructors register this object with a private
 * notifier, and the first onFinishInflate makes that notifier call onViewChanged, which looks up
 * the title and value views by id. Both fields stay null until then, so bind must wait for
 * inflation.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowDialogTap_
        extends RowDialogTap
        implements OnViewChangedListener
{

    private boolean injected = false;
    private final OnViewChangedNotifier inflateHelper = new OnViewChangedNotifier();

    public RowDialogTap_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup();
    }

    public RowDialogTap_(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setup();
    }

    @Override
    public final void onFinishInflate() {
        // The flag limits the view lookup to one run per object, even if onFinishInflate is called
        // again.
        if (!injected) {
            injected = true;
            inflateHelper.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The static current notifier is swapped for this row's own only around registration, then
        // restored, so the listener lands in this row's notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(inflateHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        title = (TextView) finder.findViewById(R.id.title);
        value = (nl.v.TextView) finder.findViewById(R.id.value);
    }
}
