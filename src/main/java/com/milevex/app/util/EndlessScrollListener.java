package com.milevex.app.util;

import android.widget.AbsListView;

/**
 * Reports the list's scroll state, and asks for the next page whenever the last row comes into
 * view; the callback decides whether a request is due.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface OnEndlessScrollListener {
        void loadPage(int page);

        void setScrollState(int scrollState);
    }

    private final OnEndlessScrollListener listener;
    /**
     * Pages seen so far, counted by the growth of the list.
     */
    private int currentPage = 1;
    private int previousTotal = 0;

    public EndlessScrollListener(OnEndlessScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listener.setScrollState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > previousTotal) {
            if (previousTotal > 0) {
                currentPage++;
            }
            previousTotal = totalItemCount;
        }
        // An empty list has no end to scroll to: its first page comes from the loader.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            listener.loadPage(currentPage + 1);
        }
    }
}
