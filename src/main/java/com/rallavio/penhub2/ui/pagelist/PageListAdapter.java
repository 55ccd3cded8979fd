/*
 * Feeds the page grid from a PageAdapter. Each header position gets a 2-pixel-high blank view, and
 * each page gets an inflated row whose thumbnail the ThumbnailLoader fills. PageScaleListener sets
 * the header count to the grid's column count, so the first row is all placeholders. Selection
 * mode shows a check box on each page and dims its thumbnail. toggleCheck, checkAll and
 * clearChecked maintain the checked item indexes, which getCheckedItem2 resolves back to PageData.
 * setItemSize changes the thumbnail size and refreshes the grid.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.lib.pagedata.PageAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.image.loader.ThumbnailLoader;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;

import java.util.ArrayList;

/**
 * Grid adapter whose first headerCount positions are thin placeholders ahead of the pages. Page
 * position p maps to item p - headerCount, and checked positions are stored as item indexes, so a
 * new header count keeps them.
 */
public class PageListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Assigned only when the constructor argument is non-null.
     */
    private ThumbnailLoader imageLoader;

    /**
     * One instance is shared: getView writes the frame size into it and sets it on each resized
     * row view.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * 0 means no size has been set yet; getView applies only positive sizes.
     */
    private int itemHeight = 0;
    private int itemWidth = 0;

    private PageAdapter items;

    private int headerCount = 0;
    private int actionBarHeight = 0;
    private boolean selectionMode = false;
    /**
     * Holds Integer item indexes (grid position minus headerCount), in insertion order; created
     * lazily by toggleCheck or checkAll.
     */
    private ArrayList checkedPositions = null;

    public PageListAdapter(final Context context, ThumbnailLoader imageLoader, PageAdapter items) {
        this.context = context;

        // -1 is MATCH_PARENT for both dimensions until setItemSize supplies a real size.
        itemLayoutParams = new AbsListView.LayoutParams(-1,-1);

        // actionBarSize is resolved from the theme and converted to pixels with the display
        // metrics; actionBarHeight stays 0 when the attribute does not resolve.
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }

        if (imageLoader != null) {
            this.imageLoader = imageLoader;
        }

        this.items = items;

    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Does not call notifyDataSetChanged; the grid picks up the new count on its next refresh,
     * such as the one setItemSize triggers.
     */
    public void setHeaderCount(int headerCount) {

        this.headerCount = headerCount;
    }

    public void setItemSize(int itemWidth, int itemHeight, int pageOption) {

        // Only the height is compared, so a width change at the same height is ignored: (200, 300)
        // followed by (180, 300) keeps width 200.
        if (itemHeight != this.itemHeight) {

            AppLog.info("MyPageListAdapter", "[PAGELIST] setItemHeight - w: " + itemWidth + " h: " + itemHeight);

            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.itemLayoutParams = new AbsListView.LayoutParams(this.itemWidth, this.itemHeight);

            // PageScaleListener passes its fragment's selectedIndex as pageOption.
            imageLoader.setPageOption(pageOption);

            this.notifyDataSetChanged();
        }
    }

    public void setItems2(PageAdapter items) {
        this.items = items;
        AppLog.debug("MyPageListAdapter", "[hoyya] setItems() - notifyDataSetChanged()");
        this.notifyDataSetChanged();
    }

    public void setSelectionMode(boolean on) {
        selectionMode = on;
        this.notifyDataSetChanged();
    }

    public void toggleCheck(View v, int index) {

        if (checkedPositions == null)
            checkedPositions = new ArrayList();

        // Converts a grid position to an item index: headerCount 3 and position 5 give item 2.
        index -= headerCount;
        PageListViewHolder viewHolder = (PageListViewHolder) v.getTag();
        // Header placeholders carry no tag, so a toggle on one records nothing.
        if (viewHolder != null && viewHolder.checkBox != null) {
            boolean isChecked = false;
            // contains autoboxes the int, and remove is given an Integer so it removes by value;
            // remove(int) would drop the entry at that list slot instead.
            if (checkedPositions.contains(index)) {
                isChecked = false;
                checkedPositions.remove(Integer.valueOf(index));
            } else {
                isChecked = true;
                AppLog.debug("MyPageListAdapter", "setCheckPosition() - add position " + index);
                checkedPositions.add(Integer.valueOf(index));
            }

            viewHolder.checkBox.setChecked(isChecked);
        }
    }

    /**
     * Records every page and skips placeholders; e.g. headerCount 3 and getCount() 13 records 0
     * through 9.
     */
    public void checkAll() {
        if (checkedPositions == null)
            checkedPositions = new ArrayList();
        else
            checkedPositions.clear();

        // getCount() minus headerCount is the page count; when headerCount is 0, getCount() is 0
        // and nothing is recorded.
        int n = this.getCount();
        for (int i = 0; i < n - headerCount; ++i) {
            AppLog.debug("MyPageListAdapter", "setCheckAll() - postion  " + (headerCount + i));
            checkedPositions.add(i);
        }

        notifyDataSetChanged();
    }

    /**
     * Does not refresh the grid, so visible check boxes keep their state until their rows are
     * rebound.
     */
    public void clearChecked() {
        if (checkedPositions != null)
            checkedPositions.clear();
    }

    /**
     * index counts through the checked list in insertion order rather than by grid position: with
     * checked [4, 1], index 0 returns page item 4. Returns null when index is out of range or
     * there are no items.
     */
    public PageData getCheckedItem2(int index) {

        PageData checkedNoteBook = null;
        int bookIndex = index;
        if (checkedPositions != null && checkedPositions.size() > bookIndex) {

            if (items != null) {
                AppLog.debug("MyPageListAdapter", "[hoyya] getCheckedItem() - index of " + checkedPositions.get(bookIndex));
                checkedNoteBook = (PageData) items.getItem(((Integer) checkedPositions.get(bookIndex)).intValue());
            }

        } else {
            AppLog.error("MyPageListAdapter", "getCheckedItem() - no check data");
        }
        return checkedNoteBook;
    }

    public int getCheckedCount() {
        return (checkedPositions == null)
                ? 0
                : checkedPositions.size();
    }

    @Override
    public int getItemViewType(int position) {

        // 1 for header placeholders, 0 for page items
        int resultType = 0;
        if (position < headerCount) {
            resultType = 1;
        }

        return resultType;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep placeholder and page views from being recycled into each other,
        // which getView relies on when it casts the tag to a holder.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {

        int count = 0;
        // Returns 0 unless there is at least one header and one page: headerCount 3 with 10 pages
        // gives 13.
        if (getHeaderCount() != 0 && items != null && items.getCount() != 0) {
            count = items.getCount() + headerCount;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Placeholder positions and a missing PageAdapter return null.
        return (items == null || position < headerCount) ? null : items.getItem(position - headerCount);
    }

    @Override
    public long getItemId(int position) {
        int id = position < headerCount
                ? 0
                : position - headerCount;

        AppLog.debug("MyPageListAdapter", "#### getItemId() - pos: " + position + " id: " + id);

        return id;
    }



    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (position < headerCount) {

            if (view == null) {
                view = new View(context);
            }

            // Set on every bind, so a recycled placeholder is always a full-width, 2-pixel-high
            // row.
            view.setLayoutParams(new AbsListView.LayoutParams(-1, 2));
        }
        else {
            PageListViewHolder holder = null;

            if (view == null) {

                // The context must be an Activity here to reach its layout inflater.
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.page_list_view_item, parent, false);
                holder = new PageListViewHolder();

                holder.itemFrame = (FrameLayout) view.findViewById(R.id.page_list_view_item);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_page_item);
                holder.pageNumber = (TextView) view.findViewById(R.id.iv_page_number);
                holder.checkBox = (CheckableImageView) view.findViewById(R.id.mybox_row_item_chk);

                view.setTag(holder);

            } else {
                holder = (PageListViewHolder) view.getTag();
            }

            if (selectionMode) {

                holder.checkBox.setVisibility(View.VISIBLE);
                // State is looked up by item index, so a recycled row shows the check for the page
                // it now displays.
                holder.checkBox.setChecked(checkedPositions != null && checkedPositions.contains(position - headerCount));

                holder.thumbnail.setAlpha(0.4f);

            } else {
                holder.checkBox.setVisibility(View.GONE);

                holder.thumbnail.setAlpha(1.0f);
            }

            // Resizes only when the frame height differs from itemHeight. The thumbnail's own
            // LayoutParams object is edited in place and then set on the frame, so the two share
            // it. Its final size is copied into the shared row params.
            if (holder.itemFrame.getLayoutParams().height != itemHeight) {
                ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();

                // Non-positive sizes are skipped, so the layout's own size stays until setItemSize
                // has run.
                if(itemHeight > 0)
                    layoutParams.height = itemHeight;

                if(itemWidth > 0)
                    layoutParams.width = itemWidth;

                holder.itemFrame.setLayoutParams(layoutParams);

                itemLayoutParams.width = holder.itemFrame.getLayoutParams().width;
                itemLayoutParams.height = holder.itemFrame.getLayoutParams().height;
                view.setLayoutParams(itemLayoutParams);
            }

            if (items != null) {

                PageData item = (PageData) items.getItem(position - headerCount);
                if (item != null) {

                    // Load thumbnail
                    imageLoader.loadThumbnail(item, holder.thumbnail);

                    // Shows the item's pageCount, for example "3 Page", formatted with the default
                    // locale.
                    holder.pageNumber.setText(String.format("%d Page", item.pageCount));
                }
            }

        }

        return view;
    }
}
