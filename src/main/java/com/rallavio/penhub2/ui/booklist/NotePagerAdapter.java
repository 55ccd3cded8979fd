/*
 * Pager adapter that shows each note of a NoteCursorList as one full-width page. instantiateItem
 * inflates a page, fills it from the note at that position, and attaches a NotePageClickListener
 * so a tap on the header reaches the listener set through setListener. Returning POSITION_NONE
 * makes the pager rebuild every page on each data change.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.penhub2.R;

public class NotePagerAdapter extends PagerAdapter {

    private Context mContext;
    private boolean mIsDataSetChanged = false;
    private int mFirstPosition = 0;
    NoteCursorItem currentItem = null;
    NoteSelectionListener listener;
    NoteCursorList noteList;

    public NotePagerAdapter(Context context, NoteCursorList noteList) {
        mContext = context;

        this.noteList = noteList;
    }

    /**
     * Returns null and logs the bad value when there is no list or the position is at or past its
     * size, for example position 5 with size 5; negative positions go straight to getItem.
     */
    public NoteCursorItem getNoteCursorItem2(int position) {
	NoteCursorItem item = null;
	if (noteList == null) {
	    return item;
	}
	if (position >= noteList.size()) {
	    Log.d("NoteItemPagerAdapter", "#### getNoteCursorItem() - Invalid position - pos " + position + " size: " + noteList.size());
	} else {
	    item = noteList.getItem(position);
	    Log.d("NoteItemPagerAdapter", "#### getNoteCursorItem() - mCurrentNoteCursorItem: " + item.name);
	}
	return item;
    }

    @Override
    public int getCount() {
	// A null list counts as zero pages.
	int count = 0;

	if (noteList != null) {
	    count = noteList.size();
	}
	return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	ImageView headerImage, mainNoteBackupIndicator;
	View noteImageItem = null;
	TextView noteSyncInfo;
	TextView notePageInfo;
	TextView titleSyncInfo;

	if (noteList == null) {
	    return noteImageItem;
	}

	// currentItem is overwritten for every page built, including neighbours the pager builds ahead
	// of time, so it may not be the page on screen.
	currentItem = noteList.getItem(position);
	LayoutInflater inflater =
		(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	noteImageItem = inflater.inflate(R.layout.note_image_item, null);

	mainNoteBackupIndicator = (ImageView) noteImageItem.findViewById(R.id.main_note_backup_indicator);
	headerImage = (ImageView) noteImageItem.findViewById(R.id.iv_note_header);
	titleSyncInfo = (TextView) noteImageItem.findViewById(R.id.tv_title_sync_info);
	noteSyncInfo = (TextView) noteImageItem.findViewById(R.id.tv_note_sync_info);
	notePageInfo = (TextView) noteImageItem.findViewById(R.id.tv_note_page_info);
	// Active notes show their last update time and hide the backup marker; every other state shows
	// the last backup time with the marker visible.
	if (currentItem.state == BookState.Active) {
	    titleSyncInfo.setText("Last Updated");
	    mainNoteBackupIndicator.setVisibility(View.GONE);
	} else {
	    titleSyncInfo.setText("Last Backup");
	    mainNoteBackupIndicator.setVisibility(View.VISIBLE);
	}
	noteSyncInfo.setText(currentItem.date);
	// Shows used pages over total, for example 3 and 40 give "3 / 40 ".
	notePageInfo.setText(String.format("%d / %d ", currentItem.usedPages, currentItem.totalPages));
	headerImage.setBackgroundResource(currentItem.getCoverResId());
	headerImage.setOnClickListener(new NotePageClickListener(this, position));
	container.addView(noteImageItem);
	return noteImageItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
	container.removeView((View) item);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object obj) {
	// instantiateItem returns the page view itself as the key, so an identity check is enough.
	return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {
	return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
	return 1f;
    }

    public void setListener(NoteSelectionListener listener) {
	this.listener = listener;
    }
}
