/*
 * Handles clicks in a tag list. The clicked row's TAG_NAME tag selects a tag, its page indices are
 * looked up and shown in the page list, with a toast when the lookup returns null, and then a
 * TagPageCloseDrawerRunnable is posted to close the start drawer.
 */
package com.rallavio.penhub2.ui.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;

class TagPageClickListener implements AdapterView.OnItemClickListener {
	final Penhub2Activity activity;

	TagPageClickListener(Penhub2Activity penhub2Activity) {
		super();
		this.activity = penhub2Activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.logDebug("Penhub2Activity", "[TAGING] TagItemClickListener() - clicked: " + "position: " + position + " id: " + id);
		
		String selectedTagName = (String) view.getTag(R.id.TAG_NAME);
		// Rows without a tag name skip the lookup and only close the drawer.
		if (selectedTagName != null) {
			AppLog.logInfo("Penhub2Activity", "[TAGING] selectedTagName : " + selectedTagName);
			try {
				int[] pageIds = activity.mTagManager.searchPageIndices(selectedTagName);
				// Opens the list even when pageIds is null; lookup or display exceptions are
				// logged and swallowed.
				activity.showPageListFragment2(2, null, pageIds, selectedTagName);
				
				if (pageIds == null)
				{
					Toast.makeText(activity, "No page founded", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.logInfo("Penhub2Activity", "[TAGING] Exception: " + e.getMessage());
			}
		}
		
		activity.handler.post(new TagPageCloseDrawerRunnable(this));
	}
}
