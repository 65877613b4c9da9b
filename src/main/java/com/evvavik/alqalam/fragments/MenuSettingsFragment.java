/*
 * Subclass of ListGridFragment that inflates screen_menu_settings, looks up its views and wires
 * their clicks, using AndroidAnnotations' HasViews and OnViewChangedNotifier. The calls come in a
 * fixed order. onCreate registers this object on its own notifier, onCreateView stores the root in
 * contentView, and onViewCreated notifies that notifier so that onViewChanged runs. onViewChanged
 * fills the inherited view fields, adds click handlers to those it found, and ends with
 * setupViews. Builder creates instances that carry the builder's arguments.
 */
package com.evvavik.alqalam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.BookListActivity_;
import com.evvavik.alqalam.activities.CategoryActivity_;
import com.evvavik.alqalam.activities.NewsActivity_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

// Inflates the menu settings layout and binds it to ListGridFragment's views and handlers.
public final class MenuSettingsFragment extends ListGridFragment implements HasViews, OnViewChangedListener {
    /**
     * Root returned by onCreateView. findViewById relies on it being null before that and after
     * onDestroyView().
     */
    private View contentView;
    /**
     * One notifier per instance, so view-change callbacks reach only the listeners registered
     * during this fragment's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // This fragment's notifier is swapped in so the registration here and any made inside
        // super.onCreate go to it. The previous notifier is restored afterwards so other fragments are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Lookups made before a view exists, or after onDestroyView(), return null rather than throwing.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is. Only when it returns null is
        // screen_menu_settings inflated, with attachToRoot false because the framework adds the
        // view to the container.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.screen_menu_settings, container, false);
        }
        return contentView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super, so any findViewById call from then on returns null.
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super and the assignment of contentView in onCreateView, because
        // onViewChanged finds its views through this fragment's findViewById.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static MenuSettingsFragment.Builder builder() {
        // Typical use: MenuSettingsFragment.builder().build(), which returns a
        // MenuSettingsFragment typed as ListGridFragment.
        return new MenuSettingsFragment.Builder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout gives null. The click wiring below skips null
        // views, but setupViews, called at the end, expects all nine views to be found.
        listCheck = (ImageView) hasViews.findViewById(R.id.list_check);
        deleteView = (TextView) hasViews.findViewById(R.id.delete);
        listView = (TextView) hasViews.findViewById(R.id.list);
        gridLayout = (RelativeLayout) hasViews.findViewById(R.id.grid_lay);
        newsView = (TextView) hasViews.findViewById(R.id.news);
        categoriesView = (TextView) hasViews.findViewById(R.id.categories);
        listLayout = (RelativeLayout) hasViews.findViewById(R.id.list_lay);
        gridView = (TextView) hasViews.findViewById(R.id.grid);
        gridCheck = (ImageView) hasViews.findViewById(R.id.grid_check);
        if (gridLayout != null) {
            gridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A grid row click makes ListGridFragment store isShelfList true, redraw the
                    // rows and post ShelfRefreshRequested.
                    MenuSettingsFragment.this.selectGridMode();
                }
            });
        }
        if (listLayout != null) {
            listLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A list row click stores false through the same path, and it needs an
                    // attached host.
                    MenuSettingsFragment.this.selectListMode();
                }
            });
        }
        if (newsView != null) {
            newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each entry starts its screen from getActivity(). The delete entry opens the book list
                    // with deleteMode set to true.
                    NewsActivity_.intentBuilder(MenuSettingsFragment.this.getActivity()).start();
                }
            });
        }
        if (deleteView != null) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BookListActivity_.intentBuilder(MenuSettingsFragment.this.getActivity()).deleteMode(true).start();
                }
            });
        }
        if (categoriesView != null) {
            categoriesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CategoryActivity_.intentBuilder(MenuSettingsFragment.this.getActivity()).start();
                }
            });
        }
        // Called last, once every field is assigned, because it reads the language and updates the
        // bound views.
        setupViews();
    }

    public static final class Builder extends FragmentBuilder<MenuSettingsFragment.Builder, ListGridFragment> {
        public final ListGridFragment build() {
            MenuSettingsFragment fragment = new MenuSettingsFragment();
            // args is the Bundle collected by FragmentBuilder; it is attached before the fragment
            // is returned.
            fragment.setArguments(args);
            return fragment;
        }
    }

}
