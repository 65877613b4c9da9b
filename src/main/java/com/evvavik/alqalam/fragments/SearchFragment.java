/*
 * Runs a search box. setupViews sets up the support SearchView, hides two of its internal icons
 * through reflection, and routes keyboard submits to submitQuery. Three mode rows set searchMode,
 * and refreshModeHighlight shades and ticks the active row, with the tick on the left for "en" and
 * on the right otherwise. After a query is forwarded, the box is cleared and loses focus. The
 * fragment is registered on the default EventBus while attached, and a SearchOpened event focuses
 * the box again.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.PageTextListener;
import com.evvavik.alqalam.app.AppEvents.SearchOpened;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.fragments.base.BaseFragment;

import de.greenrobot.event.EventBus;
import nl.v.TextView;

/**
 * Search box with a three-way match mode. Non-blank queries go to the host through
 * PageTextListener.setPageTitle, together with the mode's name.
 */
public class SearchFragment extends BaseFragment {

    public enum SearchMode {
        /**
         * Only name() is used outside this enum, so renaming a constant changes the string passed
         * to setPageTitle.
         */
        ANY_WORD, ALL_WORD, EXACT
    }

    //--------- Fields ---------
    SearchView searchView;

    TextView anyWordView;

    TextView exactView;

    TextView allWordView;

    protected PageTextListener callback;
    /**
     * Starts as ANY_WORD. Its name() string is what setPageTitle receives, e.g. "ALL_WORD".
     */
    private SearchMode searchMode = SearchMode.ANY_WORD;

    /**
     * Holds the reflected collapsed icon; it stays null if the lookup fails.
     */
    ImageView collapseIcon = null;

    //---------------------------

    protected final void setupViews() {
        // The retained instance keeps searchMode across activity re-creation.
        setRetainInstance(true);

        // Hide the search view's close icon; clicking it clears the query.
        ImageView tmpCloseIcon = null;
        try {
            // mCloseButton is a private SearchView field. Any failure here is swallowed and leaves
            // closeIcon null, which skips the close-icon setup below.
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            tmpCloseIcon = (ImageView) searchField.get(searchView);
        } catch (Exception e) {
        }
        // Copied to a final local so the anonymous click listener can use it.
        final ImageView closeIcon = tmpCloseIcon;

        // The view is set expanded both now and by default, so the text field is shown instead of
        // only the search icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        if (closeIcon != null) {
            closeIcon.setVisibility(View.GONE);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.clearFocus();
                    searchView.setQuery("", false);
                    closeIcon.setVisibility(View.GONE);
                }
            });
        }

        // Shrink this icon to nothing so it is not shown
        try {
            // The icon is given no drawable and a width of 1. Any exception, such as a missing
            // field or null layout params, is caught and setup goes on.
            Field searchField = SearchView.class.getDeclaredField("mCollapsedIcon");
            searchField.setAccessible(true);
            collapseIcon = (ImageView) searchField.get(searchView);
            collapseIcon.setImageDrawable(null);
            collapseIcon.getLayoutParams().width = 1;
            collapseIcon.requestLayout();
        } catch (Exception e) {
        }

        searchView.requestFocus();
        searchView.performClick();
        // Draws the starting mode, ANY_WORD unless the retained instance already holds another.
        refreshModeHighlight();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitQuery(query);
                // Returning false lets SearchView also run its default submit handling after
                // submitQuery.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; only a submit reaches submitQuery.
                return false;
            }
        });
    }

    private void refreshModeHighlight() {
        String language = AlqalamApplication.prefs.getSelectedLanguage().get();
        // All three rows are reset first, so only the current mode ends up shaded 0xFFE6E6E6 and
        // ticked.
        anyWordView.setBackgroundColor(Color.TRANSPARENT);
        allWordView.setBackgroundColor(Color.TRANSPARENT);
        exactView.setBackgroundColor(Color.TRANSPARENT);

        anyWordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        allWordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        exactView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (searchMode == SearchMode.ANY_WORD) {
            anyWordView.setBackgroundColor(0xFFE6E6E6);
            if (language.equalsIgnoreCase("en")) {
                anyWordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                anyWordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        } else if (searchMode == SearchMode.ALL_WORD) {
            allWordView.setBackgroundColor(0xFFE6E6E6);
            if (language.equalsIgnoreCase("en")) {
                allWordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                allWordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        } else if (searchMode == SearchMode.EXACT) {
            exactView.setBackgroundColor(0xFFE6E6E6);
            if (language.equalsIgnoreCase("en")) {
                exactView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                exactView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }
        }
    }

    //--------- Listeners ---------
    protected final void selectAnyWord() {
        searchMode = SearchMode.ANY_WORD;
        refreshModeHighlight();
    }

    protected final void selectAllWords() {
        searchMode = SearchMode.ALL_WORD;
        refreshModeHighlight();
    }

    protected final void selectExact() {
        searchMode = SearchMode.EXACT;
        refreshModeHighlight();
    }

    protected final void submitCurrentQuery() {
        // Takes the same path as a keyboard submit, using the text currently in the box.
        submitQuery(searchView.getQuery().toString());
    }

    private void submitQuery(String query) {
        // Worked case: "   " trims to empty and is ignored, and the text stays in the box. "book "
        // passes and is sent untrimmed, together with a mode name such as "EXACT".
        if (!TextUtils.isEmpty(query.trim())) {
            if (callback != null) {
                callback.setPageTitle(query, searchMode.name());
            }
            // The box is cleared even when callback is null.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

    }
    //-----------------------------

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Whatever getActivity() returns must implement PageTextListener, or this throws ClassCastException.
        // The register here pairs with the unregister in onDetach(), so events arrive only in between.
        this.callback = (PageTextListener) getActivity();
        // This registration is what delivers SearchOpened to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SearchOpened event) {
        // Uses searchView directly, so it depends on the view binding having happened before the
        // event arrives. The iconified state is set to false and then to true, in that order.
        searchView.requestFocus();
        searchView.performClick();
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setIconified(true);
    }

}
