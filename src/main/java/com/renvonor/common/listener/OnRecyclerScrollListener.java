/*
 * Needs a LinearLayoutManager or a subclass such as GridLayoutManager; any other manager makes the
 * cast throw.
 */
package com.renvonor.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a downward scroll shows the last item of a LinearLayoutManager list.
 */
public abstract class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Fires on every downward scroll event while the last item is visible: with 20 items, that
        // is whenever index 19 shows.
        if (dy > 0 && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
