/*
 * Shows the shelf view-mode panel and keeps its highlight in step with the stored isShelfList
 * preference. The view fields are filled from outside: MenuSettingsFragment assigns them and then
 * calls setupViews, so every method here that touches a view needs that binding done first.
 * selectGridMode and selectListMode show loading on the host, write the preference, redraw through
 * updateViewModeUi and post ShelfRefreshRequested on the default EventBus. A ViewModeChanged event
 * only triggers the redraw. The host activity is cast to PageTextListener in onAttach and cleared
 * in onDetach.
 */
package com.evvavik.alqalam.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.PageTextListener;
import com.evvavik.alqalam.app.AppEvents.ViewModeChanged;
import com.evvavik.alqalam.app.AppEvents.ShelfRefreshRequested;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.fragments.base.BaseFragment;

import de.greenrobot.event.EventBus;
import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

/**
 * Menu panel for switching between grid and list book views. The choice is stored in
 * prefs.isShelfList and followed by a ShelfRefreshRequested event.
 */
public class ListGridFragment extends BaseFragment {

    /**
     * The view fields stay null until a subclass assigns them; setupViews and updateViewModeUi use
     * them without null checks.
     */
    TextView deleteView;

    TextView newsView;

    TextView gridView;

    TextView listView;

    RelativeLayout gridLayout;

    RelativeLayout listLayout;

    TextView categoriesView;

    /**
     * Tick images; updateViewModeUi makes exactly one of gridCheck and listCheck VISIBLE and sets
     * the other to GONE.
     */
    ImageView gridCheck;

    ImageView listCheck;

    /**
     * Set in onAttach and null after onDetach; selectGridMode checks it before use.
     */
    protected PageTextListener host;

    //---------------------------

    protected final void setupViews() {
        // The retained instance keeps its fields across activity re-creation, while onAttach reads
        // host again from the new activity.
        setRetainInstance(true);

        // Only for "en" are the icons put in the left drawable slot and the ticks pinned to the
        // right edge; any other language skips this block.
        if ("en".equalsIgnoreCase(AlqalamApplication.prefs.getSelectedLanguage().get())) {
            categoriesView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_category, 0, 0, 0);
            newsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_news, 0, 0, 0);
            gridView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_grid, 0, 0, 0);
            listView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_menu, 0, 0, 0);
            deleteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_delete, 0, 0, 0);
            // The new params replace any rules the tick had, so it ends up right-aligned and
            // vertically centred in its RelativeLayout row.
            android.widget.RelativeLayout.LayoutParams gridCheckParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridCheckParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            gridCheckParams.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
            gridCheck.setLayoutParams(gridCheckParams);
            gridCheck.requestLayout();
            android.widget.RelativeLayout.LayoutParams listCheckParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listCheckParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            listCheckParams.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
            listCheck.setLayoutParams(listCheckParams);
            listCheck.requestLayout();
        }

        // This runs last, so the mode-dependent grid and list drawables it sets replace the plain
        // ic_menu_grid and ic_menu_menu set above.
        updateViewModeUi();
    }

    /**
     * Registered in onAttach, so this can fire at any time while attached. It only re-reads
     * isShelfList and redraws.
     */
    public void onEventMainThread(ViewModeChanged event) {
        updateViewModeUi();
    }

    //--------- Listeners ---------
    protected final void selectGridMode() {
        // Loading is shown first, and the stored mode is updated before ShelfRefreshRequested is posted.
        if (host != null) {
            host.setLoading(true);
        }
        // The grid entry stores true, and updateViewModeUi reads true as the grid row being
        // active.
        AlqalamApplication.prefs.isShelfList().put(true);
        updateViewModeUi();
        EventBus.getDefault().post(new ShelfRefreshRequested());
    }

    protected final void selectListMode() {
        // host is used without a null check, so this must only run while the fragment is attached.
        host.setLoading(true);
        AlqalamApplication.prefs.isShelfList().put(false);
        updateViewModeUi();
        EventBus.getDefault().post(new ShelfRefreshRequested());
    }
    //-----------------------------

    private void updateViewModeUi() {

        int gridColor = 0;
        int listColor = 0;

        int gridTextColor = 0;
        int listTextColor = 0;

        int gridTickVisibility = View.GONE;
        int listTickVisibility = View.GONE;

        // Worked case: true gives the grid row the 0xFF2C251F background, 0xFFFFFFFF text and a
        // visible tick, and the list row a transparent background, 0x88ffffff text and a hidden
        // tick; false swaps the two.
        if (AlqalamApplication.prefs.isShelfList().get()) {
            gridColor = 0xFF2C251F;
            gridTextColor = 0xFFFFFFFF;
            listTextColor = 0x88ffffff;
            listColor = 0x00000000;
            gridTickVisibility = View.VISIBLE;
            // The drawable slot follows the language: "en" uses the left slot and every other
            // value the right slot. The inactive mode gets the _dark icon.
            if ("en".equalsIgnoreCase(AlqalamApplication.prefs.getSelectedLanguage().get())) {
                gridView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_grid, 0, 0, 0);
                listView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_menu_dark, 0, 0, 0);
            } else {
                gridView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_grid, 0);
                listView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_menu_dark, 0);
            }
        } else {
            gridColor = 0x00000000;
            gridTextColor = 0x88ffffff;
            listTextColor = 0xFFFFFFFF;
            listColor = 0xFF2C251F;
            listTickVisibility = View.VISIBLE;
            if ("en".equalsIgnoreCase(AlqalamApplication.prefs.getSelectedLanguage().get())) {
                gridView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_grid_dark, 0, 0, 0);
                listView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_menu, 0, 0, 0);
            } else {
                gridView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_grid_dark, 0);
                listView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_menu, 0);
            }
        }
        // Both rows are set on every call, so the result depends only on the current preference
        // and not on what was drawn before.
        gridLayout.setBackgroundColor(gridColor);
        listLayout.setBackgroundColor(listColor);
        gridCheck.setVisibility(gridTickVisibility);
        listCheck.setVisibility(listTickVisibility);


        gridView.setTextColor(gridTextColor);
        listView.setTextColor(listTextColor);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Whatever getActivity() returns must implement PageTextListener, or this throws ClassCastException.
        this.host = (PageTextListener) getActivity();
        // This registration is what delivers ViewModeChanged to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Unregistering stops ViewModeChanged delivery; host is cleared after that.
        EventBus.getDefault().unregister(this);
        this.host = null;
    }

}
