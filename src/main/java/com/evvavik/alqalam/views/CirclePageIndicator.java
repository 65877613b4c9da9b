/*
 * Draws a row of page dots for a ViewPager and redraws them when the selected page changes.
 * setViewPager stores the pager and adds a listener that invalidates the view on each page
 * selection. onMeasure fixes the height at one circle plus its stroke and the vertical padding.
 * onDraw reads the adapter's count and the current item on every pass, so no page state is kept
 * here.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, in a centred row; the current page's circle is filled.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Four density-independent pixels; on a screen of density 2 this is 8px.
        radius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is one density-independent pixel wide.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the stroke sits outside the radius on each side, so the full stroke width is added.
        // With radius 8 and stroke 2 that gives ceil(18) = 18 plus the padding.
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        // The width is whatever the parent offers, while the height is resolved against the
        // measured content height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is set.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        float spacing = 3 * radius;
        // Centres the span between the first and last circle centres. With width 100, count 3 and
        // spacing 24: left = (100 - 48) / 2 = 26, so the centres are 26, 50 and 74.
        float left = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (i == current) {
                // The fill is drawn before the outline so the outline stays on top of it.
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
