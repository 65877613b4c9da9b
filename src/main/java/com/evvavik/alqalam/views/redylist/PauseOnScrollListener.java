package com.evvavik.alqalam.views.redylist;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.d_2;

/**
 * A class for pausing the processing of tasks as the user scrolls.
 */
public final class PauseOnScrollListener extends RecyclerView.j {

    private d_2 imageLoader;

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.j delegate;

    /**
     * Constructor
     *
     * @param imageLoader    {@link d_2} instance for controlling
     * @param pauseOnScroll  Whether to {@link d_2#b() pause} it during touch scrolling
     * @param pauseOnFling   Whether to {@link d_2#b() pause} it during fling
     * @param customListener Your custom {@link RecyclerView.j listener} which also should listen to
     *                       scroll events
     */
    public PauseOnScrollListener(d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.j customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegate = customListener;
    }

    @Override
    public void a(RecyclerView recyclerView, int scrollState) {
        // 0, 1 and 2 are RecyclerView's idle, dragging and settling states. Any other value only
        // reaches the delegate.
        switch (scrollState) {
            case 0:
                // The idle state always calls c(), whatever the two flags say.
                imageLoader.c();
                break;
            case 1:
                if (pauseOnScroll) {
                    imageLoader.b();
                }
                break;
            case 2:
                if (pauseOnFling) {
                    imageLoader.b();
                }
                break;
        }

        // The delegate sees every state change after the loader call. A null delegate is allowed.
        if (delegate != null) {
            delegate.a(recyclerView, scrollState);
        }
    }

    @Override
    public void a(RecyclerView recyclerView, int dx, int dy) {
        // Scroll offsets pass through unchanged; this class only reacts to state changes.
        if (delegate != null) {
            delegate.a(recyclerView, dx, dy);
        }
    }
}
