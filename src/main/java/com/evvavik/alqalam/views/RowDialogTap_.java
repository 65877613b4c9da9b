package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import org.a.a.c.b_2;
import org.a.a.c.c;

/**
 * Fills title and value from the inflated layout. Both stay null until onFinishInflate, so bind
 * must come after inflation.
 */
public final class RowDialogTap_
        extends RowDialogTap
        implements org.a.a.c.a_2, b_2
{

    private boolean injected = false;
    private final c inflateHelper = new c();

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
        // The flag limits the lookup to one run even if onFinishInflate is called again.
        if (!injected) {
            injected = true;
            inflateHelper.a((org.a.a.c.a_2) this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // previous is passed back after this view, so these three calls must keep this order.
        c previous = c.a(inflateHelper);
        c.a((b_2) this);
        c.a(previous);
    }

    @Override
    public final void a(org.a.a.c.a_2 finder) {
        title = (TextView) finder.findViewById(R.id.title);
        value = (nl.v.TextView) finder.findViewById(R.id.value);
    }
}
