package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.a.a.c.b_2;
import org.a.a.c.c;

/**
 * Assigns title and page after inflation. Until then bind would fail on null views.
 */
public final class RowSearch_
        extends RowSearch
        implements org.a.a.c.a_2, b_2
{

    private boolean injected = false;
    private final c onViewChangedNotifier_ = new c();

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
        // The flag limits the lookup to one run even if onFinishInflate is called again.
        if (!injected) {
            injected = true;
            onViewChangedNotifier_.a((org.a.a.c.a_2) this);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        // previous is passed back after this view, so these three calls must keep this order.
        c previous = c.a(onViewChangedNotifier_);
        c.a((b_2) this);
        c.a(previous);
    }

    @Override
    public final void a(org.a.a.c.a_2 finder) {
        title = (TextView) finder.findViewById(R.id.title);
        page = (TextView) finder.findViewById(R.id.page);
        // RowSearch never registers itself for clicks. This does, so taps do nothing until
        // inflation finishes.
        this.setOnClickListener(this);
    }

}
