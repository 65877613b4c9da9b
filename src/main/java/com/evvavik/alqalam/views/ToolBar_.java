/*
 * Binds the toolbar's child views and click actions once its layout is in place. Each constructor
 * registers this object with its own OnViewChangedNotifier. The first onFinishInflate fires that
 * notifier, which calls onViewChanged to look up every child by id, store it in the inherited
 * fields and attach click listeners. Buttons missing from the layout come back null and get no
 * listener, so different layouts can carry different subsets of buttons. Clicks either call the
 * inherited open and show methods or start other activities directly.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.BookListActivity_;
import com.evvavik.alqalam.activities.CategoryActivity_;
import com.evvavik.alqalam.activities.NewsActivity_;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.app.AlqalamApplication;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToolBar_ extends ToolBar implements OnViewChangedListener {
    private boolean inflated = false;
    /**
     * Holds only this toolbar's listener and is fired once, from onFinishInflate.
     */
    private final OnViewChangedNotifier viewListenerHolder = new OnViewChangedNotifier();

    public ToolBar_(Context context) {
        super(context);
        init_();
    }

    public ToolBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToolBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // Guards against notifying twice if onFinishInflate runs again, while
        // super.onFinishInflate still runs every time.
        if (!this.inflated) {
            this.inflated = true;
            // Hands findViewById to the notifier so that onViewChanged resolves ids against this
            // toolbar's children.
            this.viewListenerHolder.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registers into whichever notifier is current. This one is made current just
        // for the registration and the previous one is then restored, so any enclosing notifier is
        // left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewListenerHolder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // The casts assume each id names the nl.v view types, and a view of a different type at
        // any of these ids throws ClassCastException here.
        this.menuOverlay = (ImageView) hasViews.findViewById(R.id.menu_overlay);
        this.searchButton = (ImageView) hasViews.findViewById(R.id.toolbar_search);
        this.continueButton = (ImageView) hasViews.findViewById(R.id.toolbar_continue);
        this.searchOverlay = (ImageView) hasViews.findViewById(R.id.search_overlay);
        this.backView = hasViews.findViewById(R.id.back_view);
        this.authorOverlay = (ImageView) hasViews.findViewById(R.id.author_overlay);
        this.infoButton = (ImageView) hasViews.findViewById(R.id.toolbar_info);
        this.titleView = (TextView) hasViews.findViewById(R.id.title);
        this.authorButton = (ImageView) hasViews.findViewById(R.id.toolbar_author);
        this.languageOverlay = (ImageView) hasViews.findViewById(R.id.language_overlay);
        this.menuButton = (ImageView) hasViews.findViewById(R.id.toolbar_menu);
        this.languageButton = (ImageView) hasViews.findViewById(R.id.toolbar_language);
        this.mainHolder = hasViews.findViewById(R.id.main_holder);
        // Listeners are attached only when the view exists, but the fields themselves are still
        // assigned, null or not.
        if (this.continueButton != null) {
            this.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ToolBar bar = ToolBar_.this;
                    // The language is read at click time, so the choice follows later language
                    // changes.
                    String language = AlqalamApplication.prefs.getSelectedLanguage().get();
                    int lastPosition;
                    int lastBookId;
                    // each language keeps its own last reading position and book
                    if (language.equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
                        lastPosition = AlqalamApplication.prefs.getLastBookPageEn().get();
                        lastBookId = AlqalamApplication.prefs.getLastBookIdEn().get();
                    } else if (language.equalsIgnoreCase(AlqalamApplication.LANG_AR)) {
                        lastPosition = AlqalamApplication.prefs.getLastBookPageAr().get();
                        lastBookId = AlqalamApplication.prefs.getLastBookIdAr().get();
                    } else if (language.equalsIgnoreCase(AlqalamApplication.LANG_FA)) {
                        lastPosition = AlqalamApplication.prefs.getLastBookPageFa().get();
                        lastBookId = AlqalamApplication.prefs.getLastBookIdFa().get();
                    } else {
                        // Unknown languages fall through to lastBookId -1, which always leads to
                        // the not-found toast.
                        lastPosition = 0;
                        lastBookId = -1;
                    }
                    // Both stored values are checked against -1, but only the book id is passed to
                    // the reader. Example: language en with book 12 and page 40 opens book 12,
                    // while book 12 with page -1 shows the toast.
                    if (lastBookId != -1 && lastPosition != -1) {
                        TextBookReader_.intent(bar.getContext()).bookId(Integer.valueOf(lastBookId)).start();
                    } else {
                        Toast.makeText(bar.getContext(), bar.getContext().getString(R.string.last_book_not_found),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        if (this.authorButton != null) {
            this.authorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ToolBar_.this.openAuthor();
                }
            });
        }
        // button is reassigned for the list, delete, category, news and grid views. Each
        // listener only captures the toolbar, so the reuse is harmless.
        View button = hasViews.findViewById(R.id.toolbar_list);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ToolBar_.showList();
                }
            });
        }
        button = hasViews.findViewById(R.id.toolbar_del);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the book list in delete mode instead of changing this toolbar.
                    BookListActivity_.intentBuilder(ToolBar_.this.getContext()).deleteMode(true).start();
                }
            });
        }
        if (this.searchButton != null) {
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Search opens the primary sliding menu, so setSlidingMenu must already have
                    // been called when this is clicked.
                    ToolBar_.this.openSearch();
                }
            });
        }
        button = hasViews.findViewById(R.id.toolbar_cat);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CategoryActivity_.intentBuilder(ToolBar_.this.getContext()).start();
                }
            });
        }
        button = hasViews.findViewById(R.id.toolbar_news);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    NewsActivity_.intentBuilder(ToolBar_.this.getContext()).start();
                }
            });
        }
        if (this.menuButton != null) {
            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Has the same requirement as search, because menu and author both open the
                    // secondary menu.
                    ToolBar_.this.openMenu();
                }
            });
        }
        if (this.infoButton != null) {
            this.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ToolBar_.openAbout();
                }
            });
        }
        button = hasViews.findViewById(R.id.toolbar_grid);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ToolBar_.showGrid();
                }
            });
        }
    }
}
