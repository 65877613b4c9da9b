// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, not served by any
// registry): the members the app calls, under the library's names. A FrameLayout that takes over the
// activity's content and stacks a left and a right menu over it; a menu is shown or hidden without dragging,
// and the open / closed listeners are called.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;

    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout content;
    private final View fade;
    private final FrameLayout menuFrame;
    private final FrameLayout secondaryMenuFrame;
    private final View shadow;
    private final View secondaryShadow;
    private View menu;
    private View secondaryMenu;

    private int behindOffset;
    private int shadowWidth;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Dims the content while a menu is open; a tap on it closes the menu.
        fade = new View(context);
        fade.setBackgroundColor(Color.BLACK);
        fade.setVisibility(GONE);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(true);
            }
        });
        addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuFrame = addFrame(context, Gravity.LEFT);
        secondaryMenuFrame = addFrame(context, Gravity.RIGHT);
        shadow = addShadow(context, Gravity.LEFT);
        secondaryShadow = addShadow(context, Gravity.RIGHT);
    }

    private FrameLayout addFrame(Context context, int gravity) {
        FrameLayout frame = new FrameLayout(context);
        frame.setVisibility(GONE);
        frame.setClickable(true);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return frame;
    }

    private View addShadow(Context context, int gravity) {
        View view = new View(context);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A menu takes the width less the behind offset; its shadow lies along its inner edge.
        int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        ((LayoutParams) menuFrame.getLayoutParams()).width = menuWidth;
        ((LayoutParams) secondaryMenuFrame.getLayoutParams()).width = menuWidth;
        LayoutParams shadowParams = (LayoutParams) shadow.getLayoutParams();
        shadowParams.width = shadowWidth;
        shadowParams.leftMargin = menuWidth;
        LayoutParams secondaryShadowParams = (LayoutParams) secondaryShadow.getLayoutParams();
        secondaryShadowParams.width = shadowWidth;
        secondaryShadowParams.rightMargin = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Only LEFT_RIGHT is used: the menu on the left and the secondary menu on the right. */
    public void setMode(int mode) {
    }

    /** Nothing here is dragged, so the touch mode changes nothing. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow.setBackgroundResource(resId);
    }

    /** The part of the content left uncovered beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the content gets while a menu is open, 0 to 1. */
    public void setFadeDegree(float fadeDegree) {
        fade.setAlpha(fadeDegree);
    }

    /**
     * The activity's content (SLIDING_CONTENT, the only style used) is moved into this menu, which takes
     * its place in the content frame.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup host = (ViewGroup) activity.findViewById(android.R.id.content);
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            content.addView(child);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = inflateInto(menuFrame, layoutResId);
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = inflateInto(secondaryMenuFrame, layoutResId);
    }

    private View inflateInto(FrameLayout frame, int layoutResId) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
        return frame.getChildAt(0);
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    /** A view whose touches never move the menu; nothing here is dragged, so this changes nothing. */
    public void addIgnoredView(View view) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** (sic) The library's own spelling. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void showMenu() {
        show(menuFrame, shadow, openListener);
    }

    public void showSecondaryMenu() {
        show(secondaryMenuFrame, secondaryShadow, secondaryOpenListener);
    }

    private void show(FrameLayout frame, View frameShadow, OnOpenListener listener) {
        if (frame.getVisibility() == VISIBLE) {
            return;
        }
        hideMenus();
        frame.setVisibility(VISIBLE);
        frameShadow.setVisibility(VISIBLE);
        fade.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onOpen();
        }
    }

    /** Closes an open menu; the animation flag is accepted, nothing is animated. */
    public void showContent(boolean animate) {
        if (hideMenus() && closedListener != null) {
            closedListener.onClosed();
        }
    }

    private boolean hideMenus() {
        boolean wasOpen = menuFrame.getVisibility() == VISIBLE || secondaryMenuFrame.getVisibility() == VISIBLE;
        menuFrame.setVisibility(GONE);
        secondaryMenuFrame.setVisibility(GONE);
        shadow.setVisibility(GONE);
        secondaryShadow.setVisibility(GONE);
        fade.setVisibility(GONE);
        return wasOpen;
    }
}
