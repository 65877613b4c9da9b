/*
 * Shows one reader search hit as a recycled row. bind takes a SearchResult, shows its text and a
 * page label, and keeps its page and query for the tap. A tap posts PageSelected with that page
 * and query, then SearchResultChosen, on the default EventBus. The click listener itself is
 * attached by RowSearch_ once the views are found.
 */
package com.evvavik.alqalam.views;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.fragments.ReaderSearchFragment;
import com.mellevia.recycleview.BindableView;

import java.util.Locale;

import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowSearch extends RelativeLayout implements View.OnClickListener, BindableView {

    protected TextView title;
    protected TextView page;

    // variables
    protected int pageNumber;
    String query;

    public RowSearch(Context context) {
        super(context);
    }

    public RowSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void bind(Object item) {
        ReaderSearchFragment.SearchResult searchResult = (ReaderSearchFragment.SearchResult) item;
        this.pageNumber = searchResult.getPage();
        this.query = searchResult.getQuery();
        title.setText(searchResult.getText());
        // page_of is used as the format string and the page number is passed as text, so page 12
        // becomes the argument "12". Locale.ENGLISH keeps the formatting independent of the device
        // locale.
        page.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.page_of), "" + searchResult.getPage()));
    }

    @Override
    public void onClick(View v) {
        // PageSelected goes out before SearchResultChosen, and this order is kept.
        EventBus.getDefault().post(new AppEvents.PageSelected(this.pageNumber, this.query));
        EventBus.getDefault().post(new AppEvents.SearchResultChosen());
    }
}
