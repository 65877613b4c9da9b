/*
 * Concrete book shelf fragment. onCreate copies the shelf filters from its arguments into the
 * BookShelfFragment fields before the superclass runs, and onCreateView inflates the shelf layout.
 * After onViewCreated, the notifier calls onViewChanged, which binds the shelf views and calls
 * refreshView. The Builder fills the argument bundle that onCreate reads.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.views.BottomBar;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.FrameLayout;
import nl.v.ImageView;

public final class ShelfFragment extends BookShelfFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // Installs this fragment's notifier while super.onCreate runs, so view lookups registered there
        // report to onViewChanged. The previous notifier is put back afterwards so other fragments
        // keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Inject fragment arguments
        Bundle args = getArguments();
        // Only keys present in the bundle overwrite a field; a missing key leaves the field's
        // current value. Values are copied before super.onCreate so the superclass already sees them.
        if (args != null) {
            if (args.containsKey("mSearchType")) {
                // Argument keys differ from the fields they fill: mSearchType fills matchMode,
                // mType fills title, mIsDeleteToolBar fills offlineOnly, mCatId fills categoryId,
                // mSearchStmnt fills searchText and mTransID fills translatorId.
                matchMode = args.getString("mSearchType");
            }
            if (args.containsKey("mWriterId")) {
                writerId = args.getInt("mWriterId");
            }
            if (args.containsKey("mType")) {
                title = args.getString("mType");
            }
            if (args.containsKey("mIsDeleteToolBar")) {
                offlineOnly = args.getBoolean("mIsDeleteToolBar");
            }
            if (args.containsKey("mCatId")) {
                categoryId = args.getInt("mCatId");
            }
            if (args.containsKey("mSearchStmnt")) {
                searchText = args.getString("mSearchStmnt");
            }
            if (args.containsKey("mTransID")) {
                translatorId = args.getInt("mTransID");
            }
        }
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before the root view exists and after onDestroyView() has cleared it.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Keeps the superclass view if there is one; otherwise inflates the shelf layout without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, group, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_shelf_book, group, false);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super.onDestroyView() so findViewById returns null from here on.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires after super.onViewCreated, so onViewChanged sees the finished view tree.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static ShelfFragment.Builder builder() {
        return new ShelfFragment.Builder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Views
        shelfIconRight = (ImageView) hasViews.findViewById(R.id.shelf_right_shadow_pic);
        bookList = (ReadyListView) hasViews.findViewById(R.id.bookList);
        shelfIconLeft = (ImageView) hasViews.findViewById(R.id.shelf_left_shadow_pic);
        shelfEmptyIcon = (ImageView) hasViews.findViewById(R.id.shelf_container);
        bottomBar = (BottomBar) hasViews.findViewById(R.id.bottom_bar);
        shelfFrame = (FrameLayout) hasViews.findViewById(R.id.bg_cotent);
        // Called only once all six view fields are assigned.
        refreshView();
    }

    /**
     * Each key written here must match the string onCreate(Bundle) reads back; renaming one side silently
     * drops that argument.
     */
    public static final class Builder extends FragmentBuilder<ShelfFragment.Builder, BookShelfFragment> {
        /**
         * The bundle is only attached here; its values reach the fields when onCreate runs.
         */
        public final BookShelfFragment build() {
            ShelfFragment fragment = new ShelfFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Example: builder().mCatId(5).mType("x").build() gives an instance whose onCreate sets
         * categoryId to 5 and title to "x", leaving every other field at its own value.
         */
        public final ShelfFragment.Builder mSearchType(String searchType) {
            args.putString("mSearchType", searchType);
            return this;
        }

        public final ShelfFragment.Builder mWriterId(int writerId) {
            args.putInt("mWriterId", writerId);
            return this;
        }

        public final ShelfFragment.Builder mType(String type) {
            args.putString("mType", type);
            return this;
        }

        /**
         * Stored as a boolean under mIsDeleteToolBar and read back into offlineOnly.
         */
        public final ShelfFragment.Builder mIsDeleteToolBar(boolean isDeleteToolBar) {
            args.putBoolean("mIsDeleteToolBar", isDeleteToolBar);
            return this;
        }

        public final ShelfFragment.Builder mCatId(int catId) {
            args.putInt("mCatId", catId);
            return this;
        }

        public final ShelfFragment.Builder mSearchStmnt(String searchStmnt) {
            args.putString("mSearchStmnt", searchStmnt);
            return this;
        }

        /**
         * Each setter returns the same builder for chaining, and setting a key twice keeps the
         * last value.
         */
        public final ShelfFragment.Builder mTransID(int transId) {
            args.putInt("mTransID", transId);
            return this;
        }
    }
}
