/*
 * Shows the pages of one note, or of a set of search hits, as a grid of thumbnails with a bottom
 * menu for sharing, deleting, selecting and sorting. Page rows come from the page and document
 * stores through the loaders, are wrapped in a PageAdapter and pushed into the PageListAdapter
 * behind the grid, while pageItems keeps the same rows for click lookups. onCreate sizes
 * thumbnails from the display, then onCreateView builds the thumbnail loader and binds data before
 * the grid receives its adapter. Toggle buttons open one sub menu at a time in subMenuGroup, and
 * selection mode, which long clicks flip, decides whether a tap checks a page or opens it. Pen
 * connection messages become state changes and connect requests, and the connect thread and
 * thumbnail loader are stopped in onPause and restarted in onResume.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallavio.lib.bitmap.cache.ImageCache;
import com.rallavio.lib.image.loader.ThumbnailLoader;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.lib.pagedata.PageAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageDataAdapter;
import com.rallavio.lib.pagedata.PageType;
import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.export.ParentFragment;
import com.rallavio.penhub2.ui.export.SortOrder;
import com.rallavio.penhub2.ui.booklist.NoteCursorItem;

import java.util.ArrayList;

/**
 * Handles grid clicks and long clicks itself; the host activity must supply the page-click and
 * title listeners, as onAttach enforces.
 */
public class PageListFragment extends ParentFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	
	private static final String TAG = "PageListFragment";
	
	ToggleButton sortToggle;

	ToggleButton selectToggle;

	View subMenuView;

	LinearLayout subMenuGroup;

	private LinearLayout mainMenuGroup;

	private PageSizeChangeListener itemClickListener;

	/**
	 * Whether taps check pages instead of opening them; long clicks flip it and resetMenu turns it
	 * off.
	 */
	boolean selectMode = false;
	
	private ToggleButton shareToggle;
	
	private ToggleButton deleteToggle;
	
	private TextView ascByPageButton;
	
	private TextView descByDateButton;
	
	/**
	 * Note read from the arguments on the first bind and reused by later reloads; awaitSyncSignal
	 * does nothing while it is null.
	 */
	private NoteCursorItem noteCursorItem = null;
	
	/**
	 * Title passed to updateNoteTitle by refreshPageList; set from the note name, the search query
	 * or the temporary-note string by whichever loader ran last.
	 */
	private String queryText = "";
	
	private ToggleButton jorteToggle;
	
	PageListAdapter pageAdapter;

	private PageAdapter pageListData = null;

	/**
	 * Rows behind the grid in display order; onItemClick reads it by item id, so it has to match
	 * the list most recently handed to the adapter.
	 */
	ArrayList pageItems = null;
	
	/**
	 * Filled by collectSelectedPages with the checked pages handed to uploadImages.
	 */
	ArrayList selectedPages = null;
	
	/**
	 * Set only after the bind in onCreateView finishes without an exception.
	 */
	private boolean pagesBound = false;
	
	int selectedIndex = 0;
	
	/**
	 * Thumbnail width in pixels from computeThumbWidth; thumbHeight is 1.5 times it, truncated.
	 */
	int thumbWidth;
	
	int thumbHeight;

	/**
	 * Width that computeThumbWidth fits to one more column than thumbWidth.
	 */
	int defaultThumbWidth;
	
	int defaultThumbHeight;
	
	/**
	 * Pixel spacing from the dimension resource, subtracted per column when widths are computed.
	 */
	int thumbSpacing;
	
	ThumbnailLoader thumbLoader;

	ScaleGestureDetector scaleDetector;
	
	GridView gridView;
	
	PageListCallback pageListListener = new PageListCallbackImpl(this);
	
	/**
	 * Set only by setSelectMode, which keeps it equal to selectMode.
	 */
	boolean selectModeRequested = false;
	
	private boolean sortEnabled = false;
	
	private boolean shareEnabled = false;
	
	private View.OnClickListener shareClickListener = new ShareClickListener(this);

	private View.OnClickListener deleteClickListener = new DeleteClickListener(this);

	private View.OnClickListener selectClickListener = new SelectClickListener(this);

	private View.OnClickListener sortClickListener = new SortClickListener(this);

	private View.OnClickListener jorteClickListener = new SelectModeClickListener(this);
	
	private View.OnClickListener evernoteClickListener = new UploadClickListener(this);

	private View.OnClickListener emailClickListener = new EmailClickListener(this);
	
	private View.OnClickListener othersClickListener = new OthersClickListener(this);
	
	NoteActionCallback emailShareCallback = new ShareTypeListener(this);
	
	NoteActionCallback otherShareCallback = new ShareOtherListener(this);
	
	private View.OnClickListener sortOptionClickListener = new SortOrderClickListener(this);
	
	float scaleFactor2 = 1.0f;
	
	float pendingScaleFactor = 1.0f;
	
	private final float minScale = 0.1f;
	
	private final float maxScale = 5.0f;
	
	private float currentScale = 1.0f;
	
	float scaleOffset = 0.0f;
	
	private StateReasonListener stateListener = new ConnectStateListener(this);
	
	public PageListFragment() {

		// Required empty public constructor
	
	}
	
	/**
	 * Load pages from a note whose specific document index is designated.
	 */
	private PageAdapter loadPagesForNote(int docDataIdx, String sortOrderOption) {
		// Returns null only when the fragment has no activity; a missing document clears any
		// existing pageItems and the result still wraps that list.
		PageAdapter pageListData = null;
		if (getActivity() != null) {
			DocumentDataAdapter docAdapter = new DocumentDataAdapter(getActivity());
			PageDataAdapter pageAdapter = new PageDataAdapter(getActivity());
			DocumentData docData = docAdapter.findById((long) docDataIdx);
			if (docData == null) {
				if (pageItems != null) {
					pageItems.clear();
				}
			} else {
				// The note name becomes the title.
				queryText = docData.name;
				// Page order sorts on the Page_Address64 column and any other order on
				// Modify_Date; sortOrderOption is passed through unchanged with either column.
				if (sortOrder == SortOrder.ORDER_BY_PAGE) {
					pageItems = pageAdapter.queryPagesSorted(docDataIdx, null, "Page_Address64", sortOrderOption);
				} else {
					pageItems = pageAdapter.queryPagesSorted(docDataIdx, null, "Modify_Date", sortOrderOption);
				}
			}
			pageListData = new PageAdapter(getActivity(), pageItems);
		}
		return pageListData;
	}

	/**
	 * Load pages from provided arguments bundled. 
	 */
	private PageAdapter loadPagesFromArguments(Bundle bundle) {
		PageAdapter pageListData = null;
		// Source 1 means the arguments describe a note; any other value is read as a search result
		// carrying page indexes and the query text.
		if (bundle.getInt("BUNDLE_KEY_PAGE_LIST_SOURCE") == 1) {
			// The note is read from the arguments only once and then cached in noteCursorItem for
			// later reloads.
			if (noteCursorItem == null) {
				Bundle dataBundle = getArguments();
				if (dataBundle == null) {
					AppLog.info(TAG, "[Exception] PG_Data_BindData() bundle is null");
					return null;
				}
				noteCursorItem = dataBundle.getParcelable("BUNDLE_KEY_NOTE_CURSOR_DATA");
				if (noteCursorItem == null) {
	                AppLog.info(TAG, "[Exception] Book Information is null");
	            }
			}
			AppLog.debug(TAG, "backup::Note Info -----------------------------------");
			AppLog.debug(TAG, "backup::Note Info: Note State  : " + noteCursorItem.state);
			AppLog.debug(TAG, "backup::Note Info: DocData Idx : " + noteCursorItem.index);
			// Only Active and Backup notes load pages here; None and every other state give a null
			// adapter, whereas awaitSyncSignal loads temporary pages for None.
			switch (noteCursorItem.state) {
			case None:
				pageListData = null;
				break;
			case Active:
			case Backup:
				pageListData = loadPagesForNote(noteCursorItem.index, sortDirection);
				break;
			default:
				pageListData = null;
				break;
			}
		} else {
			int[] pgIdxes = bundle.getIntArray("BUNDLE_KEY_SEARCH_RESULT_LIST_DATA");
			queryText = bundle.getString("BUNDLE_KEY_SEARCH_QUERY_TEXT");
			pageListData = loadSearchResults(pgIdxes);
		}
		return pageListData;
	}

	/**
	 * Load pages marked as having search-hit.
	 */
	private PageAdapter loadSearchResults(int[] pgIdxes) {
		PageAdapter result = null;
		// Null or empty input, or no activity, returns null and leaves pageItems as it was.
		if (pgIdxes != null && pgIdxes.length > 0 && getActivity() != null) {
			int size = 0;
			PageDataAdapter pageStore = new PageDataAdapter(getActivity());
			ArrayList pages = new ArrayList();
			// Each index is looked up one at a time and its result appended, keeping the order of
			// the hits; hits {7, 3} list page 7 before page 3.
			for (int x = 0; x < pgIdxes.length; x++) {
				PageData pageData = pageStore.getPage(pgIdxes[x]);
				pages.add(pageData);
			}
			size = pages.size();
			if (size > 0) {
				// pageItems is replaced only once the new list is complete.
				pageItems = pages;
				return new PageAdapter(getActivity(), pageItems);
			}
			pageItems = null;
			return null;
		}
		return result;
	}

	/**
	 * Actual item click procedures.
	 */
	void onMenuToggled(View v, PageListAction selectedItem) {
		// A checked toggle opens its sub menu and removes the old one at once; an unchecked toggle
		// becomes NONE, so the open menu slides out and nothing new is shown.
		if (((ToggleButton) v).isChecked()) {
			showSubMenu(selectedItem, false);
		} else {
			selectedItem = PageListAction.NONE;
			showSubMenu(selectedItem, true);
		}
		// All four toggles are cleared first so at most one ends up checked, matching the single
		// sub menu.
		shareToggle.setChecked(false);
		deleteToggle.setChecked(false);
		selectToggle.setChecked(false);
		sortToggle.setChecked(false);
		switch (selectedItem) {
		case NONE:
			// For NONE dimming is turned off only while a sub menu view still exists; SHARE,
			// DELETE and SORT turn it on only when none exists, and SELECT never changes it.
			if (subMenuView != null) {
				showDimmingView2(false);
			}
			break;
		case SHARE:
			shareToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		case DELETE:
			deleteToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		case SELECT:
			selectToggle.setChecked(true);
			break;
		case SORT:
			sortToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Update the bottom menu toggles for the given action.
	 */
	void updateMenuState(PageListAction selectedItem) {
		// Same toggle and dimming rules as onMenuToggled, but no sub menu is opened or closed, so
		// callers handle the menu themselves.
		shareToggle.setChecked(false);
		deleteToggle.setChecked(false);
		selectToggle.setChecked(false);
		sortToggle.setChecked(false);
		switch (selectedItem) {
		case NONE:
			if (subMenuView != null) {
				showDimmingView2(false);
			}
			break;
		case SHARE:
			shareToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		case DELETE:
			deleteToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		case SELECT:
			selectToggle.setChecked(true);
			break;
		case SORT:
			sortToggle.setChecked(true);
			if (subMenuView == null) {
				showDimmingView2(true);
			}
			break;
		default:
			break;
		}

	}
	
	void applySelectMode(boolean flag) {
		selectMode = flag;
		if (pageAdapter != null) {
			pageAdapter.setSelectionMode(selectMode);
		}
		// Leaving selection mode also clears every check, so the next selection starts empty.
		if (pageAdapter != null && !selectMode) {
			pageAdapter.clearChecked();
		}
	}

	/**
	 * Switch page selection mode on or off.
	 */
	private void setSelectMode(boolean enabled) {
		// Keeps the requested and applied flags equal, then swaps the share and delete icons:
		// active selectors in selection mode, dimmed icons outside it.
		selectModeRequested = enabled;
		selectMode = enabled;
		applySelectMode(selectMode);
		updateMenuIcons(enabled);
	}
	
	/**
	 * Hide sub menu
	 */
	boolean hideSubMenu(boolean animation) {
		boolean hideSubMenu;
		// Returns false when no sub menu is open and true when one was closed or started closing;
		// dimming is switched off in the true case.
		if (subMenuView == null) {
			AppLog.info(TAG, "[JUNO] hideBottomSubMenuGroup() - SubMenView is null");
			hideSubMenu = false;
		} else {
			if (animation) {
				// With animation the view is only started sliding out; here it is neither removed
				// nor cleared, and BottomMenuAnimationListener, holding this fragment, receives
				// the animation's events.
				Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
				animOut.setAnimationListener(new BottomMenuAnimationListener(this));
				subMenuView.startAnimation(animOut);
			} else {
				// Without animation the view is detached and the field cleared at once, so a new
				// sub menu can be added straight after.
				subMenuGroup.removeView(subMenuView);
				subMenuView = null;
				AppLog.info(TAG, "[JUNO] hideBottomSubMenuGroup - NOAnimation...");
			}
			showDimmingView2(false);
			hideSubMenu = true;
		}
		return hideSubMenu;
	}
	
	/**
	 * Update icons representing selection mode in bottom menu.
	 */
	private void updateMenuIcons(boolean selectMode) {
		if (selectMode) {
			Drawable btnShareImg = getResources().getDrawable(R.drawable.btn_bottom_share_selector);
			shareToggle.setCompoundDrawablesWithIntrinsicBounds(null, btnShareImg, null, null);
			Drawable btnDeleteImg = getResources().getDrawable(R.drawable.btn_bottom_delete_selector);
			deleteToggle.setCompoundDrawablesWithIntrinsicBounds(null, btnDeleteImg, null, null);
		} else {
			Drawable btnShareImg = getResources().getDrawable(R.drawable.ico_export_bottom_dim);
			shareToggle.setCompoundDrawablesWithIntrinsicBounds(null, btnShareImg, null, null);
			Drawable btnDeleteImg = getResources().getDrawable(R.drawable.ico_delete_bottom_dim);
			deleteToggle.setCompoundDrawablesWithIntrinsicBounds(null, btnDeleteImg, null, null);
		}
	}
	
	/**
	 * Compute thumbsize.
	 */
	private int computeThumbWidth() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		AppLog.debug(TAG, "[THUMBNAIL] Current density         : " + metrics.density);
		AppLog.debug(TAG, "[THUMBNAIL] mImageThumbSpacing      : " + thumbSpacing);
		AppLog.info(TAG, "[THUMBNAIL] metics.widthPixels      : " + metrics.widthPixels);

		// Besides returning the main width, this sets defaultThumbWidth, which onCreate reads
		// right afterwards.
		int mWidth = 0;

		// Widths split the screen into columns less spacing; 1080 pixels at 480 dpi with spacing 8
		// gives 1080/3 - 16 = 344 and a default of 1080/4 - 24 = 246.
		if (metrics.densityDpi == 480) {
			mWidth = metrics.widthPixels / 3 - thumbSpacing * 2;
			// for fitting the default thumb width value to 4 columns
			defaultThumbWidth = metrics.widthPixels / 4 - thumbSpacing * 3;
		} else if (metrics.densityDpi == 320) {
			mWidth = metrics.widthPixels / 2 - thumbSpacing * 2;
			defaultThumbWidth = metrics.widthPixels / 3 - thumbSpacing * 3;
			// Screens wider than 1500 pixels at 320 dpi get four columns instead of two and a
			// default of five; 1600 pixels with spacing 8 gives 400 - 16 = 384 and 320 - 24 = 296.
			if (metrics.widthPixels > 1500) {
				mWidth = metrics.widthPixels / 4 - thumbSpacing * 2;
				defaultThumbWidth = metrics.widthPixels / 5 - thumbSpacing * 3;
			}
		} else {
			// Every other density uses two columns, with the default at three.
			mWidth = metrics.widthPixels / 2 - thumbSpacing * 2;
			defaultThumbWidth = metrics.widthPixels / 3 - thumbSpacing * 2;
		}

		return mWidth;
	}

	/**
	* Collect selected pages and upload them to Jorte.
	*/
	final void collectSelectedPages() {

		AppLog.debug(TAG, "JUNO: uiAction_GoJorte() = mbSelecteMode --> " + selectMode);
		
		// Checked pages are copied in check order and copying stops at the first null, so pages
		// after it are not included.
		selectedPages = new ArrayList();
		for (int x = 0; x < pageAdapter.getCheckedCount(); x++) {
			PageData data = pageAdapter.getCheckedItem2(x);
			if (data == null) {
				break;
			}
			selectedPages.add(data);
		}
		// The upload runs only when the list has pages; the checked copies are collected either
		// way.
		if (pageItems != null && pageItems.size() > 0) {
			uploadImages(selectedPages);
		}
	}

	/**
	 * Reset menu
	 */
	final void resetMenu() {
		// Slides out any sub menu, unchecks every toggle and leaves selection mode, which clears
		// all checks.
		hideSubMenu(true);
		updateMenuState(PageListAction.NONE);
		setSelectMode(false);
	}

	public void onSearchResultsReady(int requestId, int[] pgIdxes) {
		// The new hits replace the list and are pushed into the existing grid adapter; no new
		// adapter is built.
		pageListData = loadSearchResults(pgIdxes);
		refreshPageList(pageAdapter, pageListData);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Each connection message is first mirrored into the pen state listener and then followed
		// up; ids not listed are ignored.
		switch (msg.what) {
		case 6:
			disconnectPen();
			break;
		case 19:
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTING);
			break;
		case 20:
			penStateListener.onPenStateChanged(ManagerState.STATE_NEW_SESSION);
			break;
		case 21:
			AppLog.debug(TAG, "PEN:CONNECT - doHandleMessage() - Got " + "MSG_ID_EVENT_CONNECTED");
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTED);
			// Once connected, the connect thread starts with a progress listener.
			startConnectThread(new ProgressListener(this));
			break;
		case 22:
			AppLog.debug(TAG, "PEN:CONNECT - doHandleMessage() - Got " + "MSG_ID_EVENT_CONNECT_FAILED");

			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECT_FAILED);

			try {
				// After a failed connect it waits half a second on the calling thread, then
				// requests the registered pen again through stateListener.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			sendRequest(buildRegisteredPenInfo(), stateListener, 1);
			break;
		case 23:
			AppLog.debug(TAG, "PEN:CONNECT - doHandleMessage() - Got " + "MSG_ID_EVENT_DISCONNECTED");

			penStateListener.onPenStateChanged(ManagerState.STATE_DISCONNECTED);

			// A disconnect stops the connect thread before requesting the registered pen again.
			stopConnectThread();

			sendRequest(buildRegisteredPenInfo(), stateListener, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Show the sub menu for the given action.
	 */
	protected void showSubMenu(PageListAction subMenuId, boolean animationOn) {

		// Any open sub menu is closed first, so at most one is attached to subMenuGroup; NONE
		// stops right after that.
		hideSubMenu(animationOn);

		if (subMenuId == PageListAction.NONE) {
			return;
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		switch (subMenuId) {
		case SHARE:
			subMenuView = inflater.inflate(R.layout.action_sub_menu_share_basic, null);
			TextView button = (TextView) subMenuView.findViewById(R.id.page_list_sub_menu_jorte);
			// This share option is wired only if the layout has it; the other lookups in each case
			// expect their views to exist.
			if (button !=null) {
				button.setOnClickListener(jorteClickListener);
			}
			((TextView) subMenuView.findViewById(R.id.page_list_sub_menu_evernote)).setOnClickListener(
					evernoteClickListener);
			((TextView) subMenuView.findViewById(R.id.page_list_sub_menu_email)).setOnClickListener(emailClickListener);
			((TextView) subMenuView.findViewById(R.id.page_list_sub_menu_others)).setOnClickListener(
					othersClickListener);
			((TextView) subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel))
					.setOnClickListener(new ReloadClickListener(this));
			break;
		case DELETE:
			subMenuView = inflater.inflate(R.layout.action_sub_menu_confirm, null);
			((TextView) subMenuView.findViewById(R.id.sub_menu_confirm_ok)).setOnClickListener(new ResetClickListener(this));
			((TextView) subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel))
					.setOnClickListener(new RetryClickListener(this));
			break;
		case SELECT:
			subMenuView = inflater.inflate(R.layout.action_sub_menu_select_all, null);
			((TextView) subMenuView.findViewById(R.id.action_submenu_select_all)).setOnClickListener(
					new ViewModeClickListener(this));
			break;
		case SORT:
			subMenuView = inflater.inflate(R.layout.action_sub_menu_sorting, null);
			ascByPageButton = (TextView) subMenuView.findViewById(R.id.ll_page_list_sub_menu_asc_page);
			// Both sort options share one listener; the PageListSortOrder tag under
			// key_sort_category is what tells the two buttons apart.
			ascByPageButton.setTag(R.integer.key_sort_category, PageListSortOrder.ASCENING_BY_PAGE);
			ascByPageButton.setOnClickListener(sortOptionClickListener);
			descByDateButton = (TextView) subMenuView.findViewById(R.id.ll_page_list_sub_menu_desc_date);
			descByDateButton.setTag(R.integer.key_sort_category, PageListSortOrder.DESENDING_BY_DATE);
			descByDateButton.setOnClickListener(sortOptionClickListener);
			break;
		default:
			break;
		}

		if (subMenuView != null) {
			Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
			if (animIn != null) {
				// The slide-in is set on the group, not the new view, so the whole group animates
				// as the view is added.
				subMenuGroup.setAnimation(animIn);
			}
			subMenuGroup.addView(subMenuView);
		}

	}

	/**
	 * Refresh page list with the given page data.
	 */
	public boolean refreshPageList(PageListAdapter pgAdapter, PageAdapter pgData) {
		boolean result;
		// The title is updated even without an adapter; returns true only when an adapter took the
		// new items.
		updateNoteTitle(queryText);

		if (pgAdapter != null) {
			pgAdapter.setItems2(pgData);

			AppLog.info(TAG, "backup::PG_UI_PageList_Refresh() - mPageListAdapter.getCount() --> "
					+ pageAdapter.getCount());
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Close an open sub menu or leave selection mode; returns true if something was closed.
	 */
	public boolean updateScreenMetrics() {

		boolean visibleForOrientation;
		// An open sub menu or active selection mode is closed and reported with true; otherwise
		// nothing changes and false is returned.
		if (hideSubMenu(true)) {
			resetMenu();
			visibleForOrientation = true;
		} else if (selectMode) {
			resetMenu();
			selectMode = false;
			visibleForOrientation = true;
		} else {
			visibleForOrientation = false;
		}
		return visibleForOrientation;
	}

	/**
	 * Bind the page data from the fragment arguments to a new adapter.
	 */
	public boolean notifySyncWaiter() {
		// Holds lock while arguments are loaded and a fresh grid adapter is built, so two binds
		// cannot interleave; without arguments the old adapter stays and false is returned.
		synchronized(lock) {
		AppLog.debug(TAG, "backup::PG_Data_BindData()...");

		Bundle bundle = getArguments();
		boolean dataAvailable;
		if (bundle == null) {
			dataAvailable = false;
		} else {
			pageListData = loadPagesFromArguments(bundle);
			// The adapter takes thumbLoader, so the loader has to exist before this runs, as
			// onCreateView ensures.
			pageAdapter = new PageListAdapter(getActivity(), thumbLoader, pageListData);
			dataAvailable = refreshPageList(pageAdapter, pageListData);
		}
		return dataAvailable;
		}
	}

	/**
	 * Reload the pages of the current note.
	 */
	public void awaitSyncSignal() {
		
		// A reload needs the note cached by an earlier bind from the arguments.
		if (noteCursorItem == null) {
			AppLog.info(TAG, "PG_Data_RefreshPageList() - mNoteCursorItem is null. just return");
			return;
		}
		
		PageDataAdapter pageAdapter = new PageDataAdapter(getActivity());
		switch (noteCursorItem.state) {
		case None:
			// A None note lists its temporary pages by page address under a fixed title, a case
			// the first bind leaves empty.
			queryText = getString(R.string.MSG_TEMPORARY_NOTE);
			pageItems = pageAdapter.queryPagesOrdered(noteCursorItem.index, PageType.Temporary, "PAGE_ADDRESS64");
			pageListData = new PageAdapter(getActivity(), pageItems);
			refreshPageList(this.pageAdapter, pageListData);
			break;
		case Active:
		case Backup:
			pageListData = loadPagesForNote(noteCursorItem.index, sortDirection);
			refreshPageList(this.pageAdapter, pageListData);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pass the checked pages to the document store, reload the list and notify each page.
	 */
	protected void notifyListWaiter() {

		// The array is sized by the checked count, and a null checked item leaves its slot null.
		PageData[] pages = new PageData[pageAdapter.getCheckedCount()];
		for (int x = 0; x < pageAdapter.getCheckedCount(); x++) {
			PageData data = pageAdapter.getCheckedItem2(x);
			if (data != null) {
				pages[x] = data;
			}
		}
		try {
			// Deletion comes first, then the list reload, then tag removal page by page; an
			// exception at any step is printed and the remaining steps are skipped.
			documentStore.deletePages(pages);
			awaitSyncSignal();
			for (PageData pg : pages) {
				tagManager.removePageTags(pg.pageIdx, tagListener, "FRAGMENT_TAG_PAGE_LIST");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// Both casts must succeed before super.onAttach runs; an activity lacking either
			// interface fails with a ClassCastException naming it.
			itemClickListener = (PageSizeChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPageItemClickedListener");
		}

		try {
			titleListener = (ExportStateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement" + " OnListener_FromPGFragment");
		}

		super.onAttach(activity);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "#### onCreate()");

		setHasOptionsMenu(true);

		// Spacing is read before computeThumbWidth because the widths subtract it.
		thumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		// Thumb Width
		thumbWidth = computeThumbWidth();
		// Heights are 1.5 times the widths, truncated, so a width of 344 gives 516;
		// defaultThumbWidth is valid only because computeThumbWidth just set it.
		thumbHeight = (int) (thumbWidth * 1.5f);
		defaultThumbHeight = (int) (defaultThumbWidth * 1.5f);

		AppLog.info(TAG, "[THUMBNAIL] mImageThumbWidth         : " + thumbWidth);
		AppLog.info(TAG, "[THUMBNAIL] mImageThumbHeight        : " + thumbHeight);
		AppLog.info(TAG, "[THUMBNAIL] mImageDefaultThumbWidth  : " + defaultThumbWidth);
		AppLog.info(TAG, "[THUMBNAIL] mImageDefaultThumbHeight : " + defaultThumbHeight);
		AppLog.info(TAG, "[THUMBNAIL] mImageThumbSpacing       : " + thumbSpacing);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.debug(TAG, "backup::onCreateView()");
		View root = inflater.inflate(R.layout.fragment_jorte_page_list, container, false);

		containerView = (ViewGroup) root.findViewById(R.id.layout_page_list_fragment);

		dimmingView = (ImageView) root.findViewById(R.id.page_list_dimming_view);

		ImageCache imageCache = new ImageCache(getActivity(), "thumbs");
		imageCache.setCacheSizePercent(0.25f);

		// The loader is created with the computed thumbWidth and attached to the cache before
		// binding, since the grid adapter is built around it.
		thumbLoader = new ThumbnailLoader(getActivity(), containerView, handler, thumbWidth);
		thumbLoader.attachCache(getActivity().getSupportFragmentManager(), imageCache);

		// Binding runs before setAdapter below so the grid gets the adapter notifySyncWaiter
		// built; on failure the error is printed, pagesBound stays false and the grid gets
		// whatever adapter was there.
		try {
			notifySyncWaiter();
			pagesBound = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		gridView = (GridView) root.findViewById(R.id.gv_pageList);
		gridView.setAdapter(pageAdapter);
		
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(new ScrollListener(this));

		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbnailLayoutListener(this));

		// [MAIN MENUS]
		mainMenuGroup = (LinearLayout) root.findViewById(R.id.page_list_main_menu_group);
		shareToggle = (ToggleButton) root.findViewById(R.id.iv_page_list_menu_share);
		deleteToggle = (ToggleButton) root.findViewById(R.id.iv_page_list_menu_remove);
		selectToggle = (ToggleButton) root.findViewById(R.id.iv_page_list_menu_select);
		sortToggle = (ToggleButton) root.findViewById(R.id.iv_page_list_menu_sorting);
		jorteToggle = (ToggleButton) root.findViewById(R.id.iv_page_list_menu_jorte); 
		
		// [SUB MENUS]
		subMenuGroup = (LinearLayout) root.findViewById(R.id.page_list_sub_menu_group);
		// Only the main menu group slides in here; sub menus get their own slide-in from
		// showSubMenu.
		Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
		if (animIn != null) {
			mainMenuGroup.setAnimation(animIn);
		}

		shareToggle.setOnClickListener(shareClickListener);
		deleteToggle.setOnClickListener(deleteClickListener);
		selectToggle.setOnClickListener(selectClickListener);
		sortToggle.setOnClickListener(sortClickListener);
		// This toggle is optional in the layout and wired only when present.
		if (jorteToggle != null) {
			jorteToggle.setOnClickListener(jorteClickListener);
		}

		scaleDetector = new ScaleGestureDetector(getActivity(), new PageScaleListener(this));
		gridView.setOnTouchListener(new GridTouchListener(this));

		return root;
	}

	@Override
	public void onDestroy() {

		AppLog.debug(TAG, "#### onDestroy()");
		// The thumbnail cache is closed here, after its last flush in onPause.
		thumbLoader.closeCache();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		// In selection mode a tap toggles the check; otherwise the page is found in pageItems by
		// id and reported with its position minus the adapter's header rows, so position 3 with
		// one header reports 2.
		if (selectMode) {
			pageAdapter.toggleCheck(v, position);
		} else {
			AppLog.info(TAG, "[_Page_] onItemClick() -  m_arrPageData.get((int)id).Idx --> " + ((PageData) pageItems.get((int) id)).pageIdx);
			itemClickListener.onPageItemClicked(((PageData) pageItems.get((int) id)).pageIdx, position - pageAdapter.getHeaderCount());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		AppLog.debug(TAG, "#### onItemLongClicked");
		// A long click flips selection mode and applies it; the return is true only when the flip
		// turned selection off.
		selectMode = !selectMode;
		setSelectMode(selectMode);
		return !selectMode;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.debug(TAG, "#### onPause()");
		// The loader is paused and its cache flushed, and the connect thread stopped; onResume
		// undoes the pause and restarts the thread.
		thumbLoader.setExitEarly(false);
		thumbLoader.setPaused(true);
		thumbLoader.flushCache();
		stopConnectThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(TAG, "#### onResume()");
		thumbLoader.setPaused(false);
		// The connection listener is set again on every resume; a connected pen restarts the
		// connect thread, and a Bluetooth-off state with the adapter already enabled re-requests
		// the registered pen with no listener.
		setConnectListener(stateListener);
		if (getPenState() == ManagerState.STATE_CONNECTED) {
			startConnectThread(new ColumnCountListener(this));
		} else if (getPenState() == ManagerState.STATE_BLUETOOTH_OFF) {
			AppLog.info(TAG, "#### onResume() current state ------> " + getPenState());

			BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBTAdapter.isEnabled()) {
				sendRequest(buildRegisteredPenInfo(), null, 1);
			}
		}
		// The menu is reset on every resume, so a sub menu or selection left open before pausing
		// is gone.
		resetMenu();
	}
	
}
