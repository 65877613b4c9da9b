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

/**
 * Subclass of BookShelfFragment that copies its argument bundle into the inherited fields,
 * inflates screen_shelf_book when the superclass gives no view, and binds the shelf views through
 * the AndroidAnnotations notifier.
 */
public final class ShelfFragment extends BookShelfFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void a(Bundle bundle) {
        // Installs this fragment's notifier while super.a runs, so view lookups registered there
        // report to onViewChanged. The previous notifier is put back afterwards so other fragments
        // keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Inject fragment arguments
        Bundle args = h();
        // Only keys present in the bundle overwrite a field; a missing key leaves the field's
        // current value. Values are copied before super.a so the superclass already sees them.
        if (args != null) {
            if (args.containsKey("mSearchType")) {
                mSearchType = args.getString("mSearchType");
            }
            if (args.containsKey("mWriterId")) {
                mWriterId = args.getInt("mWriterId");
            }
            if (args.containsKey("mType")) {
                mType = args.getString("mType");
            }
            if (args.containsKey("mIsDeleteToolBar")) {
                mIsDeleteToolBar = args.getBoolean("mIsDeleteToolBar");
            }
            if (args.containsKey("mCatId")) {
                mCatId = args.getInt("mCatId");
            }
            if (args.containsKey("mSearchStmnt")) {
                mSearchStmnt = args.getString("mSearchStmnt");
            }
            if (args.containsKey("mTransID")) {
                mTransID = args.getInt("mTransID");
            }
        }
        super.a(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before the root view exists and after e() has cleared it.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = super.a(inflater, group, bundle);
        // The shelf layout is inflated only when the superclass did not supply a view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.screen_shelf_book, group, false);
        }
        return rootView;
    }

    @Override
    public final void e() {
        // Dropped first so findViewById stops handing out views from a torn-down tree.
        rootView = null;
        super.e();
    }

    @Override
    public final void a(View view, Bundle bundle) {
        super.a(view, bundle);
        // Fires after super.a, so onViewChanged sees the finished view tree.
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
        shelfIconLeft = (ImageView) hasViews.findViewById(R.id.shelf_container);
        shelfEmptyIcon = (ImageView) hasViews.findViewById(R.id.shelf_left_shadow_pic);
        bottomBar = (BottomBar) hasViews.findViewById(R.id.bottom_bar);
        shelfFrame = (FrameLayout) hasViews.findViewById(R.id.bg_cotent);
        // Runs only after every view field above is assigned.
        initViews();
    }

    /**
     * Each key written here must match the string a(Bundle) reads back; renaming one side silently
     * drops that argument.
     */
    public static final class Builder extends FragmentBuilder<ShelfFragment.Builder, BookShelfFragment> {
        public final BookShelfFragment build() {
            ShelfFragment fragment = new ShelfFragment();
            fragment.e(args);
            return fragment;
        }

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

        public final ShelfFragment.Builder mTransID(int transId) {
            args.putInt("mTransID", transId);
            return this;
        }
    }
}
