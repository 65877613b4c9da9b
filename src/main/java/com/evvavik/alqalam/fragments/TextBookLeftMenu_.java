/*
 * Provides the reading-settings side menu for ReadingSettingsFragment, using the superclass's view
 * or else inflating screen_text_book_left_menu. After onViewCreated, the font choices, text size
 * labels, brightness bar and color icons are bound into inherited fields. Font and size clicks
 * call the superclass's select and resize methods, while the four color views send a fixed page
 * background color through callback. setupViews runs last, after every field is bound.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.ImageView;
import nl.v.TextView;

public final class TextBookLeftMenu_ extends ReadingSettingsFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // helper is made the current notifier only while super.onCreate runs, so this fragment's
        // registration lands on it and the earlier notifier comes back afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public final View findViewById(int id) {
        // This is null until onCreateView sets rootView and again after onDestroyView clears it,
        // and view binding relies on it being set.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // Only reached when the superclass returns no view; attachToRoot is false because the
            // fragment manager attaches the root.
            this.rootView = inflater.inflate(R.layout.screen_text_book_left_menu, container, false);
        }
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Dropped before the superclass tears down, so lookups stop resolving into the old
        // hierarchy.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment now that rootView holds the inflated tree.
        this.helper.notifyViewChanged(this);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Fields are filled by layout-id lookups, and any id missing from the inflated layout
        // leaves its field null.
        this.fontTahomaView = (TextView) hasViews.findViewById(R.id.tahoma);
        this.increaseLabel = (TextView) hasViews.findViewById(R.id.text_plus);
        this.fontGizaView = (TextView) hasViews.findViewById(R.id.jiza);
        // blackIcon, whiteIcon and grayIcon are bound to color ids. Their clicks below send colors.
        this.blackIcon = (ImageView) hasViews.findViewById(R.id.color_black);
        this.fontAraBayanView = (TextView) hasViews.findViewById(R.id.bian);
        this.whiteIcon = (ImageView) hasViews.findViewById(R.id.color_white);
        this.fontGoldenLotusView = (TextView) hasViews.findViewById(R.id.lotus);
        // brightnessBar is only bound here, and no listener is attached to it in this method.
        this.brightnessBar = (SeekBar) hasViews.findViewById(R.id.light_seek);
        this.grayIcon = (ImageView) hasViews.findViewById(R.id.color_gray);
        this.decreaseLabel = (TextView) hasViews.findViewById(R.id.text_minus);
        this.fontUthmanView = (TextView) hasViews.findViewById(R.id.naskh);
        // Every listener is guarded by a null check, so a layout without one of these ids simply
        // leaves that control inactive.
        if (this.fontGizaView != null) {
            this.fontGizaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Each font view maps to one select method of the superclass, and the handler
                    // just forwards the click.
                    TextBookLeftMenu_.this.selectGizaFont();
                }
            });
        }
        if (this.fontUthmanView != null) {
            this.fontUthmanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.selectUthmanFont();
                }
            });
        }
        // Size changes go through increaseSize and decreaseSize, and these labels only forward the
        // click.
        if (this.increaseLabel != null) {
            this.increaseLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.increaseSize();
                }
            });
        }
        // The color_gray_dark view is not kept in a field; only its click is wired.
        View v = hasViews.findViewById(R.id.color_gray_dark);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The reference is typed as ReadingSettingsFragment to reach its callback
                    // field.
                    ReadingSettingsFragment fragment = TextBookLeftMenu_.this;
                    // With no callback set, background clicks are ignored rather than failing.
                    // Each click passes a fixed ARGB color int to setPageBackground.
                    if (fragment.callback != null) {
                        fragment.callback.setPageBackground(0xffaaaaaa);
                    }
                }
            });
        }
        if (this.decreaseLabel != null) {
            this.decreaseLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.decreaseSize();
                }
            });
        }
        if (this.fontTahomaView != null) {
            this.fontTahomaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.selectTahomaFont();
                }
            });
        }
        if (this.grayIcon != null) {
            this.grayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ReadingSettingsFragment fragment = TextBookLeftMenu_.this;
                    if (fragment.callback != null) {
                        fragment.callback.setPageBackground(0xfff8f1e3);
                    }
                }
            });
        }
        if (this.fontGoldenLotusView != null) {
            this.fontGoldenLotusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.selectGoldenLotusFont();
                }
            });
        }
        if (this.blackIcon != null) {
            this.blackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ReadingSettingsFragment fragment = TextBookLeftMenu_.this;
                    if (fragment.callback != null) {
                        fragment.callback.setPageBackground(0xff000000);
                    }
                }
            });
        }
        if (this.whiteIcon != null) {
            this.whiteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ReadingSettingsFragment fragment = TextBookLeftMenu_.this;
                    if (fragment.callback != null) {
                        fragment.callback.setPageBackground(0xffffffff);
                    }
                }
            });
        }
        if (this.fontAraBayanView != null) {
            this.fontAraBayanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookLeftMenu_.this.selectAraBayanFont();
                }
            });
        }
        // Called last so that setupViews sees every field bound above.
        this.setupViews();
    }
}
