/*
 * A SeekBar that mirrors its progress whenever the selected language is not English. Writes and
 * reads both check the current language preference, so a value written in one language and read
 * back in the same language comes out unchanged.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.evvavik.alqalam.app.AlqalamApplication;

public class ReversedSeekBar extends SeekBar {

	public static final class ProgressDirection {

		public static final int FORWARD = 1;

		public static final int REVERSED = 2;

		private static final int[] VALUES = {
			ProgressDirection.FORWARD,
			ProgressDirection.REVERSED
		};

		protected ProgressDirection() {
			
		}
		
	}

	private int direction = ProgressDirection.REVERSED;

	Drawable thumb;

	public ReversedSeekBar(Context context) {
		super(context);
	}

	public ReversedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReversedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setThumb(Drawable drawable) {
		super.setThumb(drawable);
		thumb = drawable;
	}

	public final Drawable getThumbDrawable() {
		return thumb;
	}

	/**
	 * Stores max minus progress, e.g. with max 100 a write of 30 stores 70; the 0 and max cases
	 * give the same result as that formula.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		if (!AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
			if (progress == 0)
				progress = getMax();
			else if (progress == getMax()) {
				progress = 0;
			} else
				progress = getMax() - progress;
		}
		super.setProgress(progress);
	}

	/**
	 * Reverses the stored value the same way, so the stored 70 from above reads back as 30.
	 */
	@Override
	public synchronized int getProgress() {
		int progress = super.getProgress();
		if (!AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
			progress = getMax() - super.getProgress();
		}
		return progress;
	}

}
