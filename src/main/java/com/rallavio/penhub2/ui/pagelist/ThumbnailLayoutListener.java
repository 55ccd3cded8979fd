/*
 * Sizes the grid thumbnails once the grid has been laid out and its width is known, fixing the
 * grid at three columns and handing the sizes to the adapter.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.ViewTreeObserver;

import com.rallavio.lib.image.ApiCompat;
import com.rallavio.lib.log.AppLog;

class ThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PageListFragment fragment;

    ThumbnailLayoutListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // A header count of zero means sizing has not run yet; the block then sets the count to 3,
        // so the sizing runs only once.
        if (fragment.pageAdapter.getHeaderCount() == 0) {
            // Three columns share the width left after three spacings; with a 1080-pixel grid and
            // a spacing of 12, this gives (1080 - 36) / 3 = 348, a height of 348 * 1.5 = 522 and a
            // selectedIndex of 540.
            fragment.thumbWidth = (int) Math.floor((fragment.gridView.getWidth() - fragment.thumbSpacing * 3) / 3);
            fragment.thumbHeight = (int) Math.floor(fragment.thumbWidth * 1.5);
            fragment.selectedIndex = fragment.gridView.getWidth() / 2;
            AppLog.info("PageListFragment", "[THUBMNAIL] default num of column        : " + 3);
            AppLog.info("PageListFragment", "[THUBMNAIL] default mGridView.getWidth() : " + fragment.gridView.getWidth());
            AppLog.info("PageListFragment", "[THUBMNAIL] default mImageThumbWidth     : " + fragment.thumbWidth);
            AppLog.info("PageListFragment", "[THUBMNAIL] default mImageThumbSpacing   : " + fragment.thumbSpacing);
            /* we need to update the number of column */
            fragment.gridView.setNumColumns(3);
            fragment.pageAdapter.setHeaderCount(3);
            fragment.pageAdapter.setItemSize(fragment.thumbWidth, fragment.thumbHeight, fragment.selectedIndex);
            /*
             * Once the columns are set, our
             * listener should be removed.
             */
            if (ApiCompat.hasJellyBean()) {
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions use
                // the deprecated removeGlobalOnLayoutListener instead.
                fragment.gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                fragment.gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

}
