package com.evvavik.alqalam.views;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.BookIndexActivity;
import com.evvavik.alqalam.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.db.tables.TBook;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import nl.v.TextView;

/**
 * The readers' toolbar (layout text_book_toolbar). Back and share are bound by the reader. Its own buttons open
 * the reading settings (left menu) and the search and lists (right menu), marking the button whose menu is
 * open; open the book index screen over the reader's pages; and open the book's PDF. It shows the book's name
 * and the percentage of a running download of the book. A tap on the page shows or hides it.
 */
public class TextToolBar extends Toolbar {
    private SlidingMenu slidingMenu;
    private ReaderController reader;
    private ActionBar host;
    private Integer bookId;
    private TextView titleView, downloadPercent;
    private View menuOverlay, searchOverlay;

    public TextToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        downloadPercent = (TextView) findViewById(R.id.download_percent);
        menuOverlay = findViewById(R.id.menu_overlay);
        searchOverlay = findViewById(R.id.search_overlay);
        findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOverlay.setVisibility(VISIBLE);
                slidingMenu.showMenu();
            }
        });
        findViewById(R.id.toolbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOverlay.setVisibility(VISIBLE);
                slidingMenu.showSecondaryMenu();
            }
        });
        findViewById(R.id.toolbar_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index screen reads the pages the reader publishes here.
                reader.getPageMap();
                FragmentHolderActivity_.intentBuilder(getContext()).bookId(bookId).viewMode(BookIndexActivity.ViewMode.INDEX.name()).start();
            }
        });
        findViewById(R.id.toolbar_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reader.openPdf();
            }
        });
    }

    public final void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    public final void setReader(ReaderController reader) {
        this.reader = reader;
    }

    /**
     * The action bar this toolbar stands for, hidden and shown by toggleToolBar.
     */
    public final void setHost(ActionBar host) {
        this.host = host;
    }

    public final void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public final void setBook(TBook book) {
        titleView.setText(book.getS_name());
    }

    /**
     * Back to the starting state: shown, no menu button marked, no download percentage.
     */
    public final void refresh() {
        host.show();
        onMenuClosed();
        downloadPercent.setVisibility(GONE);
    }

    public final void onMenuClosed() {
        menuOverlay.setVisibility(GONE);
        searchOverlay.setVisibility(GONE);
    }

    public final void toggleToolBar() {
        if (host.isShowing()) {
            host.hide();
        } else {
            host.show();
        }
    }

    /**
     * A percentage while the download runs; a finished (100) or failed (-1) download hides it.
     */
    public final void setDownloadProgress(int progress) {
        downloadPercent.setText(progress + "%");
        downloadPercent.setVisibility(progress >= 0 && progress < 100 ? VISIBLE : GONE);
    }
}
