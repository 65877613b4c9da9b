/*
 * A subclass that fills the bar from the view_bottom_bar layout and attaches it through an
 * OnViewChangedNotifier. Each constructor runs init, and the layout is inflated on the first
 * onFinishInflate.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomBar_ extends BottomBar {

	private boolean injected = false;
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

	public BottomBar_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomBar_(Context context) {
		super(context);
		init();
	}

	/**
	 * The injected flag keeps the layout from being added a second time if this method runs again.
	 */
	@Override
	public final void onFinishInflate() {
		if (!this.injected) {
			this.injected = true;
			inflate(getContext(), R.layout.view_bottom_bar, this);
			this.injector.notifyViewChanged(this::findViewById);
		}
		super.onFinishInflate();
	}

	private void init() {
		OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(injector));
	}

}
