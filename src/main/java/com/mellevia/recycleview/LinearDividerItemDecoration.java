/*
 * Reserves space under each list row except the last and paints a divider drawable into that
 * space. getItemOffsets and onDraw apply the same position test and both use dividerHeight, so
 * each painted strip fills exactly the gap it was given.
 */
package com.mellevia.recycleview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as a divider below every row of a vertical list but the last, across the list's
 * width inside its padding. Each row is given room for the drawable's height.
 */
public class LinearDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public LinearDividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private int dividerHeight() {
        // A drawable with no intrinsic height (-1) or a zero height still gets a 1px gap and
        // strip.
        return Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the gap. A view with no adapter position, such as one
        // being removed, gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and the translation keeps the divider under the row while
            // it animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
