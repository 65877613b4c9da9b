/*
 * Drives a page slider: a bubble and an indicator appear when dragging starts. Each progress
 * change moves them to follow the thumb and reports the page, and the final page is reported when
 * dragging stops, after which both are hidden again. The listener and views passed in are
 * required.
 */
package com.evvavik.alqalam.controllers.text;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evvavik.alqalam.views.ReversedSeekBar;

import nl.v.ImageView;

public final class SeekBarPositioner implements SeekBar.OnSeekBarChangeListener {

	public interface PageSeekListener {
		public void onSeekProgress(int page);

		public void onSeekStop(int page);
	}

	PageSeekListener callback;

	private SeekBarPositioner() {
	}

	public SeekBarPositioner(PageSeekListener callback, ReversedSeekBar pageSlider, ImageView prIndicator, LinearLayout llPageBubble) {

		this.callback = callback;
		this.pageSlider = pageSlider;
		this.indicator = prIndicator;
		this.bubble = llPageBubble;

		this.pageSlider.setOnSeekBarChangeListener(this);
		// The bubble and indicator start hidden and appear only while the thumb is dragged.
		hideIndicator();
	}

	ImageView indicator;
	ReversedSeekBar pageSlider;
	LinearLayout bubble;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bubble's layout params are read once, then the same object is changed and applied
		// again on each update.
		if (layoutParams == null) {
			layoutParams = (android.widget.RelativeLayout.LayoutParams) bubble.getLayoutParams();
		}

		Rect thumbBounds = pageSlider.getThumbDrawable().getBounds();
		// The indicator is placed at the left edge of the thumb.
		int marginLeft = thumbBounds.left;
		int[] location = new int[2];
		pageSlider.getLocationInWindow(location);
		// Center the page bubble above the thumb
		int centeredLeft = thumbBounds.centerX() - ((bubble.getMeasuredWidth() / 2) - location[0]);

		View parent = ((View) pageSlider.getParent().getParent());
		int parentW = parent.getRight();

		// Keep the bubble inside the parent's bounds
		int bubbleLeft = 0;
		// Clamps the bubble to the parent. For example, thumb centerX 100, bubble width 80 and
		// slider x 20 give 100 - (40 - 20) = 80. With parent right at 300, a centeredLeft of 250
		// would overflow (250 + 80 > 300), so it becomes 220.
		if (centeredLeft < 0) {
			bubbleLeft = 0;
		} else {
			if (centeredLeft + bubble.getMeasuredWidth() > parentW) {
				bubbleLeft = parentW - bubble.getMeasuredWidth();
			} else {
				bubbleLeft = centeredLeft;
			}
		}
		layoutParams.setMargins(bubbleLeft, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
		bubble.setLayoutParams(layoutParams);
		indicator.setX(marginLeft);
		// fromUser is not checked, so progress set in code also reaches the listener.
		callback.onSeekProgress(pageSlider.getProgress());

	}

	RelativeLayout.LayoutParams layoutParams;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		bubble.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The page is reported before the bubble and indicator are hidden.
		callback.onSeekStop(pageSlider.getProgress());
		hideIndicator();
	}

	public void setMaxProgress(int max) {
		pageSlider.setMax(max);
	}

	private void hideIndicator() {
		bubble.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
	}

	public void setProgress(int progress) {
		// SeekBar also reports this change through onProgressChanged, which moves the bubble and
		// notifies the listener.
		pageSlider.setProgress(progress);

	}
}
