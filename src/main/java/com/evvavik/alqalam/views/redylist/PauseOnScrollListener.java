package com.evvavik.alqalam.views.redylist;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A class for pausing the processing of tasks as the user scrolls.
 */
public final class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener delegate;

    /**
     * Constructor
     *
     * @param imageLoader    {@link ImageLoader} instance for controlling
     * @param pauseOnScroll  Whether to {@link ImageLoader#pause() pause} it during touch scrolling
     * @param pauseOnFling   Whether to {@link ImageLoader#pause() pause} it during fling
     * @param customListener Your custom {@link RecyclerView.OnScrollListener listener} which also should listen to
     *                       scroll events
     */
    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegate = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // 0, 1 and 2 are RecyclerView's idle, dragging and settling states. Any other value only
        // reaches the delegate.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // The idle state always calls resume(), whatever the two flags say.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }

        // The delegate sees every state change after the loader call. A null delegate is allowed.
        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll offsets pass through unchanged; this class only reacts to state changes.
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
