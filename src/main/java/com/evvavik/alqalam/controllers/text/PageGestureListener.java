/*
 * Turns touches on one view into page-navigation events. A touch listener feeds every event to
 * both a gesture detector and a scale detector. Horizontal flings become next or previous page
 * calls, with the direction chosen by the selected language. Single taps and the end of a pinch
 * are forwarded to the callback, which may be null.
 */
package com.evvavik.alqalam.controllers.text;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evvavik.alqalam.app.AlqalamApplication;

public final class PageGestureListener implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

	public interface PageGestureCallback {
		public void nextPage();

		public void previousPage();

		public void onScaleEnded();

		public boolean onTap();
	}

	GestureDetectorCompat gestureDetector;
	View view;
	private ScaleGestureDetector scaleDetector;

	PageGestureCallback callback;

	public PageGestureListener(Context context, View view, PageGestureCallback callback) {
		this.view = view;
		gestureDetector = new GestureDetectorCompat(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		this.callback = callback;
		// Returning false lets the view keep its own touch handling while both detectors still see
		// every event.
		this.view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (callback != null) {
			// The callback's answer becomes the result for the tap.
			return callback.onTap();
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		float diffY = e2.getY() - e1.getY();
		float diffX = e2.getX() - e1.getX();
		String s = "onFling ( diffY:" + diffY + " , diffX:" + diffX + ")+\n";

		// Only flings that are more horizontal than vertical count as page turns.
		if (Math.abs(diffX) > Math.abs(diffY)) {

			s += "Math.abs(diffX) > Math.abs(diffY)";
			// Both the distance (pixels) and the speed (pixels per second) must exceed 150. For
			// example, diffX -200 with velocityX -400 qualifies, but diffX 100 does not.
			if (Math.abs(diffX) > 150 && Math.abs(velocityX) > 150) {
				s += Math.abs(diffX) + ">150&&" + Math.abs(velocityX) + ">150";

				// The swipe direction for the next page depends on the reading direction of the language
				if (diffX >= 0) {
					s += "showNextPage";
					// When the language is "en", a rightward swipe (diffX >= 0) calls nextPage.
					// For any other language, the same swipe calls previousPage.
					if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
						if (callback != null) {
							callback.nextPage();
						}
					} else {
						if (callback != null) {
							callback.previousPage();
						}
					}

				} else {
					s += "showPreviousPage";
					if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
						if (callback != null) {
							callback.previousPage();
						}
					} else {
						if (callback != null) {
							callback.nextPage();
						}
					}
				}

			}
		}
		// Every fling is reported as handled, including those too short or too vertical to turn a
		// page.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Returning true keeps the scale gesture active. Nothing is scaled here; only the end of
		// the gesture is reported.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (callback != null) {
			callback.onScaleEnded();
		}
	}

}
