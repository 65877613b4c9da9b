/*
 * Makes clickable spans in a TextView respond to touch: on press it selects the span under the
 * finger, and on release it fires that span's click. All other touches go to the arrow-key
 * movement handling it extends.
 */
package com.evvavik.alqalam.controllers.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that selects a touched ClickableSpan on press and clicks it on release.
 */
public final class ClickableMovementMethod extends ArrowKeyMovementMethod {

	private static ClickableMovementMethod	instance;

	/**
	 * Creates the shared instance on first call and returns the same object after that.
	 */
	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new ClickableMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts the touch point from view coordinates into layout coordinates by removing
			// padding and adding scroll. Without this, taps on a scrolled or padded view would
			// resolve to the wrong character.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

			// A zero-length range returns every ClickableSpan covering that offset; only the first
			// one found is used below.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				return true;
			}
		}
		// Moves other than press and release, and touches that land on no span, get the default
		// arrow-key movement handling.
		return super.onTouchEvent(widget, buffer, event);
	}

}
