/*
 * Shows pages of web-service data in a list, asking for the next page when the user scrolls near
 * the end and reloading page "0" on swipe-to-refresh or on configure. Each page goes through
 * loadPage, which builds a request from the stored base URL, key and shared pageSize and runs it
 * on the page listener's SpiceManager. responseListener then hides the indicators and reports the
 * adapter's page count back to the listener. setPageListener must be called before configure,
 * since loadPage throws when there is no listener or its SpiceManager is null.
 */
package com.evvavik.alqalam.views.redylist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.requests.catalog.RequestFactory;
import com.mellevia.net.ResponseRequest;
import com.mellevia.net.requests.listener.RequestListener;
import com.mellevia.recycleview.ReadyListView;

/**
 * Endless Recycle view for WebService Data
 */
public class WebReadyList extends ReadyListView implements SwipeRefreshLayout.OnRefreshListener {

    protected PageListener pageListener;
    private String baseUrl;
    private String apiKey;

    public interface PageListener {
        void onPageLoaded(int count);

        com.octo.android.robospice.SpiceManager getSpiceManager();
    }

    public final void configure(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        initialize();
        //Start data loading
        loadFirstPage();
    }

    public WebReadyList(Context context) {
        super(context);
        init();
    }

    public WebReadyList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public WebReadyList(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init();
    }

    /**
     * Run by every constructor; image loading is paused only while the list flings, not while it
     * is dragged, and every scroll event still reaches the endless listener.
     */
    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new PauseOnScrollListener(AlqalamApplication.imageLoader, false, true, new EndlessScrollListener() {
            @Override
            public void loadMore() {
                showLoadingMore();
                // The next page string is the adapter's page count for pageSize, so a count of 3
                // requests page "3".
                WebReadyList.this.loadPage("" + adapter.getPageCount(Integer.parseInt(pageSize)));
            }
        }));
    }

    private void loadFirstPage() {
        loadPage("0");
    }

    public final void loadPage(String page) {
        showLoading();
        // Only page "0" clears the current items, so a refresh replaces the list while later pages
        // add to it.
        if (page.equalsIgnoreCase("0")) {
            clearItems();
        }

        if (pageListener != null) {
            if (pageListener.getSpiceManager() != null) {
                request = new ResponseRequest(RequestFactory.pagedRequest(baseUrl, page, pageSize, apiKey), "ResponseData", -1);
                pageListener.getSpiceManager().execute(request, responseListener);
            } else throw new RuntimeException("SpiceManager  not set yet");
        } else throw new RuntimeException("Requset Handler not set yet");
    }

    /**
     * Static, so every list shares it; it is parsed as an int wherever a page count is taken.
     */
    public static String pageSize = "12";

    protected RequestListener responseListener = new RequestListener() {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Object result) {
            super.onRequestSuccess(result);
        }

        @Override
        public void onRequestFinished() {
            super.onRequestFinished();
            stopRefreshing();
            hideLoading();
            hideLoadingMore();

            int count = adapter.getPageCount(Integer.parseInt(pageSize));
            if (pageListener != null)
                pageListener.onPageLoaded(count);
        }
    };

    public final void setPageListener(PageListener handler) {
        this.pageListener = handler;
    }

    private com.octo.android.robospice.request.CachedSpiceRequest request;

    @Override
    public final void onRefresh() {
        loadFirstPage();
    }
}
