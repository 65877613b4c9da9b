/*
 * Subclass of SelectionTool that wires its inflated child views to the base class's actions
 * through the AndroidAnnotations view-injection API. Each constructor registers this view with its
 * own OnViewChangedNotifier. When inflation finishes, onFinishInflate fires that notifier once,
 * and onViewChanged then looks up shareGroup and highlightGroup and attaches the click listeners.
 * Buttons either run a base-class action directly or switch between the share group and the
 * highlight palette. The base class's groups are therefore usable only after inflation completes.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.controllers.text.HighlightSelectionCallback;

import nl.v.LinearLayout;
import nl.v.RelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectionTool_
        extends SelectionTool
        implements OnViewChangedListener
{

    /**
     * Guards against a second injection if onFinishInflate runs again.
     */
    private boolean viewsInjected = false;
    /**
     * Each instance has its own notifier, so several tools never share listeners.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SelectionTool_(Context context) {
        super(context);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!viewsInjected) {
            viewsInjected = true;
            // The method reference serves as the HasViews lookup. Injection runs before
            // super.onFinishInflate, so both groups are already assigned when it executes.
            viewNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    // Registers this view for view injection, then restores the previous notifier
    private void init_() {
        // replaceNotifier returns the notifier it displaced, and registration targets whichever
        // notifier is current. Swapping in viewNotifier therefore sends the registration to it,
        // and restoring afterwards leaves the previous notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Both group lookups are cast without a null check, so the layout must contain both ids;
        // the base class's setVisibility dereferences them.
        shareGroup = (LinearLayout) hasViews.findViewById(R.id.share_group);
        highlightGroup = (RelativeLayout) hasViews.findViewById(R.id.share_highlight);
        View view_4 = hasViews.findViewById(R.id.color_green);
        // Every button is null-checked, so a layout lacking one just leaves that action unbound.
        if (view_4!= null) {
            view_4.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    highlightGreen();
                }
            }
        );
        }
        View view_7 = hasViews.findViewById(R.id.btn_email);
        if (view_7!= null) {
            view_7.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    shareByEmail();
                }
            }
        );
        }
        View view_5 = hasViews.findViewById(R.id.btn_face);
        if (view_5!= null) {
            view_5.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    shareOnFacebook();
                }
            }
        );
        }
        View view_2 = hasViews.findViewById(R.id.copy_btn);
        if (view_2!= null) {
            view_2.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    copyText();
                }
            }
        );
        }
        View view_9 = hasViews.findViewById(R.id.delete);
        if (view_9!= null) {
            view_9.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Removes highlights across the current raw selection range, then closes the
                    // action mode; textView must already be set.
                    SelectionTool tool = SelectionTool_.this;
                    HighlightSelectionCallback.deleteHighlight(tool.textView.getSelectionStart(), tool.textView.getSelectionEnd());
                    HighlightSelectionCallback.dismissActionMode();
                }
            }
        );
        }
        View view_12 = hasViews.findViewById(R.id.btn_twitter);
        if (view_12!= null) {
            view_12.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    shareOnTwitter();
                }
            }
        );
        }
        // Returns from the palette to the share buttons.
        View view_10 = hasViews.findViewById(R.id.back);
        if (view_10!= null) {
            view_10.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    showShareGroup();
                }
            }
        );
        }
        View view_1 = hasViews.findViewById(R.id.color_yellow);
        if (view_1!= null) {
            view_1.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    highlightYellow();
                }
            }
        );
        }
        View view_0 = hasViews.findViewById(R.id.color_blue);
        if (view_0!= null) {
            view_0.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    highlightBlue();
                }
            }
        );
        }
        View view_6 = hasViews.findViewById(R.id.btn_whats);
        if (view_6!= null) {
            view_6.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    shareOnWhatsApp();
                }
            }
        );
        }
        View view_11 = hasViews.findViewById(R.id.highlight_btn);
        if (view_11!= null) {
            // Switches to the color palette, the reverse of the back button; the action mode stays
            // open.
            view_11.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SelectionTool tool = SelectionTool_.this;
                    tool.shareGroup.setVisibility(View.GONE);
                    tool.highlightGroup.setVisibility(View.VISIBLE);
                }
            }
        );
        }
        View view_8 = hasViews.findViewById(R.id.color_orange);
        if (view_8!= null) {
            view_8.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    highlightOrange();
                }
            }
        );
        }
        // Opens the note dialog rather than applying a highlight directly.
        View view_3 = hasViews.findViewById(R.id.tool_pen);
        if (view_3!= null) {
            view_3.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    markWithPen();
                }
            }
        );
        }
        // Listener wiring follows the same pattern as every other color button: pink maps to
        // highlightPink.
        View tempView = hasViews.findViewById(R.id.color_pink);
        if (tempView!= null) {
            tempView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    highlightPink();
                }
            }
        );
        }
    }

}
