/*
 * A SeekBar that keeps the most recent drawable passed to setThumb in its thumb field.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PageSeekBar extends SeekBar {

	Drawable thumb;

	@Override
	public void setThumb(Drawable drawable) {
		super.setThumb(drawable);
		thumb = drawable;
	}

	public PageSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
