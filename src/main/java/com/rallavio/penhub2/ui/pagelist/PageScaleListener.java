/*
 * Handles pinch gestures on the page grid by resizing thumbnails and recomputing the column count,
 * writing state directly into PageListFragment's fields. During a gesture, onScale tracks a
 * cumulative factor clamped to 0.1 through 5. It turns the change since the previous event into a
 * width multiplier and applies it to the current thumbnail size. onScaleEnd snaps the width to fit
 * a whole number of columns and resets the factors to 1. Both methods set the adapter's header
 * count to the column count, so the first grid row stays a row of placeholders.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.ScaleGestureDetector;

import com.rallavio.lib.log.AppLog;

class PageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final PageListFragment fragment;

    PageScaleListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // pendingScaleFactor keeps the factor from before this event, so scaleOffset becomes the
        // per-event ratio: 1.0 times a detector factor of 1.1 gives 1.1 and an offset of 1.1.
        fragment.pendingScaleFactor = fragment.scaleFactor2;
        fragment.scaleFactor2 *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        fragment.scaleFactor2 = Math.max(0.1F, Math.min(fragment.scaleFactor2, 5.0F));

        // When the clamp leaves the factor unchanged, for example at 5.0 while still spreading,
        // nothing is resized; returning true marks the event consumed, so the detector measures
        // its next factor from here.
        if (fragment.pendingScaleFactor == fragment.scaleFactor2)
            return true;

        fragment.scaleOffset = fragment.scaleFactor2 / fragment.pendingScaleFactor;

        AppLog.info("PageListFragment", "[SCALE] onScale() - mScaleFactor --> " + fragment.scaleFactor2);
        AppLog.debug("PageListFragment", "[SCALE] onScale() - mScalePreFactor --> " + fragment.pendingScaleFactor);
        AppLog.debug("PageListFragment", "[SCALE] onScale() - diffScaleFactor --> " + fragment.scaleOffset);

        int curHeaderCount = fragment.pageAdapter.getHeaderCount();
        float curWidth = fragment.thumbWidth;
        float curHeight = fragment.thumbHeight;

        AppLog.verbose("PageListFragment", "[SCALE] onScale() - curColumnWidth   --> " + curWidth);
        AppLog.verbose("PageListFragment", "[SCALE] onScale() - curColumnHeight   --> " + curHeight);

        float fixedWidth = curWidth * fragment.scaleOffset;
        float fixedHeight = curHeight;

        // A width wider than the grid becomes the grid width minus spacing, with height 1.5 times
        // that. Otherwise the height scales by the same ratio as the width: 200x300 with offset
        // 1.2 becomes 240x360.
        if (fixedWidth > fragment.gridView.getWidth()) {
            fixedWidth = fragment.gridView.getWidth() - fragment.thumbSpacing;
            fixedHeight = (float) ((fixedWidth) * 1.5f);
        } else {
            fixedHeight = (float) (fixedHeight * (fixedWidth/ (float) fragment.thumbWidth));
        }

        // Below the default width both dimensions fall back to the defaults, so the aspect ratio
        // follows the default size.
        if(fixedWidth < fragment.defaultThumbWidth) {
            fixedWidth = fragment.defaultThumbWidth;
            fixedHeight = fragment.defaultThumbHeight;
        }

        fragment.thumbWidth = (int) fixedWidth;
        fragment.thumbHeight = (int) fixedHeight;

        AppLog.verbose("PageListFragment", "[SCALE] onScale() - mImageThumbWidth   --> " + fixedWidth);
        AppLog.verbose("PageListFragment", "[SCALE] onScale() - mImageThumbHeight   --> " + fixedHeight);

        // Columns are the floor of the grid width over width plus spacing: 1080 / (240 + 10) =
        // 4.32 gives 4. A width wider than the grid yields 0, which is raised to 1.
        int numOfColumn =(int) Math.floor((fragment.gridView.getWidth() / (fixedWidth + fragment.thumbSpacing)));
        if (numOfColumn == 0)
            numOfColumn = 1;

        AppLog.info("PageListFragment", "[SCALE] onScale() - numOfColumn              --> " + numOfColumn);
        AppLog.info("PageListFragment", "[SCALE] ------------------------------------------------------");

        // The header count is updated before setItemSize so that the refresh it triggers, when the
        // height changed, already uses the new column count.
        fragment.pageAdapter.setHeaderCount(numOfColumn);
        fragment.gridView.setNumColumns(numOfColumn);
        fragment.pageAdapter.setItemSize(fragment.thumbWidth, fragment.thumbHeight, fragment.selectedIndex);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        final int maxColumn = 4;

        // Both factors go back to 1 for the next gesture; scaleOffset keeps the last per-event
        // ratio, which picks the snap direction below.
        fragment.scaleFactor2 = fragment.pendingScaleFactor = 1;

        AppLog.error("PageListFragment", "[SCALE] onScaleEnd() - current numOfColumn            --> " + fragment.pageAdapter.getHeaderCount());
        AppLog.error("PageListFragment", "[SCALE] onScaleEnd() - current mImageThumbWidth      --> " + fragment.thumbWidth);
        AppLog.info("PageListFragment", "[SCALE] onScaleEnd() - current fixedThumbnailWidth    --> " + ((float) (fragment.gridView.getWidth() / fragment.pageAdapter.getHeaderCount() - fragment.thumbSpacing * 2)));

        // If the last event grew or held the size, the width snaps to fill the current column
        // count: 1080 / 4 - 2 * 10 = 250, with height 375.
        if (fragment.scaleOffset >= 1.0f) {
            fragment.thumbWidth = (fragment.gridView.getWidth() / fragment.pageAdapter.getHeaderCount() - fragment.thumbSpacing * 2);
            fragment.thumbHeight = (int)(fragment.thumbWidth * 1.5);
        }

        else {
            // When shrinking, the width for one more column (capped at 4) is compared with the
            // width for the current count, and the one closer to thumbWidth wins, with ties going
            // to the extra column. For example, with grid 1080, spacing 10, 3 columns and thumb
            // 300, the extra-column width is 250 and the current width is 340; 50 > 40, so 340 is
            // kept.
            int numOfColumnPlus = fragment.pageAdapter.getHeaderCount() + 1 < maxColumn
                    ?   fragment.pageAdapter.getHeaderCount() + 1
                    : maxColumn;

            int numOfColumnCurrent = fragment.pageAdapter.getHeaderCount();

            float columnWidthPlus = fragment.gridView.getWidth() / numOfColumnPlus - (fragment.thumbSpacing * 2);
            float columnWidthCurrent = fragment.gridView.getWidth() / numOfColumnCurrent - (fragment.thumbSpacing * 2);

            if ((int) Math.abs(columnWidthPlus - fragment.thumbWidth) > (int) Math.abs(columnWidthCurrent - fragment.thumbWidth))
                fragment.thumbWidth = (int) (columnWidthCurrent);
            else
                fragment.thumbWidth =  (int) (columnWidthPlus);

            fragment.thumbHeight = (int)(fragment.thumbWidth * 1.5);
        }

        // The final column count is recomputed from the snapped width, for example floor(1080 /
        // (250 + 10)) = 4, and is applied to both the grid and the header count.
        int numOfColumn = (int) Math.floor((fragment.gridView.getWidth() / (fragment.thumbWidth + fragment.thumbSpacing)));
        fragment.gridView.setNumColumns(numOfColumn);
        fragment.pageAdapter.setHeaderCount(numOfColumn);
        fragment.pageAdapter.setItemSize(fragment.thumbWidth, fragment.thumbHeight, fragment.selectedIndex);
    }
}
