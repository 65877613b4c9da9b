package com.evvavik.alqalam.views;

import android.support.v4.view.ViewPager;

/**
 * Declares nothing beyond what ViewPager.OnPageChangeListener already declares.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
