/*
 * Hosts the pen-notebook screens as fragments in one content frame and keeps the shared status
 * bar, drawer menu and tag search in step with the pen and the back stack. Pen callbacks, import
 * results and fragment requests become Messages or Runnables on handler, which onCreate binds to
 * the main looper. handleMessage then writes the connection text, battery icon, note title or
 * fragment switch into the views. Navigation replaces R.id.fl_drawer_content and pushes back-stack
 * entries named by fragment tag. onBackPressed and onResume read those names to pick the drawer
 * mode and whether the chrome is shown.
 */
package com.rallavio.penhub2.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavio.lib.tag.TagManager;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.overlay.OverlayCalManager;
import com.rallavio.lib.ota.firmware.FirmwareVersion;
import com.rallavio.lib.share.evernote.EvernoteHelper;
import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.pen.ByteCallback;
import com.rallavio.pen.ErrorListener;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.booklist.BookListFragment;
import com.rallavio.penhub2.ui.booklist.NoteCursorItem;
import com.rallavio.penhub2.ui.export.ExportResultListener;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.PenStateListener;
import com.rallavio.penhub2.ui.firmware.FirmwareUpdateFragment;
import com.rallavio.penhub2.ui.guide.UserGuideFragment;
import com.rallavio.penhub2.ui.importer.ImportFragment;
import com.rallavio.penhub2.ui.info.OnPageItemClickedListener;
import com.rallavio.penhub2.ui.info.PenhubInfoFragment;
import com.rallavio.penhub2.ui.overlaycal.OnCalibrationListener;
import com.rallavio.penhub2.ui.overlaycal.OverlayCalFragment;
import com.rallavio.penhub2.ui.pagelist.PageListFragment;
import com.rallavio.penhub2.ui.pagelist.PageSizeChangeListener;
import com.rallavio.penhub2.ui.pageview.PageViewFragment2;
import com.rallavio.penhub2.ui.penregister.OnPenRegisterListener;
import com.rallavio.penhub2.ui.penregister.PenRegisterFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Penhub2Activity extends BaseActivity 
			implements ExportStateListener, 
			ExportResultListener, 
			PenStateListener, 
			OnPageItemClickedListener, 
			OnCalibrationListener,
			OnPenRegisterListener,
			PageSizeChangeListener {

	private static final String TAG = "Penhub2Activity";

	/**
	 * Set true in onSaveInstanceState and false again in onResume; every dialog this class shows
	 * is skipped while it is true.
	 */
	boolean mStateSaved = false;
	private ImageView mMainMenu;
	protected PenInfo mPen;

	private TextView mTvPenConnect;
	ImageView mIvBluetooth;
	private TextView mTvBattery;
	private ImageView mIvBattery;
	TextView mTvNoteTitle;
	PenhubPreferences mPref = null;

	/**
	 * Last battery percentage from onBatteryLevel; handleMessage maps it to one of the battery
	 * icons when a 4101 message arrives.
	 */
	int mPenBatteryLchargeCurrent = 0;
	/**
	 * onBatteryLevel clears this flag; nothing in this class sets it.
	 */
	boolean mBatteryUpdatePending = false;
	SearchView mTagSearchView;
	boolean mTagSearchViewVisible = false;

	LinearLayout mTagFilterListViewContainer;
	ListView mTagFilterListView;
	TagSimpleAdapter mTagSimpleAdapter;
	TagManager mTagManager;

	PenhubMenuDrawerLayout mMainLayout;
	private ListView mLeftDrawerListView;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Filled from DisplayMetrics.densityDpi in onCreate; it is static, so it holds the value from
	 * the most recent onCreate.
	 */
	public static int mScreenDensity;
	
	/**
	 * Set in onCreate when no pen is registered and Bluetooth had to be requested, so the
	 * request-code-5 result can go straight to pen registration once Bluetooth is on.
	 */
	private boolean mBtEnabledOnRegister = false;
	
	/**
	 * Arms the double-press exit on the book list; ResetExitFlagRunnable is posted three seconds
	 * later so a lone press expires.
	 */
	boolean mExitPending = false;
	private int mBookListCurrScrollIdx = 0;

	/**
	 * This is assigned in onCreate and again by the show methods. onBackPressed uses it directly.
	 */
	FragmentManager mFM = null;
	/**
	 * Updated by showFragmentByTag before its transaction and by isTopFragment on each check, so
	 * it holds the last tag seen rather than a guaranteed current top.
	 */
	private String mTopStackName = "FRAGMENT_TAG_BOOK_LIST";
	
	private DrawerListener mDrawerListener;

	/**
	 * Both pen listeners are built once with this activity; mSoundStatusListener must be non-null
	 * for the firmware check on connect to run.
	 */
	private ErrorListener mBatteryListener = new BatteryListener(this); 
	private ByteCallback mSoundStatusListener = new SoundStatusListener(this);

	/**
	 * Registered for broadcast and Bluetooth actions in onCreate and unregistered in onDestroy, so
	 * it only lives between those two calls.
	 */
	private BroadcastReceiver mMsgReceiver = new ActivityActionReceiver(this);

	/**
	 * Created lazily on the first connecting or bonding state and then paused or resumed rather
	 * than recreated; onDestroy stops it.
	 */
	private VisibilityBlinker mBluetoothIconBlinker = null;

	int mLastPdi = 0;
	int mLastNliIdx = 0;

	/**
	 * When set and satisfied, onBackPressed keeps the current screen and skips both the chrome
	 * restore and the default back action.
	 */
	protected Condition mBackPressHandler;

	private TagListAdapter mDrawerMenuAdapter;

	private OverlayCalManager mOverlayCalManager = null;
	
	/**
	 * Posts the import instead of running it, so the work happens later on handler's looper; a
	 * null file does nothing.
	 */
	public void importFile(File file) {
		if (file != null) {
			String path = file.getPath();
			AppLog.info(TAG, "EXPORT:Get the target import file: " + path);

			handler.post(new ImportNoteFileRunnable(this, path));
		}
	}

	@Override
	public void onResult(String result) {
		// Results are posted to handler, so ActivityMessageRunnable runs on the main looper
		// regardless of the caller's thread.
		handler.post(new ActivityMessageRunnable(this, result));
	}

	/**
	 * Checks the entry just under the top of the back stack; with three entries it reads index 1.
	 * Fewer than two entries always gives false.
	 */
	protected boolean isSecondFragment(FragmentManager fm,
			String intentStringType) {
		boolean isTargetFragment = false;
		
		// Pending commits are flushed first so entries from a just-committed transaction are
		// counted.
		fm.executePendingTransactions();
		
		if (fm.getBackStackEntryCount() >= 2) {

			// 뒤로가기 정보
			BackStackEntry backEntry = fm.getBackStackEntryAt(fm
					.getBackStackEntryCount() - 2);
			String str = backEntry.getName();
			AppLog.debug(TAG, "fragment: top fragment is - " + str
					+ " stack count : "
					+ fm.getBackStackEntryCount());

			if (str != null && str.equals(intentStringType)) {
				AppLog.info(TAG, "fragment: Top (" + str + ") is founded");
				isTargetFragment = true;
			}
		}
		
		return isTargetFragment;
	}

	/**
	 * Compares the top back-stack name with the given tag; an empty back stack makes
	 * getBackStackEntryAt fail, so callers check the count first.
	 */
	protected boolean isTopFragment(FragmentManager fm, String intentStringType) {
		boolean isTargetFragment = false;

		if (fm != null) {

			fm.executePendingTransactions();

			// 뒤로가기 정보
			BackStackEntry backEntry = fm.getBackStackEntryAt(fm
					.getBackStackEntryCount() - 1);
			// Side effect: mTopStackName is overwritten by every check, including ones that return
			// false.
			mTopStackName = backEntry.getName();
			AppLog.debug(TAG, "fragment: top fragment is - " + mTopStackName
					+ " stack count : "
					+ fm.getBackStackEntryCount());

			if (mTopStackName != null && mTopStackName.equals(intentStringType)) {
				AppLog.info(TAG, "fragment: Top (" + mTopStackName + ") is founded");
				isTargetFragment = true;
			}
		}

		return isTargetFragment;

	}

	/**
	 * Logs entries from the top down, numbered from the count to 1; the count in the first line is
	 * read before pending transactions are flushed.
	 */
	protected void logBackStack(FragmentManager fm, String tag) {
		BackStackEntry backEntry;
		AppLog.verbose(TAG, tag + "BACK:FragmentInfo: total: " + fm.getBackStackEntryCount());
		fm.executePendingTransactions();
		for (int i = fm.getBackStackEntryCount(); i > 0; i--) {

			backEntry = fm.getBackStackEntryAt(i - 1);
			String str = backEntry.getName();
			AppLog.verbose(TAG, tag + "BACK:backEntry[" + i + "] " + str);

		}
	}

	/**
	 * Opens a screen by tag, skipping it when a fragment with that tag already exists so repeated
	 * requests do not stack duplicates. The new fragment replaces the content frame and is pushed
	 * under the same name, which is what isTopFragment and onBackPressed later compare against.
	 */
	protected void showFragmentByTag(String intentString) {
		Fragment newFragment = null;

		mFM = getSupportFragmentManager();
		
		Fragment existigFragment = mFM.findFragmentByTag(intentString);
		if (existigFragment != null) {
			AppLog.verbose(TAG, "FRAGMENT: top fragment is " + intentString + " skipped");
			return;
		}
		
		FragmentTransaction ft = null;
		// Recorded before the transaction commits, so it already reads the new tag while the
		// commit is pending.
		mTopStackName = intentString;

		AppLog.verbose(TAG, "Overlay::before  start fragment >>>>");
		logBackStack(mFM, "before start fragment");

		if (intentString.equals("FRAGMENT_TAG_PEN_REGSITER")) {
			newFragment = new PenRegisterFragment();
		} else if (intentString.equals("FRAGMENT_TAG_PENHUBINFO_LIST")) {
			newFragment = new PenhubInfoFragment();
		} else if (intentString.equals("FRAGMENT_TAG_USER_GUIDE")) {
			newFragment = new UserGuideFragment();
		} else if (intentString.equals("FRAGMENT_TAG_CAL_VIEW")) {
			// Calibration and firmware update run full screen: the annunciator and action bar are
			// hidden and the drawer's top margin drops to 0 until showChrome runs on back.
			this.hideChrome();
			newFragment = new OverlayCalFragment();
		} else if (intentString.equals("FRAGMENT_TAG_FIRMWARE_UPATE")) {
			this.hideChrome();
			newFragment = new FirmwareUpdateFragment();
		} else if (!intentString.equals("FRAGMENT_TAG_TEST_COMMAND") && intentString.equals("FRAGMENT_TAG_FILE_IMPORT")) {
			newFragment = new ImportFragment();
		}

		ft = mFM.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.replace(R.id.fl_drawer_content, newFragment, intentString);
		// The back-stack name equals the fragment tag, so back-stack lookups by name and
		// findFragmentByTag agree.
		ft.addToBackStack(intentString);
		ft.commit();

		AppLog.verbose(TAG, "Overlay::after start fragment <<<<");
		logBackStack(mFM, "after start fragment");

	}

	/**
	 * Takes the file path from the result Intent's data URI and posts the import to handler; a
	 * null Intent does nothing.
	 */
	public void handleImportIntent(Intent data) {
		if (data != null) {
			String path = data.getData().getPath();
			AppLog.info(TAG, "EXPORT:Get the target import file: " + path);

			handler.post(new ImportNoteRunnable(this, path));
		}
	}

	/**
	 * Message 4097 carries the status text; handleMessage pairs it with the pen state it reads
	 * when the message is handled.
	 */
	protected void postPenStatus(String state) {
		Message msg = Message.obtain(handler, 4097, state);
		handler.sendMessage(msg);
	}

	/**
	 * Generic poster for the numeric message ids handled in handleMessage, such as 4103 for a
	 * fragment switch.
	 */
	void postUiMessage(int msgid, String msg) {
		Message m = handler.obtainMessage(msgid, msg);
		handler.sendMessage(m);
	}

	// Asks the user to turn Bluetooth on if it is present but disabled
	protected boolean ensureBluetoothEnabled() {
		boolean enabled;
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter gives null here and is reported as enabled, so
		// callers go ahead as if Bluetooth were on.
		if (bt != null && !bt.isEnabled()) {
			Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 5 comes back through onActivityResult, which decides whether to
			// continue to pen registration.
			startActivityForResult(i, 5);
			enabled = false;
		} else {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * Wires the in-layout tag SearchView and a tag hint list; mTagManager must exist first because
	 * refreshTagList reads it.
	 */
	private void setupTagFilter() {
		// 1. Setup tag filter UI
		mTagFilterListViewContainer = (LinearLayout) findViewById(R.id.tag_filter_list_container);

		mTagSimpleAdapter = new TagSimpleAdapter(getApplicationContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.action_sub_menu_tag_filter, null);
		mTagFilterListView = (ListView) view.findViewById(R.id.tag_hint_listview);
		mTagFilterListView.setTextFilterEnabled(true);

		// populate tag list
		refreshTagList();

		mTagFilterListView.setAdapter(mTagSimpleAdapter);
		final String hint = "Tag search";

		mTagSearchView = (SearchView) findViewById(R.id.sv_tag_search);
		// The framework SearchView's search button has no public id, so it is looked up by name to
		// swap in the app's own icon.
		int searchBtnId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchButtonImage = (ImageView) mTagSearchView.findViewById(searchBtnId);
		searchButtonImage.setImageResource(R.drawable.btn_top_search_icon);
		mTagSearchView.setQueryHint(hint);

		// Query text, focus changes and hint-list clicks each go to their own listener object, all
		// holding this activity.
		mTagSearchView.setOnQueryTextListener(new SearchQueryListener2(this));

		mTagSearchView.setOnQueryTextFocusChangeListener(new SearchFocusChangeListener(this));
		mTagFilterListView.setOnItemClickListener(new ItemClickListener(this));

	}

	/**
	 * Reloads the hint list from mTagManager; refreshDrawer also calls it so the drawer and the
	 * filter list show the same tags.
	 */
	private void refreshTagList() {
		ArrayList<String> taglist = mTagManager.listTags();
		mTagSimpleAdapter.setItems(taglist);
	}

	/**
	 * The book list is added with the launch Intent's extras as its arguments.
	 */
	private void showBookListFragment() {
		BookListFragment ba = new BookListFragment();
		Bundle b = getIntent().getExtras();
		ba.setArguments(b);

		mFM = getSupportFragmentManager();
		
		FragmentTransaction ft = mFM.beginTransaction();
		
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		// Not added to the back stack, so it stays underneath everything else; a back-stack count
		// of 0 means the book list is showing.
		ft.add(R.id.fl_drawer_content, ba, "FRAGMENT_TAG_BOOK_LIST");
		ft.commit();
	}

	/**
	 * Opens the page view with the page data index and list position in its arguments;
	 * onPageItemClicked passes real indices, the 4103 message passes -1, -1. The quick flag is not
	 * read here.
	 */
	void showPageViewFragment2(int pdi, int itemlist, boolean quick) {
		
		mFM = getSupportFragmentManager();
		
		FragmentTransaction ft = null;
		String ftag = "FRAGMENT_TAG_PAGE_VIEW";
		// Only one page view at a time; a second request while it is showing is logged and
		// ignored.
		Fragment existigFragment = mFM.findFragmentByTag(ftag);
		if (existigFragment != null) {
			AppLog.info(TAG, "showPageViewFragment() - pagView is already running.");
			return;
		}
		
		// The page view is full screen, so the chrome is hidden before the transaction.
		hideChrome();

		Fragment newFragment = new PageViewFragment2();
		Bundle args = new Bundle();
		args.putInt("BUNDLE_KEY_PAGE_DATA_IDX", pdi);
		args.putInt("BUNDLE_KEY_NOTE_LIST_POSITION", itemlist);
		newFragment.setArguments(args);
		mFM = this.getSupportFragmentManager();

		ft = mFM.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		ft.replace(R.id.fl_drawer_content, newFragment, "FRAGMENT_TAG_PAGE_VIEW");
		ft.addToBackStack("FRAGMENT_TAG_PAGE_VIEW");
		// commitAllowingStateLoss lets this run from a handler message that arrives after
		// onSaveInstanceState without raising IllegalStateException.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Goes through showFragmentByTag, so the import screen gets the same duplicate check and
	 * back-stack name.
	 */
	final void showFileImport() {
		showFragmentByTag("FRAGMENT_TAG_FILE_IMPORT");
	}

	// srcType 1: note intent, 2: search result
	final void showPageListFragment2(int srcType, Intent intent, int[] resultList, String result) {

		// Stays null for a srcType other than 1 or 2, in which case the new PageListFragment gets
		// null arguments.
		Bundle pageListArgs = null;

		// Note source: the Intent extras must hold a NoteCursorItem under BUNDLE_KEY_PAGE_LIST,
		// otherwise nothing opens; it is copied under BUNDLE_KEY_NOTE_CURSOR_DATA.
		if (srcType == 1) {
			pageListArgs = intent.getExtras();
			if (pageListArgs == null) {
				return;
			}
			pageListArgs.putInt("BUNDLE_KEY_PAGE_LIST_SOURCE", 1);
			NoteCursorItem nci = (NoteCursorItem) pageListArgs.getParcelable("BUNDLE_KEY_PAGE_LIST");
			if (nci == null) {
				return;
			}

			pageListArgs.putParcelable("BUNDLE_KEY_NOTE_CURSOR_DATA", nci);
		} else if (srcType == 2) {
			// Search source: a fresh Bundle with the matched result ids and the query text.
			pageListArgs = new Bundle();
			pageListArgs.putIntArray("BUNDLE_KEY_SEARCH_RESULT_LIST_DATA", resultList);
			pageListArgs.putString("BUNDLE_KEY_SEARCH_QUERY_TEXT", result);
		}
	
		// Switches the drawer to tag-only mode before the list opens.
		refreshDrawer("FRAGMENT_TAG_PAGE_LIST");


		FragmentManager fragmentMgr = getSupportFragmentManager();
		AppLog.debug(TAG, "showPageListFragment() - getBackStackEntryCount:  " + fragmentMgr.getBackStackEntryCount());
		// This will update the UI components of the page list
		boolean flagFragmentFound = false;
		// With two or more entries the whole back stack is popped, one popBackStack per entry. A
		// page list found on the way first gets the search results through onSearchResultsReady.
		if (fragmentMgr.getBackStackEntryCount() >= 2) {
			// This loop reads mFM while the count above comes from fragmentMgr; both are the
			// same manager, set in onCreate.
			for (int i = mFM.getBackStackEntryCount(); i > 0; i--) {
				// 뒤로가기 정보
				BackStackEntry backEntry = mFM.getBackStackEntryAt(i - 1);
				String str = backEntry.getName();
				AppLog.info(TAG, "showPageListFragment() - [ " + i + " ] th fragment is - " + str);

				if (str != null && str.equals("FRAGMENT_TAG_PAGE_LIST") == true) {

					PageListFragment p2_fg = (PageListFragment) mFM
							.findFragmentByTag("FRAGMENT_TAG_PAGE_LIST");
					AppLog.debug(TAG, "[MARLO] current fragment ------------> " + p2_fg.getTag());
					p2_fg.onSearchResultsReady(2, resultList);
					// popBackStack is asynchronous, so the entry indices read by this loop stay
					// valid until it ends.
					mFM.popBackStack();
					flagFragmentFound = true;
				} else {

					mFM.popBackStack();
				}
			}
		} 

		// Both outcomes then commit a new PageListFragment with pageListArgs, pushed as
		// FRAGMENT_TAG_PAGE_LIST.
		if (flagFragmentFound != true) {
			Fragment fg = new PageListFragment();
			fg.setArguments(pageListArgs);

			FragmentTransaction ft = fragmentMgr.beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			ft.replace(R.id.fl_drawer_content, fg, "FRAGMENT_TAG_PAGE_LIST");
			ft.addToBackStack("FRAGMENT_TAG_PAGE_LIST");
			ft.commit();
		} else {
			Fragment fg = new PageListFragment();
			fg.setArguments(pageListArgs);

			FragmentTransaction ft = fragmentMgr.beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			ft.replace(R.id.fl_drawer_content, fg, "FRAGMENT_TAG_PAGE_LIST");
			ft.addToBackStack("FRAGMENT_TAG_PAGE_LIST");
			ft.commit();
		}
	}

	@Override
	public void onPenStateChanged(ManagerState newState) {
		// Turns each pen manager state into status text sent as message 4097; a new session
		// instead asks for the page view through message 4103, and states without a case are
		// ignored.
		AppLog.info(TAG, "-----------------------------------------------------------");
		AppLog.info(TAG, " PEN:CONNECT - onConnectStateChanged: Pen State ---> " + newState);
		AppLog.info(TAG, "-----------------------------------------------------------");
		switch (newState) {
		case STATE_BLUETOOTH_OFF:
			postPenStatus("Bluetooth is off");
			break;

		case STATE_SCANNING:
			postPenStatus("Searching the pen");
			break;

		case STATE_SCAN_DONE:
			postPenStatus("Searching completed");
			break;

		case STATE_BONDING:
			postPenStatus("Bonding");
			break;

		case STATE_BOND_FAILED:
			postPenStatus("Bondig failed");
			break;

		case STATE_CONNECTING:
			postPenStatus("Connecting");
			break;

		case STATE_CONNECTED:
			postPenStatus("Pen is connected");
			break;

		case STATE_CONNECT_FAILED:
			postPenStatus("Connect failed");
			break;

		case STATE_DISCONNECTED:
			postPenStatus("Pen is disconnected");
			break;

		case STATE_STREAM_PAUSED:
			postPenStatus("Streaming is paused");
			break;
			
		case STATE_NEW_SESSION:
			// Routed through handleMessage, which opens the page view unless calibration is
			// showing.
			postUiMessage(4103, "FRAGMENT_TAG_PAGE_VIEW");
			break;
			
		default:
			break;
		}
	}

	/**
	 * Restores the annunciator and action bar and puts back the drawer top margin from
	 * R.dimen.menu_drawer_top_margine; it undoes hideChrome.
	 */
	private void showChrome() {

		// Move top margin
		FrameLayout.LayoutParams frmParams = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
		frmParams.topMargin = getResources().getDimensionPixelSize(R.dimen.menu_drawer_top_margine);
		mMainLayout.setLayoutParams(frmParams);
		RelativeLayout annun = (RelativeLayout) this.findViewById(R.id.include_penhub_annunciator);
		annun.setVisibility(View.VISIBLE);

		LinearLayout penhubActionbar = (LinearLayout) this.findViewById(R.id.include_penhub_actionbar);
		penhubActionbar.setVisibility(View.VISIBLE);

	}

	/**
	 * A null EvernoteHelper counts as logged out.
	 */
	private boolean isEvernoteLoggedIn() {
		EvernoteHelper evernoteManager = EvernoteHelper.getInstance(this);
		if (evernoteManager != null) {
			return evernoteManager.getSession().isLoggedIn();
		}
		return false;
	}

	/**
	 * Hides both bars and sets the drawer's top margin to 0 so the content fills the screen.
	 */
	private void hideChrome() {

		RelativeLayout annun = (RelativeLayout) this.findViewById(R.id.include_penhub_annunciator);
		annun.setVisibility(View.GONE);

		LinearLayout penhubActionbar = (LinearLayout) this.findViewById(R.id.include_penhub_actionbar);
		penhubActionbar.setVisibility(View.GONE);

		// Move top margin
		FrameLayout.LayoutParams frmParams = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
		frmParams.topMargin = 0;
		mMainLayout.setLayoutParams(frmParams);

	}

	/**
	 * A true flag restores the chrome and false hides it.
	 */
	@Override
	public void onFlagChanged(boolean show) {
		AppLog.info(TAG, "Overlay::onActionbarOnOffClicked: show? " + show);
		if (show == true) {
			showChrome();
		} else {
			hideChrome();
		}
	}

	
	/**
	 * Each asset name in the firmware folder goes through FirmwareVersion.setFirmwareFile, and the result is
	 * not used. An IOException is only printed.
	 */
	private void listFirmwareAssets() {
		AssetManager am = getResources().getAssets();
		try {
			String[] assets = am.list("firmware");
			for (String f : assets) {
				FirmwareVersion.setFirmwareFile(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rebuilds the drawer adapter each time. For FRAGMENT_TAG_BOOK_LIST it holds the tags plus
	 * five menu entries and uses TagItemClickListener. Any other value, including null, gives tags
	 * only with TagPageClickListener.
	 */
	void refreshDrawer(String pageJustviewed) {
		mDrawerMenuAdapter = new TagListAdapter(getApplicationContext());
		ArrayList<String> itemlist = mTagManager.listTags();
		MenuItemData nmi ;
		if (pageJustviewed != null && pageJustviewed.equals("FRAGMENT_TAG_BOOK_LIST")) {
			ArrayList<MenuItemData> menuItemList = new ArrayList<>();
			// Entries 0 to 3 always appear and one of 4 or 5 follows, so R.array.home_menu needs
			// at least six entries.
			String[] homeMenus = getResources().getStringArray(R.array.home_menu);
			nmi = new MenuItemData(homeMenus[0], R.drawable.ico_penregistration_menu);
			menuItemList.add(nmi);
			nmi = new MenuItemData(homeMenus[1], R.drawable.ico_import_menu);
			menuItemList.add(nmi);
			nmi = new MenuItemData(homeMenus[2], R.drawable.ico_information_menu);
			menuItemList.add(nmi);
			nmi = new MenuItemData(homeMenus[3], R.drawable.ico_userguide_menu);
			menuItemList.add(nmi);

			// Logged out shows entry 4 and logged in shows entry 5, both with the same icon.
			if (isEvernoteLoggedIn() == false) {
				nmi = new MenuItemData(homeMenus[4], R.drawable.ico_evernotelogout_menu);
			} else {
				nmi = new MenuItemData(homeMenus[5], R.drawable.ico_evernotelogout_menu);
			}
			menuItemList.add(nmi);
			mDrawerMenuAdapter.setItemsWithMenu(itemlist, menuItemList);
			// Assign listener to listview
			mLeftDrawerListView.setAdapter(mDrawerMenuAdapter);
			mLeftDrawerListView.setOnItemClickListener(new TagItemClickListener(this));

		} else {

			// Page-list mode: tags only, and clicks go to TagPageClickListener.
			mDrawerMenuAdapter.setItems(itemlist);
			mLeftDrawerListView.setAdapter(mDrawerMenuAdapter);
			mLeftDrawerListView.setOnItemClickListener(new TagPageClickListener(this));
			
		}

		// Redraw the drawer
		mMainLayout.invalidate();
		
		// Keeps the tag hint list in step with the drawer's tag list.
		refreshTagList();

	}
	
	/**
	 * Runs the same pen teardown as onDestroy when the object is garbage-collected.
	 */
	@Override 
	public void finalize() {
		AppLog.info(TAG, "####!#### finalize()");
		penManager.disconnectPen();
		penManager.resetStreamListener();
		penManager.setConnectStateListener2(null);
	}

	/**
	 * Request 5 is the Bluetooth enable request from ensureBluetoothEnabled and request 6 is
	 * handled as an import. After super, every attached fragment gets the same result too, but
	 * only when data is non-null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.info(TAG, "onActivityResult() - request code --> " + requestCode + " Result: " + resultCode);
		switch (requestCode) {
		case 5:
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			// Registration continues only if onCreate set mBtEnabledOnRegister and Bluetooth is
			// now on; the flag is cleared either way, so it applies to one result only.
			if (mBtEnabledOnRegister && bt.isEnabled()) {
				handler.post(new PenRegisterRunnable(this));
			} else {
				postPenStatus("Bluetooth is off");
			}
			mBtEnabledOnRegister = false;
			break;

		case 6:
			// handleImportIntent also checks data, so this check keeps it from logging or posting
			// for an empty result.
			if (data != null) {
				handleImportIntent(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

		// Pass the result on to the fragments
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			// Results without data are not forwarded to fragments.
			if (data != null) {
				AppLog.debug(TAG, "Image::request code: " + requestCode + " resultCode: " + resultCode + "Data: " + data);
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				} else {
					AppLog.debug(TAG, "Image::fragment is null");
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		AppLog.info(TAG, "####!#### onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Clears mStateSaved so dialogs may show again, then picks the drawer mode from the top
		// back-stack name.
		AppLog.info(TAG, "####!#### onResume()");
		mStateSaved = false;
		
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// An empty back stack gives null here, which selects book-list mode.
		String top = count == 0 ? null : fm.getBackStackEntryAt(count - 1).getName();
		if ("FRAGMENT_TAG_PAGE_LIST".equals(top) || "FRAGMENT_TAG_PAGE_VIEW".equals(top)) {
			refreshDrawer("FRAGMENT_TAG_PAGE_LIST");
		} else {
			refreshDrawer("FRAGMENT_TAG_BOOK_LIST");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppLog.info(TAG, "####!#### onPause()");

		// Open confirm dialogs are closed whenever the activity leaves the foreground.
		ConfirmDialogs.dismissAll(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppLog.info(TAG, "####!#### onDestroy()");

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mMsgReceiver);

		if (mBluetoothIconBlinker != null) {
			// Stops the blink thread so it does not outlive the activity.
			mBluetoothIconBlinker.requestStop();
		}

		if (penManager != null) {
			penManager.disconnectPen();
			penManager.resetStreamListener();
			penManager.setConnectStateListener2(null);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.info(TAG, "####!#### onDestroy()");

		// Guards the dialog calls in onCreate, handleMessage and checkFirmwareUpdate until
		// onResume clears it.
		mStateSaved = true; 
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are looked up first, mTagManager exists before setupTagFilter and
		// refreshDrawer, and handler is assigned before the posting methods run.
		super.onCreate(savedInstanceState);
		AppLog.info(TAG, "####!#### onCreate()");
		setContentView(R.layout.penhub2activity);

		mIvBluetooth = (ImageView) findViewById(R.id.iv_annun_bluetooth);
		mTvPenConnect = (TextView) findViewById(R.id.tv_annun_pen_connect);
		mTvBattery = (TextView) findViewById(R.id.tv_indicator_battery);
		mIvBattery = (ImageView) findViewById(R.id.iv_indicator_battery);
		mTvNoteTitle = (TextView) findViewById(R.id.tv_note_title);
		mMainMenu = (ImageView) findViewById(R.id.iv_main_menu);

		// setupTagFilter and refreshDrawer both read mTagManager, so it is created first.
		mTagManager = new TagManager(getApplicationContext());
		setupTagFilter();
		mMainMenu.setOnClickListener(new DrawerToggleClickListener(this));

		mMainLayout = (PenhubMenuDrawerLayout) findViewById(R.id.menu_drawer_layout);
		mDrawerListener = new DrawerStateListener(this);
		mMainLayout.setDrawerListener(mDrawerListener);
		mMainLayout.setRightMargine(R.dimen.menu_drawer_right_margine);
		mLeftDrawerListView = (ListView) findViewById(R.id.menu_left_drawer);
		mMainLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Book-list mode first, because the book list is the first screen.
		refreshDrawer("FRAGMENT_TAG_BOOK_LIST");
		mFM = getSupportFragmentManager();
		// After a restore the fragment manager brings back its own fragments, so the book list is
		// added only on a fresh start.
		if (savedInstanceState == null) {
			showBookListFragment();
		}

		// The receiver gets the app's navigation actions, the pen broadcast actions and Bluetooth
		// adapter state changes.
		IntentFilter filter = new IntentFilter("BR_MSG_ACTION_GO_PAGE_LIST_VIEW");
		filter.addAction("PGSDK_BR_MSG_PEN_CONNECTED");
		filter.addAction("PGSDK_BR_MSG_PEN_DISCONNECTED");
		filter.addAction("PGSDK_BR_MSG_PEN_CONNECT_FAILED");
		filter.addAction("PGSDK_BR_MSG_PEN_BATTERY_STATUS");
		filter.addAction("PGSDK_BR_MSG_PEN_MEMORY_STATUS");
		filter.addAction("BR_MSG_ACTION_GO_PAGE_VIEW");
		filter.addAction("BR_MSG_ACTION_GO_CAL_VIEW");
		filter.addAction("BR_MSG_ACTION_GO_FW_UPATE");
		filter.addAction("BR_MSG_ACTION_GO_COMMAND_TEST");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mMsgReceiver, filter);

		mPref = PenhubPreferences.getInstance(getApplicationContext());
		// The registered pen is rebuilt from preferences on each onCreate, always as type ADP_611.
		mPen = new PenInfo(PenType.ADP_611, mPref.getRegisteredPenName(), mPref.getRegisteredPenAddress(), mPref.getRegisteredPenSerial(),
				mPref.getRegisteredPenHwid(), mPref.getRegisteredPenFwver());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only used for the metrics log below and the public static field.
		mScreenDensity = metrics.densityDpi;
		String densityName;
		switch (mScreenDensity) {
		case 240:
			densityName = "DENSITY_XXXHIGH";
			break;
		case 320:
			densityName = "DENSITY_XHIGH";
			break;
		case 480:
			densityName = "DENSITY_XXHIGH";
			break;
		case 640:
			densityName = "DENSITY_XXXHIGH";
			break;
		default:
			densityName = "dpi";
			break;
		}
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;

		// An all-zero address means no pen has been registered yet
		boolean btEnabled = ensureBluetoothEnabled();
		if (mPen.address.equals("00:00:00:00:00:00")) {
			if (btEnabled) {
				// Skips the registration dialog if state was already saved.
				if (mStateSaved == false) {
					ConfirmDialogs.show(this, null, "Please register pen first. \nTurn on the pen then click 'OK'",
							new PenRegisterDialogClickListener(this));
				}
			} else {
				// Bluetooth was off, so registration waits for the request-code-5 result in
				// onActivityResult.
				mBtEnabledOnRegister = true;
			}
		}

		// All Messages and Runnables in this class go to this handler, which runs them on the main
		// thread.
		handler = new ActivityHandler(this, Looper.getMainLooper());

		AppLog.debug(TAG, "Metrics : ++++++++++++++++++++++++++++++++++++++++++++++++");
		AppLog.debug(TAG, "Metrics : +        DPI : " + densityName);
		AppLog.debug(TAG, "Metrics : +        Height : " + mScreenHeight);
		AppLog.debug(TAG, "Metrics : +        width : " + mScreenWidth);
		AppLog.debug(TAG, "Metrics : +        dummy : " + getResources().getString(R.string.resource_type));
		AppLog.debug(TAG, "Metrics : ++++++++++++++++++++++++++++++++++++++++++++++++");

		// Runs last and does not affect the rest of onCreate; its effect is whatever
		// FirmwareVersion.setFirmwareFile does with each name.
		listFirmwareAssets();
	}

	@Override
	public void onBackPressed() {

		// Collapses the tag search view on each back press, even one that ends up doing nothing
		// else.
		mTagSearchView.setIconified(true);
		
		logBackStack(mFM, "before onBackPressed");

		// Pending commits are flushed so the count matches what is on screen.
		mFM.executePendingTransactions();
		int fmSize = mFM.getBackStackEntryCount();
		// Count 0 means only the book list is left: the first press shows a toast and arms
		// mExitPending, and a second press within three seconds goes to the default action.
		if (fmSize == 0) {

			if (mExitPending == false) {
				Toast.makeText(this, "Press 'Back' to exit", Toast.LENGTH_SHORT).show();
				mExitPending = true;
				handler.postDelayed(new ResetExitFlagRunnable(this), 3 * 1000);
				return;
			}
			// exiting
			super.onBackPressed();
		} else if (fmSize == 1) {

			// The note title falls back to the app name, uppercased by onMessage.
			onMessage(getResources().getString(R.string.APP_NAME));

			// 1. If on top fragment is PageList, stay on it and refresh
			// thumbnail
			if (isTopFragment(mFM, "FRAGMENT_TAG_PAGE_LIST") == true) {
				PageListFragment p2_fg = (PageListFragment) mFM.findFragmentByTag("FRAGMENT_TAG_PAGE_LIST");
				// If the page list reports true, the press is consumed and the rest of the method
				// is skipped.
				if (p2_fg != null && p2_fg.updateScreenMetrics() == true) {
					return;
				}
			} else if (isTopFragment(mFM, "FRAGMENT_TAG_PAGE_VIEW") == true) {
				refreshDrawer("FRAGMENT_TAG_BOOK_LIST");

				BookListFragment b_fg = (BookListFragment) mFM.findFragmentByTag("FRAGMENT_TAG_BOOK_LIST");
				b_fg.updateScreenMetrics();
			} else if (isTopFragment(mFM, "FRAGMENT_TAG_PEN_REGSITER") == true) {
			}
			// Runs after every one-entry branch except the consumed page-list case, so the drawer
			// always ends in book-list mode and the book list's metrics are refreshed.
			refreshDrawer("FRAGMENT_TAG_BOOK_LIST");
			BookListFragment b_fg = (BookListFragment) mFM.findFragmentByTag("FRAGMENT_TAG_BOOK_LIST");
			b_fg.updateScreenMetrics();

		} else  if (fmSize > 1) {
			
			// Example: with [PAGE_LIST, PAGE_VIEW] the second entry is the page list, so the else
			// branch refreshes the page list; with [PEN_REGSITER, PAGE_VIEW] the book list is
			// refreshed instead.
			if (isTopFragment(mFM, "FRAGMENT_TAG_PAGE_VIEW") == true && !isSecondFragment(mFM, "FRAGMENT_TAG_PAGE_LIST")) {
				refreshDrawer("FRAGMENT_TAG_BOOK_LIST");

				BookListFragment b_fg = (BookListFragment) mFM.findFragmentByTag("FRAGMENT_TAG_BOOK_LIST");
				b_fg.updateScreenMetrics();


			} else {
				refreshDrawer("FRAGMENT_TAG_PAGE_LIST");
				PageListFragment p2_fg = (PageListFragment) mFM.findFragmentByTag("FRAGMENT_TAG_PAGE_LIST");
				if (p2_fg != null) {
					// The refresh is posted so it runs after the pop from super.onBackPressed
					// below.
					handler.post(new PageListRefreshRunnable(this,p2_fg));
				}
			}
		}

		// Keep the page view if its controller asks for it
		if (mBackPressHandler != null &&  mBackPressHandler.isSatisfied() == true) {
			// The controller is kept as long as it stays satisfied, so later presses ask it again.
			AppLog.info(TAG, "BACK:onBackPressed() - keep the page view...");
		} else {
			// release controller if it has
			mBackPressHandler = null;

			// Every real back action restores the chrome, since the full-screen screens are the
			// ones being left.
			showChrome();
			
			logBackStack(mFM, "after onBackPressed");
					
			// Pops the top back-stack entry, or finishes the activity when the count was 0 and the
			// exit was confirmed.
			super.onBackPressed();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.penhub_menu, menu);
		// This action-bar SearchView is separate from mTagSearchView and has its own listener.
		MenuItem seachMI = menu.findItem(R.id.action_tag_search);
		SearchView mSearchView = (SearchView) seachMI.getActionView();
		mSearchView.setQueryHint("Search");
		mSearchView.setOnQueryTextListener(new SearchQueryListener(this, mSearchView));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search action is hidden while the left drawer is open and shown again when it
		// closes.
		boolean drawerOpen = mMainLayout.isDrawerOpen(mLeftDrawerListView);
		menu.findItem(R.id.action_tag_search).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean test = false;
		switch (item.getItemId()) {
		case R.id.action_tag_search:
			// The search item is reported as handled here; its SearchView does the work.
			test = true;
			break;

		default:
			test = super.onOptionsItemSelected(item);
		}

		return test;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The caller owns the condition; onBackPressed drops it the first time it is not satisfied.
	 */
	public void setBackPressHandler(Condition c) {
		mBackPressHandler = c;
	}

	/**
	 * The text comes from the message, but the icon and poller decisions read
	 * penManager.getPenState() when the message is handled, which can be later than the state that
	 * produced the text.
	 */
	@Override
	protected void handleMessage(Message msg) {
		// Message 4097 updates the status text, battery and Bluetooth icons, 4101 the battery,
		// 4102 the note title and 4103 switches fragments; other ids are ignored.
		ManagerState ps = ManagerState.STATE_NONE;
		switch (msg.what) {
		case 4097: // pen state
			AppLog.info(TAG, "PEN:CONNECT -  UI_UPDATE_PEN_STATE_STATE: ---> " + (String) msg.obj);
			mTvPenConnect.setText((String) msg.obj);

			// BLUETOOTH_OFF resets the battery display, BOND_FAILED asks to register again,
			// CONNECTING or BONDING starts blinking, CONNECTED stops it, and any other state
			// resets the battery and shows the icon.
			ps = penManager.getPenState();
			if (ps == ManagerState.STATE_BLUETOOTH_OFF) {
				mTvBattery.setText("0 %");
				mIvBattery.setImageResource(R.drawable.indicator_battery_disable);
			} else
			if ( ps == ManagerState.STATE_BOND_FAILED && mStateSaved == false) {
				ConfirmDialogs.show(this, null, "Please register pen first. \nTurn on the pen then click 'OK'",
						new PenRegisterDialogListener2(this));
			} else if (ps == ManagerState.STATE_CONNECTING || ps == ManagerState.STATE_BONDING) {
				AppLog.info(TAG, "!!!!!!!!!!!!! BLUETOOTH PEN_CONNECT_STATE.STATE_CONNECTING ");
				mTvBattery.setText("0 %");
				mIvBattery.setImageResource(R.drawable.indicator_battery_disable);
				
				// Start thread if not running
				if (mBluetoothIconBlinker == null) {
					// The blinker runs on its own thread; later connecting states resume it
					// instead of starting another thread.
					mBluetoothIconBlinker = new VisibilityBlinker(this);
					new Thread(mBluetoothIconBlinker).start();
				} else {
					mBluetoothIconBlinker.resume();
				}
				
			} else if (ps == ManagerState.STATE_CONNECTED) {
				// Connected shows the full-battery icon until a 4101 message brings the real
				// level.
				mIvBattery.setImageResource(R.drawable.indicator_battery_01);

				if (mBluetoothIconBlinker != null) {
					mBluetoothIconBlinker.requestPause();
				}
				mIvBluetooth.setVisibility(View.VISIBLE);

				// Firmware is checked only when mSoundStatusListener exists, after asking the pen's sound status with it.
				if (mSoundStatusListener != null) {
					// The sound status request and the firmware check both run on each connected
					// message.
					penManager.penGetSoundStatus2(mSoundStatusListener);

					// Check firmware update
					this.checkFirmwareUpdate();
				}

			} else {
				// Any other state, such as disconnected or scanning, leaves the icon steady and
				// visible and resets the battery display.
				mTvBattery.setText("0 %");
				mIvBattery.setImageResource(R.drawable.indicator_battery_disable);
				if (mBluetoothIconBlinker != null) {
					mBluetoothIconBlinker.requestPause();
				}
				mIvBluetooth.setVisibility(View.VISIBLE);
			}

			break;
		case 4101: // battery level
			AppLog.info(TAG, "[BLE:BATTERY] GOT A UI_MSG_PEN_BATTERY_INFO");
			ps = penManager.getPenState();
			mTvBattery.setText((String) msg.obj);
			if (ps == ManagerState.STATE_CONNECTED) {
				// Ten-point steps: 85 maps to indicator_battery_02 and 10 to indicator_battery_09;
				// the percentage comes from mPenBatteryLchargeCurrent, not from the message text.
				if (mPenBatteryLchargeCurrent >= 90) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_01);
				} else if (mPenBatteryLchargeCurrent >= 80) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_02);
				} else if (mPenBatteryLchargeCurrent >= 70) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_03);
				} else if (mPenBatteryLchargeCurrent >= 60) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_04);
				} else if (mPenBatteryLchargeCurrent >= 50) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_05);
				} else if (mPenBatteryLchargeCurrent >= 40) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_06);
				} else if (mPenBatteryLchargeCurrent >= 30) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_07);
				} else if (mPenBatteryLchargeCurrent >= 20) {
					mIvBattery.setImageResource(R.drawable.indicator_battery_08);
				} else if (mPenBatteryLchargeCurrent >= 10) {
					// Below 10 no branch matches, so the previous icon stays.
					mIvBattery.setImageResource(R.drawable.indicator_battery_09);
				}
			} else {
				mIvBattery.setImageResource(R.drawable.indicator_battery_disable);
			}
			break;
		case 4102: // note title
			AppLog.info(TAG, "[marlo] Got UI_MSG_NOTE_TITLE_UPDATE: " + (String) msg.obj);
			// The text arrives already uppercased by onMessage.
			mTvNoteTitle.setText((String) msg.obj);
			break;
		case 4103: // fragment switch
			String intent = (String) msg.obj;
			// Activity specific jump by command from fragment
			if (intent.equals("FRAGMENT_TAG_PAGE_VIEW") == true) {
				// The -1 indices mark a jump that no list click triggered. While the calibration screen
				// is up, the pen's taps are its corners and open no page view.
				if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_CAL_VIEW") == null) {
					showPageViewFragment2(-1, -1, true);
				}
			} else if (intent.equals("FRAGMENT_TAG_PEN_REGSITER") == true && 
					this.ensureBluetoothEnabled() == true) {
				// Registration opens only when ensureBluetoothEnabled reports Bluetooth on;
				// otherwise the enable request is launched and the screen is not shown.
				this.showFragmentByTag("FRAGMENT_TAG_PEN_REGSITER");
			}
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onPageItemClicked(int ndx, int nliIndex) {
		AppLog.info(TAG, "#### onPageItemClicked() - PageDataIdx: " + ndx);
		// A list click passes real indices, unlike the -1 used by the new-session jump.
		showPageViewFragment2(ndx, nliIndex, false);
	}
	
	@Override
	public void onFirmwareUpdateClicked() {
		// Reuses showFragmentByTag, which hides the chrome for this tag.
		showFragmentByTag("FRAGMENT_TAG_FIRMWARE_UPATE");
	}

	@Override
	public void onBatteryLevel(int percent) {
		// Example: 85 becomes "85 %", which is sent as message 4101; the percentage is stored
		// first because handleMessage reads the field, not the text.
		mBatteryUpdatePending = false;
		mPenBatteryLchargeCurrent = percent;
		String battString = String.format("%d %%", mPenBatteryLchargeCurrent);
		Message msg = Message.obtain(handler, 4101, battString);
		handler.sendMessage(msg);
	}

	@Override
	public void onMessage(String title) {
		AppLog.info(TAG, "[marlo] Send UI_MSG_NOTE_TITLE_UPDATE: " + title);
		// Titles are uppercased before display; a null title would throw here.
		Message msg = Message.obtain(handler, 4102, title.toUpperCase());
		handler.sendMessage(msg);
	}
	
	@Override
	public void onCalibrationFinished(int failed, int retry) {
		// Only logged; the failure and retry counts are not used.
		AppLog.info(TAG, "Overlay::OnNotifyCalCompleted() - Calibration is completed");
	}

	/**
	 * Returns true and, unless state is saved, shows the update dialog when
	 * FirmwareVersion.isVersionSupported accepts the pen's reported version number.
	 */
	private boolean checkFirmwareUpdate() {
		boolean newerFirmware = false;
		int penFirmwareVersion = penManager.getVersionNumber();
		if (FirmwareVersion.isVersionSupported(penFirmwareVersion) == true) {
			newerFirmware = true;
			if (this.mStateSaved == false) {
				ConfirmDialogs.show(this, "Firmware Update", "New firmware is available.\nUpdate it on 'Information>Firmware Update", new NoOpDialogListener(this));
			}
		}
		return newerFirmware;
	}
}
