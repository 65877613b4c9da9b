/*
 * Base for a book reader page fragment. It holds the page's title, page-number, content, note,
 * selection and progress views, which a subclass binds after inflation, and applies colour, text
 * size and font changes to them. It keeps the attached activity as host between onAttach and
 * onDetach. It also stores the delete-toolbar flag, which the subclass passes on when it builds
 * the selection controller.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.activities.BookReaderActivity;
import com.evvavik.alqalam.controllers.text.HighlightSelectionCallback;
import com.evvavik.alqalam.controllers.text.PageGestureListener;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.views.SelectionTool;

import nl.v.RelativeLayout;
import nl.v.TextView;

public class BookPageBaseFragment extends BaseFragment {
    // Views
    TextView pageNumView;

    TextView titleView;

    RelativeLayout noteContainer;

    TextView contentView;

    SelectionTool selectionTool;

    ProgressBar progressBar;

    // Data
    public BookReaderActivity host;
    HighlightSelectionCallback selectionController;
    PageGestureListener gestureController;
    boolean showDeleteToolBar = false;

    public ViewGroup getNoteContainer() {
        return noteContainer;
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setTextColor(int textColor) {
        titleView.setTextColor(textColor);
        pageNumView.setTextColor(textColor);
        contentView.setTextColor(textColor);
    }

    /**
     * Title and content get the size in scaled pixels; the page number view keeps its size.
     */
    public void setTextSize(int unit, int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setFont(String fontName) {
        titleView.setFontFromAssets(fontName);
        contentView.setFontFromAssets(fontName);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a BookReaderActivity, or this cast throws ClassCastException.
        host = (BookReaderActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks which outlive the attachment see null and skip their work.
        host = null;
    }

    public TextView getPageNumView() {
        return pageNumView;
    }

    /**
     * Enables or disables the delete tool bar
     */
    public void enableDeleteToolBar(boolean status) {
        // Only read when the subclass builds its selection controller, so a change after that
        // point does not reach the controller.
        showDeleteToolBar = status;
    }
}
