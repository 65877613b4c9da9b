/*
 * Loads a list of categories, either by filtering all categories against a search text or by
 * taking the children of one parent. It then shows them in a list, marking each row as a leaf or
 * not. The subclass sets searchText and parentId before onCreate and calls populateList once the
 * list view is bound. onResume reports a page title for the current parent to the hosting
 * activity.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.PageTextListener;
import com.evvavik.alqalam.db.tables.TCategory;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.mellevia.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryFragment extends BaseFragment {

    /**
     * A non-empty searchText takes precedence over parentId when the categories are loaded.
     */
    protected String searchText;
    protected int parentId;
    // Views
    ReadyListView categoryList;
    // Data
    PageTextListener listener;
    private List<?> categories;

    protected final void populateList() {
        // Null or empty results show a message and are replaced by one placeholder category built
        // with id -1, so the list is never empty.
        if (categories == null || categories.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.empty_msg),
                    Toast.LENGTH_LONG).show();
            List<TCategory> list = new ArrayList<>();
            list.add(new TCategory(-1));
            categories = list;
        }

        // Initialize leaf node parameter
        for (Object item : categories) {
            TCategory category = (TCategory) item;
            // Issues one child query per category; a category whose query gives null or no
            // children is marked a leaf.
            List<TCategory> children = TCategory.getCategoryByParentID(category.getPk_i_id());
            category.setLeaf(children == null || children.isEmpty());
        }

        // categoryList must already be bound, or this throws.
        categoryList.setItemLayout(R.layout.view_category_row);
        categoryList.setItems(categories);
        categoryList.refresh();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load categories
        if (!TextUtils.isEmpty(searchText)) {
            // Search for categories
            try {
                // The current language's list is loaded first and then filtered in place. If
                // compiling the pattern throws, the list stays unfiltered. A failed query gives
                // null, which populateList handles.
                categories = TCategory.getCategoryBySearch("");

                // find() keeps any category whose name matches anywhere in it; a name with no
                // match is removed in place.
                Pattern pattern = Pattern.compile(GeneralUtils.toArabicPattern(searchText));
                Iterator<?> iterator = categories.iterator();
                while (iterator.hasNext()) {
                    Object category = iterator.next();
                    String name = ((TCategory) category).getS_name();
                    Matcher matcher = pattern.matcher(name);
                    if (!matcher.find()) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                // An exception thrown partway through the loop leaves the list filtered only up to
                // that item.
                e.printStackTrace();
            }
        } else {
            // Populate child categories
            categories = TCategory.getCategoryByParentID(parentId);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The object getActivity() returns must implement PageTextListener, or this throws
        // ClassCastException.
        listener = (PageTextListener) getActivity();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing to report once the listener has been cleared in onDetach().
        if (listener == null)
            return;

        String pageText = getString(R.string.categories);
        // Only positive ids are looked up; 0 and negative ids show the root title.
        if (parentId > 0) {
            try {
                TCategory category = TCategory.getDao().queryForId(parentId);
                // If the row is missing, this dereference throws, the exception is printed and the
                // generic categories title is kept.
                pageText = category.getS_name();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Root
            pageText = getString(R.string.categories);
        }

        listener.setPageText(parentId, pageText);
    }
}
