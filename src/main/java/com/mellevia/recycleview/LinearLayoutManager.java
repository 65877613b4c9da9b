package com.mellevia.recycleview;

import android.content.Context;

/**
 * The support LinearLayoutManager, made by ReadyListView for LayoutType.LINEAR.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
