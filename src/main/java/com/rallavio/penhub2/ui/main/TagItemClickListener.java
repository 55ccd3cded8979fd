/*
 * Handles clicks on Penhub2Activity's drawer menu. Fixed positions post UI message 4103, call
 * showFileImport, switch to a fragment by tag, or toggle an Evernote session. Other positions read
 * a tag name stored on the row view and show the pages carrying that tag. Whatever the position,
 * closing the drawer is posted to the activity's handler rather than done inline.
 */
package com.rallavio.penhub2.ui.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evernote.client.android.InvalidAuthenticationException;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.share.evernote.EvernoteHelper;
import com.rallavio.penhub2.R;

/**
 * Drawer menu clicks: positions 0 to 9 and 11 are fixed entries; 10 (FAVORITE) and higher positions are tag rows.
 */
class TagItemClickListener implements AdapterView.OnItemClickListener {
	final Penhub2Activity activity;

	TagItemClickListener(Penhub2Activity penhub2Activity) {
		super();
		this.activity = penhub2Activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.logDebug("Penhub2Activity", "[TAGING] TagItemClickListener() - clicked: " + "position: " + position + " id: " + id);
		activity.mTagSearchViewVisible = false;
		switch (position) {
		case 0:
			activity.postUiMessage(4103,
					"FRAGMENT_TAG_PEN_REGSITER");
			break;
		// Positions 1, 5, 7, 9 and 11 only close the drawer.
		case 1:
			break;
		case 2:
			activity.showFileImport();
			break;
		case 3:
		// Positions 3 and 4 lead to the same fragment.
		case 4:
			activity.showFragmentByTag("FRAGMENT_TAG_PENHUBINFO_LIST");
			break;
		case 5:
			break;
		case 6:
			activity.showFragmentByTag("FRAGMENT_TAG_USER_GUIDE");
			break;
		case 7:
			break;
		case 8: 	
			try {
				EvernoteHelper sessionManager = EvernoteHelper.getInstance(activity.getApplicationContext());
				// Logged in: log out, refresh the drawer and toast. Otherwise log in. An
				// InvalidAuthenticationException is only logged, and the drawer still closes.
				if (sessionManager.getSession().isLoggedIn()) {
					sessionManager.logout();
					activity.refreshDrawer("FRAGMENT_TAG_BOOK_LIST");
					Toast.makeText(activity.getApplicationContext(), "Successfully logout", Toast.LENGTH_SHORT).show();
				}else{
					sessionManager.login();
				}
			} catch (InvalidAuthenticationException e1) {
				AppLog.logInfo("Penhub2Activity", "Exception from Evernote log in/out : " + e1.getMessage());
			}
			break;
		case 9:
			break;
		case 11:
			break;
		default:
			String selectedTagName = (String) view.getTag(R.id.TAG_NAME);
			// Rows without a TAG_NAME tag only close the drawer.
			if (selectedTagName != null) {
				AppLog.logInfo("Penhub2Activity", "[TAGING] selectedTagName : " + selectedTagName);
				try {
					int[] pageIds = activity.mTagManager.searchPageIndices(selectedTagName);
					// Called before the null check, so a tag with no pages still opens the list,
					// followed by the toast; any exception is logged and swallowed.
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
			break;
		}
		// Runs after this handler returns and clears mTagSearchViewVisible again before closing.
		activity.handler.post(new CloseDrawerRunnable(this));
	}
}
