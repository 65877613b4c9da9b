/*
 * Toolbar whose buttons open panels of a sliding menu, switch the shelf between list and grid, and
 * show one of three exclusive overlay markers. The ToolBar_ subclass fills the view fields and
 * wires the buttons once its layout is inflated. setSlidingMenu must be called before openMenu,
 * openAuthor or openSearch, since all three dereference slidingMenu. Panel and view-mode changes
 * are broadcast over the default EventBus rather than returned.
 */
package com.evvavik.alqalam.views;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.AboutActivity_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;

import nl.v.ImageView;
import nl.v.TextView;

public class ToolBar extends Toolbar {
    protected ImageView searchButton, menuButton, authorButton, languageButton, infoButton, continueButton;
    protected TextView titleView;
    protected View backView, mainHolder;
    protected ImageView menuOverlay, searchOverlay, authorOverlay, languageOverlay;
    protected SlidingMenu slidingMenu;


    public ToolBar(Context context) {
        super(context);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Menu and author share the secondary menu, and listeners tell them apart only by the button
     * id carried in PanelRequested. Passing false makes this overlay replace any other one.
     */
    protected final void openMenu() {
        EventBus.getDefault().post(new AppEvents.PanelRequested(R.id.toolbar_menu));
        showOverlay(R.id.menu_overlay, false);
        slidingMenu.showSecondaryMenu();
    }

    protected final void openAuthor() {
        EventBus.getDefault().post(new AppEvents.PanelRequested(R.id.toolbar_author));
        showOverlay(R.id.author_overlay, false);
        slidingMenu.showSecondaryMenu();
    }

    /**
     * Mirror of showGrid. Only the stored flag and the ViewModeChanged value differ. The
     * preference is written before either event is posted.
     */
    protected static void showList() {
        AlqalamApplication.prefs.isShelfList().put(false);
        EventBus.getDefault().post(new AppEvents.ShelfRefreshRequested());
        EventBus.getDefault().post(new AppEvents.ViewModeChanged(true));
    }

    protected static void showGrid() {
        AlqalamApplication.prefs.isShelfList().put(true);
        EventBus.getDefault().post(new AppEvents.ShelfRefreshRequested());
        EventBus.getDefault().post(new AppEvents.ViewModeChanged(false));
    }

    /**
     * Search uses the primary menu and posts no PanelRequested. Its SearchOpened event comes from
     * showOverlay.
     */
    protected final void openSearch() {
        showOverlay(R.id.search_overlay, false);
        slidingMenu.showMenu();

    }

    /**
     * Started from the activity the application reports as current, not from this view's context.
     */
    protected static void openAbout() {
        AboutActivity_.intentBuilder(AlqalamApplication.getCurrentActivity()).start();
    }

    /**
     * The search overlay posts SearchOpened even when onlyOnce then leaves the overlays as they
     * are.
     */
    public final void showOverlay(int overlay_id, boolean onlyOnce) {
        if (R.id.search_overlay == overlay_id) {
            EventBus.getDefault().post(new AppEvents.SearchOpened());
        }
        // with onlyOnce, nothing changes while the menu or author overlay is shown
        if (!onlyOnce || (menuOverlay.getVisibility() != View.VISIBLE && authorOverlay.getVisibility() != View.VISIBLE)) {
            // Hiding first keeps at most one of the author, menu and search overlays visible, and
            // the language overlay is left alone. Example: with the author overlay shown,
            // showOverlay(search_overlay, true) changes nothing, while passing false makes search
            // replace author.
            hideOverlays();
            findViewById(overlay_id).setVisibility(View.VISIBLE);
        }
    }

    public final void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    public final void hideOverlays() {
        authorOverlay.setVisibility(GONE);
        menuOverlay.setVisibility(GONE);
        searchOverlay.setVisibility(GONE);
    }

    public final void setLanguageOverlayVisible(boolean visible) {
        if (visible) {
            languageOverlay.setVisibility(VISIBLE);
        } else {
            languageOverlay.setVisibility(GONE);
        }
    }

    /**
     * Title mode and normal mode are exclusive: the back view and the main holder always take
     * opposite visibilities, and isTitleShown reads only the back view.
     */
    public final void showTitle(String title) {
        backView.setVisibility(VISIBLE);
        mainHolder.setVisibility(GONE);
        titleView.setText(title);
    }

    public final void hideTitle() {
        backView.setVisibility(GONE);
        mainHolder.setVisibility(VISIBLE);
    }

    public final boolean isTitleShown() {
        return backView.getVisibility() == VISIBLE;
    }

}
