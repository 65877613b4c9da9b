package com.mellevia.recycleview;

import android.content.Context;

/**
 * The support GridLayoutManager, made by ReadyListView for LayoutType.GRID.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
