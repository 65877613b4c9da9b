/*
 * Wires a SearchWidget to its layout. The constructors register this object with a private
 * notifier, and the first onFinishInflate makes it call onViewChanged. That method finds the five
 * views by id and hooks the optional close button to clearSearch. It then resets the box's focus
 * and selection, and only after that registers the widget as the box's focus and text listener.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchWidget_
        extends SearchWidget
        implements OnViewChangedListener
{

    private boolean injected = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchWidget_(Context context) {
        super(context);
        initInjection();
    }

    public SearchWidget_(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initInjection();
    }

    public SearchWidget_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initInjection();
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes the lookup and the listener registration happen once, so the text watcher
        // is never added twice.
        if (!injected) {
            injected = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        // The static current notifier is replaced only for this registration and then put back.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void onViewChanged(HasViews finder) {
        back_view = (RelativeLayout) finder.findViewById(R.id.back_view);
        box = (EditText) finder.findViewById(R.id.box);
        search_ic = (ImageView) finder.findViewById(R.id.search_ic);
        hint = (TextView) finder.findViewById(R.id.hint);
        close_btn = (ImageView) finder.findViewById(R.id.close_btn);
        // A layout without close_btn is allowed; isCloseShown and afterTextChanged also check for
        // its absence.
        if (close_btn != null) {
            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchWidget_.this.clearSearch();
                }
            });
        }
        box.clearFocus();
        box.setSelected(false);
        search_ic.setFocusable(true);
        // Registered last, so no focus or text callback can reach SearchWidget code before every
        // field it reads is set.
        box.setOnFocusChangeListener(this);
        box.addTextChangedListener(this);
    }

}
