/*
 * Concrete category list fragment. onCreate copies the parent id and search text from its
 * arguments before CategoryFragment loads the categories. onViewChanged then binds the list view
 * and fills it. The Builder writes the same argument keys that onCreate reads.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryListFragment extends CategoryFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // Installs this fragment's notifier during super.onCreate so registered lookups reach
        // onViewChanged, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Inject fragment arguments
        Bundle args = getArguments();
        // The arguments must be in place before super.onCreate, because CategoryFragment.onCreate chooses
        // between search and parent loading from them.
        if (args != null) {
            // A missing key leaves the field at its default, 0 for parentId and null for
            // searchText, which loads the children of parent 0.
            if (args.containsKey("parentId")) {
                parentId = args.getInt("parentId");
            }
            if (args.containsKey("bySearch")) {
                searchText = args.getString("bySearch");
            }
        }
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before inflation and after onDestroyView() clears rootView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The superclass view is kept if there is one; otherwise the layout is inflated without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, group, bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_category_list, group, false);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super.onDestroyView() so lookups during teardown return null.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Notifies only after super.onViewCreated has finished with the view.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static CategoryListFragment.Builder builder() {
        return new CategoryListFragment.Builder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // findViewById gives null if the layout lacks this id, and populateList would then throw.
        categoryList = (ReadyListView) hasViews.findViewById(R.id.list);
        // Categories were already loaded in onCreate(Bundle); this needs categoryList bound first.
        populateList();
    }

    /**
     * Example: builder().parentId(7).build() stores parentId 7, so onCreate loads the children of
     * category 7 and onResume looks up that category's name for the title.
     */
    public static final class Builder extends FragmentBuilder<CategoryListFragment.Builder, CategoryFragment> {
        public final CategoryFragment build() {
            CategoryListFragment fragment = new CategoryListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public final CategoryListFragment.Builder parentId(int parentId) {
            args.putInt("parentId", parentId);
            return this;
        }

        /**
         * Stored under "bySearch"; when it is non-empty, the parent id still comes through but is
         * only used for the title in onResume.
         */
        public final CategoryListFragment.Builder searchText(String searchText) {
            args.putString("bySearch", searchText);
            return this;
        }
    }
}
