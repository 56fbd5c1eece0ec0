/*
 * Scroll listener for lists laid out by a LinearLayoutManager. The subclass supplies onLoadMore,
 * and the caller drives the loading flag and the page counter.
 */
package com.pritario.app.external;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore(page) once the last items come into view. Page 0 is loaded by the caller, so
 * the first call asks for page 1. After a call no further page is asked for until the caller
 * signals with setLoading(false) that a full page has arrived; resetpagecount() restarts the
 * count after a reload from page 0.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /** Items left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager mLinearLayoutManager;
    private boolean loading = false;
    private int currentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // The next page is requested when at most VISIBLE_THRESHOLD items lie below the last
        // visible one. With 20 items and position 15 last visible, 17 >= 19 fails; with position
        // 17, 19 >= 19 triggers page currentPage + 1.
        if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            // Set before the callback so that scroll events arriving while the page loads do not
            // request it again.
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The loading flag is left as it is, so a flag that is still set keeps blocking the next
     * request.
     */
    public void resetpagecount() {
        currentPage = 0;
    }

    public abstract void onLoadMore(int page);
}
