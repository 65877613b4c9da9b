/*
 * Concrete reader page fragment that inflates its layout, binds the shared page views and wires up
 * text interaction. onCreate installs its own view-change notifier, and once onViewCreated
 * finishes the notifier calls onViewChanged. That method assigns the views and tells the host
 * activity the page is loaded. It then creates the selection and gesture controllers and applies
 * the title and the stored text size and font. The gesture callbacks act on the host only while
 * one is attached.
 */
package com.evvavik.alqalam.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.DualPageActivity;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.text.ClickableMovementMethod;
import com.evvavik.alqalam.controllers.text.HighlightSelectionCallback;
import com.evvavik.alqalam.controllers.text.PageGestureListener;
import com.evvavik.alqalam.views.SelectionTool;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import nl.v.RelativeLayout;
import nl.v.TextView;

public final class BookPageContentFragment extends BookPageBaseFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // This notifier is installed while super.onCreate runs and the previous one is restored
        // afterwards. This fragment injects no arguments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before inflation and after onDestroyView().
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // A view from the superclass is kept; otherwise the layout is inflated without attaching
        // it, leaving attachment to the fragment container.
        rootView = super.onCreateView(inflater, group, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_page_content, group, false);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super.onDestroyView() so later lookups return null.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after super.onViewCreated so onViewChanged sees the completed view tree.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * The builder sets no arguments, so every instance starts from its default field values.
     */
    public static BookPageContentFragment.Builder builder() {
        return new BookPageContentFragment.Builder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Views
        pageNumView = (TextView) hasViews.findViewById(R.id.page_num);
        titleView = (TextView) hasViews.findViewById(R.id.book_title);
        noteContainer = (RelativeLayout) hasViews.findViewById(R.id.note_container);
        contentView = (TextView) hasViews.findViewById(R.id.book_content);
        selectionTool = (SelectionTool) hasViews.findViewById(R.id.selection_tool);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.loading_progress);

        ((DualPageActivity) host).onFragmentLoaded();

        // Set click-able contentView controllers
        contentView.setMovementMethod(ClickableMovementMethod.getInstance());
        // showDeleteToolBar is passed by value here, so enableDeleteToolBar must be called before
        // the view is created to affect this controller.
        selectionController = new HighlightSelectionCallback(selectionTool, contentView, getActivity(), showDeleteToolBar);
        gestureController = new PageGestureListener(getActivity(), contentView, new PageGestureListener.PageGestureCallback() {
            @Override
            public boolean onTap() {
                // Each callback checks host because gestures can arrive after onDetach has cleared
                // it.
                if (host != null) {
                    host.getToolBar().toggleToolBar();
                }
                return false;
            }


            @Override
            public void nextPage() {
                // A next-page gesture calls showPrevious on the text book, and the previous-page
                // gesture below calls showNext; swapping the calls reverses the paging direction.
                if (host == null || host.getTextBook() == null)
                    return;

                host.getTextBook().showPrevious();
            }

            @Override
            public void previousPage() {
                if (host == null || host.getTextBook() == null)
                    return;

                host.getTextBook().showNext();
            }

            @Override
            public void onScaleEnded() {
                // nextInt(4) returns 0 to 3 with equal chance, so each of the four listed colours
                // is picked about a quarter of the time, and the same colour can come up twice in
                // a row.
                Random rand = new Random();
                List<Integer> list = new LinkedList<>();
                list.add(Color.BLACK);
                list.add(Color.WHITE);
                list.add(0xfff8f1e3);
                list.add(0xffaaaaaa);
                int index = rand.nextInt(list.size());
                if (host != null) {
                    host.setPageBackground(list.get(index));
                }
            }
        });

        // Init content elements
        if (host != null) {
            // Default title
            String title = host.getBook() != null ? host.getBook().getS_name() : "";
            // With no book, the title and the selection tool's reference are both the empty
            // string; with no host, neither is set.
            titleView.setText(title);
            selectionTool.setReference(title);
        }

        // Init persistence text size
        if (AlqalamApplication.prefs.getFontSizeDp().get() >= 0) {
            // A stored size of zero or more is applied, and a negative value leaves the layout's
            // size; for a stored 18, title and content both become 18sp.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, AlqalamApplication.prefs.getFontSizeDp().get());
        }

        // Apply persistence font
        if (AlqalamApplication.prefs.getFontName().get() != null) {
            // A font is applied only when a name is stored; null keeps the views' default
            // typeface.
            setFont(AlqalamApplication.prefs.getFontName().get());
        }
    }

    /**
     * build() returns the base type, and this builder has no argument setters.
     */
    public static final class Builder extends FragmentBuilder<BookPageContentFragment.Builder, BookPageBaseFragment> {
        public final BookPageBaseFragment build() {
            BookPageContentFragment fragment = new BookPageContentFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
