package com.bramerel.payism.app;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that reports the scroll direction and calls onLoadMore once when a
 * LinearLayoutManager list is scrolled down to its last row. After a call it waits until the list
 * has grown by more than a footer row, or the user scrolls back up, before calling again.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private boolean waitingForMore = false;
    private int countAtLoad = 0;

    /**
     * dy &lt; 0: the list moves towards its first row.
     */
    public abstract void onScrollUp(RecyclerView recyclerView, int dx, int dy);

    /**
     * dy &gt; 0: the list moves towards its last row.
     */
    public abstract void onScrollDown(RecyclerView recyclerView, int dx, int dy);

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            onScrollDown(recyclerView, dx, dy);
        } else if (dy < 0) {
            onScrollUp(recyclerView, dx, dy);
            waitingForMore = false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || dy <= 0) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // A change of one row is the footer loader being shown or hidden, not new data.
        if (waitingForMore && (itemCount > countAtLoad + 1 || itemCount < countAtLoad)) {
            waitingForMore = false;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (!waitingForMore && itemCount > 0 && lastVisible >= itemCount - 1) {
            waitingForMore = true;
            countAtLoad = itemCount;
            onLoadMore();
        }
    }
}
