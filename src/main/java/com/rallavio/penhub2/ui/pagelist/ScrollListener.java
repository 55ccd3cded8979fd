/*
 * Pauses and resumes the fragment's thumbnail loader as the grid's scroll state changes;
 * per-scroll position callbacks are ignored.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.widget.AbsListView;

import com.rallavio.lib.image.ApiCompat;

class ScrollListener implements AbsListView.OnScrollListener {

    final PageListFragment fragment;

    ScrollListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnail loading is paused only while flinging
        if (scrollState == SCROLL_STATE_FLING) {
            // When ApiCompat allows loading during a fling, nothing changes, so the loader keeps
            // whatever pause state it already had.
            if (!ApiCompat.canLoadDuringFling()) {
                fragment.thumbLoader.setPauseWork(true);
            }
        } else {
            // Idle and touch-scroll states both resume loading.
            fragment.thumbLoader.setPauseWork(false);
        }
    }

}
