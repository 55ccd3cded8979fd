/*
 * Shows one notebook page, draws live pen strokes into a view helper built by ViewFactory, and
 * keeps the shown page in step with the page address the pen reports. The pen callbacks onPenDown,
 * onCoordinate and onPenUp all run under penEventLock. When a coordinate names an address other
 * than currentPage's, a PageMoveRequest goes onto the PageMoveThread worker and waitThreadDone2 is
 * called before the point is drawn. Drawing, undo, redo and image insertion set needsSave;
 * persistPage clears it, writes the drawing to the page's tempPath and updates the document store.
 * An AutoSaveTask runs on a 10-second Timer; onCoordinate turns its autoSaveEnabled flag off and
 * onPenUp turns it back on.
 */
package com.rallavio.penhub2.ui.pageview;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pengen.pengencore.ViewFactory;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageType;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.lib.file.FileUtil;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.overlay.OverlayCalManager;
import com.rallavio.lib.util.ByteUtils;
import com.rallavio.lib.util.pageaddress.PageAddress;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenEventListener;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ParentFragment;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;

/**
 * Fields used here but not declared here, such as viewHelper, documentStore, penManager, pageList,
 * pageDataAdapter, lastDocInfo, docData and penStateListener, come from the superclass chain. They
 * are shared between UI callbacks, pen callbacks and the worker threads.
 */
public class PageViewFragment extends ParentFragment implements PenEventListener {

	private static final String TAG = "BasePageViewFragment";
	
	/**
	 * Pixels subtracted from y for flipped pen points in onCoordinate. setPenMode2 sets it to the
	 * menu bar height plus the annunciator height in pen mode, and to 0 in view mode.
	 */
	int toolbarOffset = 0;
	/**
	 * Set only by attachView on a fresh start (no saved state).
	 */
	TouchListener viewListener;

	/**
	 * Built with a SwipeGestureListener in attachView, and only when there is no saved state.
	 */
	GestureDetectorCompat gestureDetector;

	private boolean penLoadPending = false;

	protected boolean touchEnabled = false;

	// for pen usage
	boolean penDown = false;
	
	// Timer for auto saving task
	private Timer autoSaveTimer = null;

	// page size taken from the document info
	private int pageWidth = 0;
	private int pageHeight = 0;

	/**
	 * Holds the Bundle from the latest attachView call. It is null after a fresh start.
	 */
	Bundle savedState = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(TAG,"#### onCreate() entered");

		// The tag manager and both worker threads are created only on a fresh start. Otherwise
		// pageWorker and drawThread stay null here. onPenDown then creates a drawThread on demand,
		// and queueLoadTask, requestPageChange and enqueuePageRequest do nothing while pageWorker
		// is null.
		if (savedInstanceState == null) {
			tagManager = new TagManager(getActivity());
			pageWorker = new PageMoveThread(this);
			pageWorker.start();

			drawThread = new StreamMonitorThread(this);
			drawThread.start();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.info(TAG,"#### onCreateView() entered");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}	

	@Override
	public void onDestroy() {
		AppLog.info(TAG,"#### onDestroy() entered");
		// Cancels the autosave timer and task so no save runs after the fragment is gone.
		notifySyncWaiter();
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		AppLog.info(TAG,"#### onDestroyView() entered");
		// Worker threads are stopped before the helper is released. Nulling the fields turns later
		// page requests into no-ops.
		if (pageWorker != null) {
			pageWorker.stopThread2();
			pageWorker = null;
		}

		if (drawThread != null) {
			drawThread.stopMonitoring();
			drawThread = null;
		}
		// After this line, methods that check viewHelper for null return early.
		viewHelper.onPause();
		viewHelper = null;

		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		AppLog.info(TAG,"#### onPause() entered");
		// Stops the connection thread. onResume starts it again only when the pen is still
		// connected.
		stopConnectThread();
		super.onPause();
	}

	/**
	 * This one listener instance is passed to every reconnect request sent from handleUiMessage.
	 */
	private StateReasonListener connectStateListener = new ConnectStateListener(this);

	@Override
	public void onResume() {
		AppLog.info(TAG,"#### onResume() entered");

		// Registers the listener before the state check. If the pen is connected, streaming
		// restarts with a PenValueListener. If Bluetooth was off but the adapter is now enabled, a
		// connect request for the registered pen is sent with no listener. Any other state leads
		// to no action here.
		setConnectListener(connectStateListener);
		PenInfo target = buildRegisteredPenInfo();
		AppLog.info(TAG,"PEN:CONNECT - Target Pen info: Name   : " + target.getName());
		AppLog.info(TAG,"PEN:CONNECT - Target Pen info: address: " + target.getAddress());
		AppLog.info(TAG,"PEN:CONNECT - Target Pen type: type   : "	+ target.getPenType());

		if (getPenState() == ManagerState.STATE_CONNECTED) {
			startConnectThread(new PenValueListener(this));
		} else if (getPenState() == ManagerState.STATE_BLUETOOTH_OFF){
			AppLog.error(TAG,"#### onResume() current state ------> " + getPenState());
			if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				sendRequest(buildRegisteredPenInfo(), null, 1);
			}
		}
		
		super.onResume();
	}

	/**
	 * onPenDown resets it or creates it, onPenUp starts monitoring, and onDestroyView stops it.
	 */
	protected StreamMonitorThread drawThread;
	//==========================================================================
	// Overriding methods for the base class
	//==========================================================================
	@Override
	public void handleUiMessage(Message msg) {
		// Matches msg.what against plain int codes. Each case either reports a ManagerState to
		// penStateListener or acts on the pen connection. Codes not listed are ignored.
		switch(msg.what) {
		case 20:
			penStateListener.onPenStateChanged(ManagerState.STATE_NEW_SESSION);
			break;
		case 19:
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTING);

			break;
		case 8:	
			AppLog.debug(TAG,"PEN:CONNECT - doHandleMessage() - Got MSG_ID_CHECK_MEMORY_STATUS");
			// Queries the pen's memory usage; the result comes back through TransferListener.
			requestMemoryUsage(new TransferListener(this));
			break;

		case 21:
			AppLog.debug(TAG,"PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECTED");
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTED);
			// After connecting, the connection thread is started with a StreamValueListener.
			// onResume uses a PenValueListener instead.
			startConnectThread(new StreamValueListener(this));
			break;

		case 22:
			AppLog.debug(TAG,"PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECT_FAILED");
			penStateListener.onPenStateChanged(ManagerState.STATE_CONNECT_FAILED);
			try {
				// Pauses the calling thread for 500 ms, then sends a fresh connect request for the
				// registered pen. Each connect-failed message therefore leads to another attempt.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendRequest(buildRegisteredPenInfo(), connectStateListener, 1);
			break;

		case 23:
			AppLog.debug(TAG,"PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_DISCONNECTED");
			penStateListener.onPenStateChanged(ManagerState.STATE_DISCONNECTED);
			// The old connection thread is stopped before the reconnect request is sent.
			stopConnectThread();
			sendRequest(buildRegisteredPenInfo(), connectStateListener, 1);
			break;

		case 24:
			penStateListener.onPenStateChanged(ManagerState.STATE_STREAM_PAUSED);
			break;

		case 6:
			disconnectPen();
			break;
		}
	}

	// Touch event listeners for display
	// May need to override them for concrete implementation
	protected View.OnTouchListener viewTouchListener = new PageViewTouchListener(this);
	/**
	 * attachView installs this as the default listener. setPenMode2 swaps between it and
	 * viewTouchListener.
	 */
	protected View.OnTouchListener penTouchListener = new PageTouchListener2(this);

	//==========================================================================
	// General callback methods for page feature
	//==========================================================================
	
	// toolmode to determine modes for input events
	protected ToolMode toolMode = ToolMode.PEN;
	
	// Page data
	protected PageData currentPage;
	/**
	 * Set to true by drawn coordinates, undo, redo, image insertion and the empty-page path in
	 * awaitSyncSignal. Only persistPage clears it.
	 */
	protected boolean needsSave = false;
	
	// Auto save task
	protected AutoSaveTask autoSaveTask;

	//--------------------------------------------------------------------------
	// General APIs for acquiring data and updates
	//--------------------------------------------------------------------------
	
	//////////////////////////////////////////////////////////////////////////
	// Functions for initialization
	//////////////////////////////////////////////////////////////////////////
	protected void attachView(View fragView, Bundle savedInstanceState, TouchListener listener) {
		// Must run with a layout that contains page_view_rendering_view. It creates viewHelper,
		// and every helper-based method depends on that. On a fresh start it also begins undo
		// recording, keyed by the path of the private "Undo" directory, builds the swipe detector
		// and installs the pen touch listener.
		AppLog.error(TAG,"Metrics_n : ++++++++++++++++++++++++++++++++++++++++++++++++");
		AppLog.error(TAG,"Metrics_n : +        Height : " + screenHeight);
		AppLog.error(TAG,"Metrics_n : +        width  : " + screenWidth);
		AppLog.error(TAG,"Metrics_n : ++++++++++++++++++++++++++++++++++++++++++++++++");
		ViewGroup view = (ViewGroup) fragView.findViewById(R.id.page_view_rendering_view);
		viewHelper = ViewFactory.buildHelper(getActivity(), view);

		if (savedInstanceState == null) {
			// Context.getDir returns the app-private directory and creates it if it is missing.
			// Its path string becomes notebookGuid.
			notebookGuid = getActivity().getDir("Undo",Context.MODE_PRIVATE).toString();
			// Enable undo driver
			startUndoRecord(notebookGuid);
			gestureDetector = new GestureDetectorCompat(getActivity(), new SwipeGestureListener(this));
			// Assign method for handling touch interceptions for penmanager.
			viewListener = listener;
			// Touches are treated as pen input until setPenMode2 switches to view mode.
			setTouchListener(penTouchListener);
		}
		// saved context
		savedState = savedInstanceState;
	}

	protected void setTouchListener(View.OnTouchListener listener) {
		// The listener is installed on the helper, not on the fragment view, so viewHelper must
		// already exist.
		viewHelper.setOnTouchListener(listener);
	}

	/**
	 * Does nothing before attachView or after onDestroyView.
	 */
	protected void setLineStyle(int alpha, int color) {
		if (viewHelper == null) {
			return;
		}
		viewHelper.setLineAlpha(alpha);
		viewHelper.setLineColor(color);
	}
	
	protected void setLineWidth(PenStyle ptype, float val) {
		if (viewHelper == null) {
			return;
		}
		
		// NORMAL passes a float line width. Any other style passes an integer stroke width
		// truncated from val, so 2.7 becomes 2.
		if (ptype == PenStyle.NORMAL) {
			viewHelper.setLineWidth(val);
		} else {
			viewHelper.setStrokeWidth((int)val);
		}
	}
	
	/**
	 * For example, true installs penTouchListener, selects ToolMode.PEN and sets the offset to the
	 * bar heights. False installs viewTouchListener, selects ToolMode.VIEW and sets the offset to
	 * 0.
	 */
	protected void setPenMode2(PenStyle pt, boolean penModeEnabled) {
		if (penModeEnabled) {
			setTouchListener(penTouchListener);
			setMode(ToolMode.PEN, pt);
		} else {
			setTouchListener(viewTouchListener);
			setMode(ToolMode.VIEW, pt);
		}
		
		// Pen strokes that arrive flipped are shifted up by this offset in onCoordinate.
		toolbarOffset = toolbarOffset(penModeEnabled);
	}
	
	private int toolbarOffset(boolean isPenMode) {
		// The two dimension resources are read in pixels and added together.
		int appActionBarHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.menu_bar_height)
				+ getActivity().getResources().getDimensionPixelSize(R.dimen.annunciator_height);
		return (isPenMode) ? appActionBarHeight : 0;
	}

	/**
	 * Maps the tool to a helper command string. PEN sends "tubes" for NORMAL and "splines" for
	 * other styles. PICTURE, VIEW and unknown modes also send "tubes", so only the stored toolMode
	 * tells them apart; onPenUp reads it to regenerate after ERASER and SELECTOR strokes.
	 */
	protected void setMode(ToolMode toolMode, PenStyle penType) {
		AppLog.debug(TAG,"BP_Config_SetMode() - " + toolMode);
		switch (toolMode) {
		
		case PEN:
			if (penType == PenStyle.NORMAL) {
				viewHelper.setCommand("tubes");
			} else {
				viewHelper.setCommand("splines");
			}
			break;

		case ERASER:
			viewHelper.setCommand("erase");
			viewHelper.setCommand("erase");
			break;

		case SELECTOR:
			viewHelper.setCommand("select");
			break;

		case PICTURE:
			viewHelper.setCommand("tubes");
			break;

		case VIEW:
			viewHelper.setCommand("tubes");
			break;

		default:
			viewHelper.setCommand("tubes");

			break;
		}
		this.toolMode = toolMode;
	}

	//--------------------------------------------------------------------------
	// Page manager features
	//--------------------------------------------------------------------------
	
	// Page position
	private int pagePosition = 0;
	
	// Page related callback
	protected void setPageDataListener(PageDataListener listener) {
		callback = listener;
	}

	// Methods for binded data
	protected PageData bindData2() {
		// Reads a page id and a list position from the fragment arguments; a page id of -1 means
		// no page. A missing key reads as 0, so a bundle without the page id looks up id 0.
		// Returns null when there is no bundle, the id is -1 or the store has no such page.
		AppLog.info(TAG,"[####] bindData()");
		PageData pageData = null;
		Bundle bundle = this.getArguments();
		if (bundle == null) {
			AppLog.info(TAG,"[####] .... no bundle founded");
		} else {
			int bundled_page_data_idx = bundle.getInt("BUNDLE_KEY_PAGE_DATA_IDX");
			pagePosition = bundle.getInt("BUNDLE_KEY_NOTE_LIST_POSITION");
			AppLog.debug(TAG,"binded: Page Idx      : " + bundled_page_data_idx);
			AppLog.debug(TAG,"binded: Page Data Pos : " + pagePosition);

			if (bundled_page_data_idx != -1) {
				pageData = documentStore.getPageDataById(bundled_page_data_idx);
				if (pageData != null) {
					AppLog.debug(TAG,"binded: ................................................");
					AppLog.debug(TAG,"binded: .... Idx : " + pageData.pageIdx);
					AppLog.debug(TAG,"binded: .... Address  : " + pageData.pageAddress);
					AppLog.debug(TAG,"binded: .... Address64   : " + pageData.pageAddress64);
					AppLog.debug(TAG,"binded: .... File Path   : " + pageData.tempPath);
					AppLog.debug(TAG,"binded: .... Image File Path   : " + pageData.imagePath);
					AppLog.debug(TAG,"binded: .... Document_Data_Idx    : " + pageData.documentIdx);
					AppLog.debug(TAG,"binded: .... PageState : " + pageData.type.toString());
					AppLog.debug(TAG,"binded: .... Position    : " + pagePosition); 
					AppLog.debug(TAG,"binded: ................................................");

					// update page data array
					updatePageDataList(pageData);
					// if no page position is known, get it from the page adapter
					if (pagePosition == -1)
						pagePosition = pageDataAdapter.positionOfIndex(pageData.pageIdx);
					AppLog.debug(TAG,"bindData() - Current position --> " + pagePosition);
					// load all necessary info.
					lastDocInfo = documentStore.getDocumentInfoByAddress(pageData.pageAddress64);
					docData = documentStore.getDocumentData(pageData.documentIdx);
					// currentPage is set last, after lastDocInfo and docData, so it always points
					// to a page whose document context is already loaded.
					currentPage = pageData;
				}
			}
		}
		return pageData;
	}
	
	/**
	 * The address comes from pageData when it is given, otherwise from address64. pageDataIdx 0
	 * means reuse the Normal document for docInfo.docIdx, or create one. Any other value loads the
	 * document at pageData's documentIdx, which is 0 when pageData is null. Returns null only when
	 * no doc info is found, and in that case lastDocInfo, docData and docImageData keep their old
	 * values.
	 */
	protected PageData loadPageInfo(PageData pageData, long address64, int pageDataIdx) {
		long pageAddress64 = address64;
		PageData pageResult = pageData;
		int documentIdx = 0;

		if (pageData != null) {
			pageAddress64 = pageData.pageAddress64;
			documentIdx = pageData.documentIdx;
		} else {
			// If pageData is null, try to get an address from an argument
			AppLog.info(TAG,"PAGE:THREAD:Load - new page data is null");
		}
		
		// Load Doc information
		DocInfo docInfo = getDocInfo(pageAddress64);
		if (docInfo == null) {
			AppLog.error(TAG,"PG_Page_LoadPageInfo() failed to getDocumentInfo!!!!!!!!!!!");
			pageResult = null;
		} else {
			pageWidth = docInfo.paperType;
			pageWidth = docInfo.paperSize;

			// hold current page address set.
			penManager.setDocumentOffset(pageAddress64, docInfo.paperType, docInfo.paperSize);
				
			DocumentData documentData;
			// Get document data
			if (pageDataIdx == 0) {
				// try to get an existing document
				DocumentData preDocData = documentStore.findDocumentData(0,docInfo.docIdx,DocumentState.Normal);
				if (preDocData != null) {
					documentData = preDocData;
				} else {
					// If not, create a new one.
					documentData = createDocumentData(docInfo, pageAddress64);
				}
			} else {
				documentData = documentStore.getDocumentData(documentIdx);
			}
			
			// documentData is dereferenced here, so the store lookup or createDocumentData must
			// have returned a document.
			AppLog.debug(TAG,"PG_Page_LoadPageInfo() documentData's state ---> " + documentData.state.toString());

			// Get Document Image information
			DocumentImage docImage = getDocImage(docInfo, pageAddress64);
			// A missing image is only logged through the stack trace of a caught exception.
			// Execution continues with docImage null.
			if (docImage == null) {
				try {
					throw new Exception(
							"PG_Page_LoadPageInfo() - No document image information");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached only when the caller passed no page. An existing Normal page whose label
			// still contains "unknown.png" gets the image path, its page number and, if needed, a
			// move into documentData. It is then read again from the store.
			if (pageResult == null) {
				// try to get a page first
				pageResult = documentStore.getPageData(null, pageAddress64, PageType.Normal);
				
				if (pageResult != null && pageResult.label.contains("unknown.png")) {
					docImage = getDocImage(docInfo, pageAddress64);
					if (docImage != null) {
						pageResult.label = docImage.filePath;
					}
					pageResult.pageCount = docInfo.getPageNum2(pageResult.pageAddress64);
					
					if (documentData.idx != pageResult.documentIdx) {
						documentStore.moveTempPageToDocument(pageResult, documentData);
					}
					
					pageResult = documentStore.getPageData(null, pageAddress64, PageType.Normal);
				}

				if (pageResult == null) {
					// Still no page, so a new page record is built from the doc info, document and
					// image.
					pageResult = createPageData(docInfo, documentData, docImage, pageAddress64);
					
					if (pageResult == null) {
						try {
							throw new Exception(
									"PG_Page_LoadPageInfo() - Faile to create page data information");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						updatePageDataList(pageResult);
					}
				}
			} else {
				// When the caller supplied a page, the only extra work is making sure the page
				// carries its book tag.
				registerPageTag(pageResult);
			}

			if (pageResult != null) {
				updatePageDataList(pageResult);
			}
			// Reserve current page address
			lastDocInfo = docInfo;
			docData = documentData;
			docImageData = docImage;
		}
		
		return pageResult;
	}

	protected PageData getPage(int position) {
		// position must be within the adapter's range. The adapter is rebuilt by
		// updatePageDataList.
		return (PageData)pageDataAdapter.getItem(position);
	}

	//--------------------------------------------------------------------------
	// Page related callback to the child class
	//--------------------------------------------------------------------------
	PageDataListener callback;
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void onPageHidden(boolean isHidden) {
		
	}
	
	//--------------------------------------------------------------------------
	// Drawing data methods
	//--------------------------------------------------------------------------
	// Methods for files
	protected boolean saveAutoSaveFile(PageData pd) {
		// Locking on viewHelper keeps this save from interleaving with the loads and saves that
		// hold the same monitor. Returns false when there is no helper.
		if (viewHelper == null) {
			return false;
		}
		synchronized (viewHelper) {
			return viewHelper.saveToAutoSaveFile(pd.pageAddress64, pd.tempPath);
		}
	}

	//--------------------------------------------------------------------------
	// For documentdata
	//--------------------------------------------------------------------------
	
	protected void resetDocumentInfo(PageData pageData) {
		// For an "overlay" document, the page size comes from the calibration data divided by
		// pageUnit; for example, 2100 divided by 10 gives 210. The stored thumbnail is also
		// deleted. The resulting size is then sent to the helper together with the page label.
		if (viewHelper == null) {
			return;
		}
		AppLog.info(TAG,"Overlay::BP_ResetDocumentInfo - " + "Address: " + pageData.pageAddress);
		// Determine the page size by its doc_info
		if (lastDocInfo.fileName.equals("overlay")) {
			OverlayCalManager calManager = new OverlayCalManager(getActivity());
			pageData.pageWidth = calManager.readCalData().overlayWidth / pageUnit;
			pageData.pageHeight = calManager.readCalData().overlayHeight / pageUnit;

			pageData.deleteThumbImage2(getActivity());
		}
		docWidth = pageData.pageWidth;
		docHeight = pageData.pageHeight;

		AppLog.info(TAG,"Overlay::BP_ResetDocumentInfo - " + "W: " + docWidth + " : H: " + docHeight);
		
		// The isTablet boolean resource is what gets passed as the landscape flag.
		boolean isOrientationLandScape = getActivity().getResources().getBoolean(R.bool.isTablet);
		// Notify size to the view 
		viewHelper.resetDocument(pageData.label, docWidth, docHeight, 0.0F, 0.7F, true, isOrientationLandScape);
	}

	/**
	 * True when no page is shown yet, so the first coordinate after start always causes a load.
	 */
	protected boolean isDifferentPage(long pageAddress64) {
		// If target address is the same to the current address,
		// there is no need to create other page object
		return (currentPage == null || currentPage.pageAddress64 != pageAddress64) ? true : false;
	}

	/**
	 * While a page is shown, this returns currentPage.pageCount whatever address is passed.
	 * Otherwise it resolves the doc info, which can write to the store, and returns an empty
	 * string when nothing is found.
	 */
	protected String getPageNumber(long pageAddress64) {
		String pageNum = "";
		// If currentPage is not initialized yet, get necessary information
		// for page data
		if (currentPage != null) {
			pageNum = Integer.toString(currentPage.pageCount);
		} else {
			// get corresponding document information
			DocInfo docInfo = loadDocumentInfo(pageAddress64);
			if (docInfo != null) {
				pageNum = Integer.toString(docInfo.getPageNum2(pageAddress64));
			}
		}
		AppLog.debug(TAG,"page: PG_Page_GetPageNum() - page num : " + pageNum);
		return pageNum;
	}

	//==========================================================================
	// Behaviors for pages
	//==========================================================================
	// Request a page change when the target differs from the current page
	protected boolean requestPageChange(PageData pageData) {
		// Queues the move only for a different page and only when a worker exists. Callers use the
		// returned flag to decide whether to notify the worker.
		boolean result = false;
		
		if (isDifferentPage(pageData.pageAddress64) && pageWorker != null) {
			result = true;
			PageMoveRequest runnable = new PageMoveRequest(this,pageData);
			pageWorker.enqueue(runnable);
		}
		return result;
	}

	/**
	 * Writes the helper's drawing to filePath under the viewHelper lock and logs the elapsed time.
	 * It then sleeps 50 ms while still holding the lock, ignoring interruption. Returns false when
	 * there is no helper.
	 */
	protected boolean isPackageInstalled(String filePath) {
		boolean result = false;
		if (viewHelper != null) {
			synchronized (viewHelper) {
				long time = System.currentTimeMillis();
				AppLog.debug(TAG,"debug:save: target: " + filePath);
				result = viewHelper.saveToFile(filePath);
				AppLog.debug(TAG,"debug:save:result: " + result + " Elabsed: " + (System.currentTimeMillis() - time));
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
		
		return result;
	}

	// Queue page request
	protected void enqueuePageRequest(PageData pd) {
		// Unlike requestPageChange, this queues even for the current page. The request is dropped
		// when there is no worker.
		PageMoveRequest runnable = new PageMoveRequest(this,pd);
		if (pageWorker != null) {
			pageWorker.enqueue(runnable);
		}
	}

	protected boolean loadFromFile(String target) {
		// The shapes are cleared first, so the file replaces the drawing instead of adding to it.
		// viewHelper must be non-null.
		synchronized (viewHelper) {
			viewHelper.clearShapes();
			return viewHelper.loadFromFile(target);
		}
		
	}

	protected void insertImage(String path) {
		// The view is regenerated so the image shows, and the page is marked for saving.
		viewHelper.insertImageFromFile(path);
		viewHelper.regenAll();
		needsSave = true;
	}

	/**
	 * If an autosave .tmp file exists for the page, it is first copied over the page file so the
	 * load picks up unsaved strokes. If the load fails, the view is cleared and an empty drawing
	 * is written to currentPage's tempPath, not pd's. Returns true whenever a helper exists,
	 * whatever the load result.
	 */
	protected synchronized boolean loadPage(PageData pd) {
		if (viewHelper == null) {
			return false;
		}
		AppLog.debug(TAG,"PAGE:THREAD:Load:PG_LoadPageData - " + pd.pageAddress);
		
		String filePath = pd.tempPath;
		File tmpFile = findTempFile(pd);
		if (tmpFile != null) {
			AppLog.error(TAG,"PAGE:THREAD:Load:temp file is found--------------------");
			AppLog.error(TAG,"PAGE:THREAD:Load:temp file --> PA  : " + pd.pageAddress);
			AppLog.error(TAG,"PAGE:THREAD:Load:temp file --> Data: " + pd.tempPath);
			AppLog.error(TAG,"PAGE:THREAD:Load:temp file --> Page: " + pd.pageCount);
			AppLog.error(TAG,"PAGE:THREAD:Load:temp file --> Restore it -------------");
			restoreAutoSaveFile(pd);
		}
		boolean load_result = loadFromFile(filePath);

		if (!load_result) {
			AppLog.info(TAG,"PAGE:THREAD:Load:PG_Page_LoadPageFile() - failed to load SVG ");
			awaitSyncSignal();
		}
		
		return true;
	}

	protected synchronized void updatePageDataList(PageData pageData) {
		// Skipped while detached from an activity. Otherwise it rebuilds the adapter from the
		// document's page list on every call and moves pagePosition to the page's index.
		if (getActivity() != null) {
			// find array according to doc Idx
			pageList = documentStore.getPageDataList(pageData.documentIdx);
			if (pageList == null) {
				AppLog.error(TAG,"PG_Page_UpdatePageDataList() - mPageDataArray is null");
			} else {
				pageDataAdapter = new PageAdapter(getActivity(),pageList);
				pagePosition = pageDataAdapter.positionOfIndex(pageData.pageIdx);
			}
		}
	}

	protected void startUndoRecord(String id) {
		viewHelper.startUndoRecord(id);
	}

	//==========================================================================
	// Page specific methods
	//==========================================================================
	private PageMoveThread pageWorker = null;

	/**
	 * Returns true only when a request was queued. onCoordinate calls waitThreadDone2 only in that
	 * case.
	 */
	private boolean queueLoadTask(long pageAddress64) {
		boolean handled = false;

		if (pageWorker != null) {
			handled = true;
			PageMoveRequest run = new PageMoveRequest(this,pageAddress64);
			pageWorker.enqueue(run);
		}
		return handled;
	}

	/**
	 * First tries the store, and if the stored doc has no image, builds one from assets or drops
	 * the doc info. If nothing is left, it loads the doc info from assets and registers it,
	 * printing any registration exception. On every path an image is then built from assets and
	 * saved again, so null comes back when either the doc info or the asset image is missing.
	 */
	private DocInfo loadDocumentInfo(long pageAddress64) {
		AppLog.error(TAG,"[DOC_UPDATE] 1) trying to get document info from itself");
		DocInfo docInfo = documentStore.getDocumentInfoByAddress(pageAddress64);
		
		// When doc info exists, check whether doc image data is also stored
		if (docInfo != null) {
			DocumentImage docImage;
			docImage = documentStore.loadDocumentImage(docInfo,pageAddress64);
				
			if (docImage == null) {
				AppLog.error(TAG,"[DOC_UPDATE] ..... document image is null");
				AppLog.debug(TAG,"[DOC_UPDATE] ..... get the background image for " + pageAddress64);
					// Otherwise, create one and update existing information
					docImage = createDocImageFromAsset(docInfo,pageAddress64);
					if (docImage != null) {
						documentStore.saveDocumentImage(docInfo,docImage);
					} else {
						// Just a flag
						docInfo = null;
					}
				}
		}
			
		// if document info is not found from data store, read it from assets
		if (docInfo == null) {
			AppLog.error(TAG,"[DOC_UPDATE] 2) trying to get document info from asset");
			docInfo = loadDocInfoFromAssets(pageAddress64);
				
			// If document info is obtained, try to register this
			if (docInfo != null) {
				try {
					docInfo = documentStore.updateDocumentInfo(docInfo,pageAddress64);
					AppLog.debug(TAG,"[DOC_UPDATE] ..... updateDocumentInfo for " + pageAddress64
						+ " docInfo.idx: " + docInfo.docIdx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		AppLog.debug(TAG,"[DOC_UPDATE] ..... get the background image for " + pageAddress64);
		DocumentImage imageData = createDocImageFromAsset(docInfo,pageAddress64);
		if (imageData == null) {
			AppLog.error(TAG,"[DOC_UPDATE] ..... document_image_data is null, break");
			docInfo = null;
		} else {
			AppLog.debug(TAG,"[DOC_UPDATE] ..... updateDocumentImageData() -- " + "document_info.Idx : " + docInfo.docIdx);
			documentStore.saveDocumentImage(docInfo, imageData);
		}
		return docInfo;

	}

	/**
	 * Also replaces the shared docData field. The page gets a BOOK tag named after its document,
	 * but only if no page is found under that tag. Any exception is printed and ignored.
	 */
	private void registerPageTag(PageData pd) {
		try {
			docData = documentStore.getDocumentData(pd.documentIdx);
			String tag_name = docData.name;
			// find pages with specified tag
			if (tagManager.findPagesByTag(pd.pageIdx,tag_name) == null) {
				tagManager.addTag2(pd.pageIdx, tag_name, TagCategory.BOOK, tagListener, "FRAGMENT_TAG_PAGE_VIEW");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//--------------------------------------------------------------------------
	// APIs for page moving tasks - Thread
	//--------------------------------------------------------------------------

	// Clear the drawing and save the empty page
	protected void awaitSyncSignal() {
		// Clears and redraws the view, writes that empty drawing to currentPage's tempPath and
		// marks the page dirty. currentPage must be non-null.
		if (viewHelper != null) {
			viewHelper.clearShapes();
			viewHelper.regenAll();
			isPackageInstalled(currentPage.tempPath);
			needsSave = true;
		}
	}

	/**
	 * Deletes only the first matching .tmp file that findTempFile returns.
	 */
	protected void deleteTempFile(PageData pd) {
		AppLog.verbose(TAG,"PAGE:THREAD:Load:Delete temp file ------------------------- ");
		AppLog.verbose(TAG,"PAGE:THREAD:Load:temp file --> PA  : " + pd.pageAddress);
		AppLog.verbose(TAG,"PAGE:THREAD:Load:temp file --> Data: " + pd.tempPath);
		AppLog.verbose(TAG,"PAGE:THREAD:Load:temp file --> Page: " + pd.pageCount);
		File tmpFile = findTempFile(pd);
		if (tmpFile != null) {
			tmpFile.delete();
		}
	}

	// Redo the last undone drawing action
	protected void notifyListWaiter() {
		// The page is marked dirty only when a redo actually happened.
		if (viewHelper.canRedo()) {
			viewHelper.redo();
			needsSave = true;
		}
	}

	/**
	 * A missing or empty .tmp file leaves the page file untouched. Otherwise the temp file is
	 * copied over the page's tempPath file. A copy failure is only logged.
	 */
	protected synchronized void restoreAutoSaveFile(PageData pageData) {
		AppLog.info(TAG,"PAGE:THREAD:Auto:PG_Page_RestoreAutoSaveFile() >>>>>");
		File tmpFile = findTempFile(pageData);
		if (tmpFile == null || tmpFile.length() <= 0) {
			AppLog.info(TAG,"PAGE:THREAD:Auto:auto save file is 0");
		} else {
			File page_file = getPageFile(pageData);
			if (page_file == null) {
				AppLog.info(TAG,"PAGE:THREAD:Auto:Saved file is null");
			}

			// run copy operation
			try {
				FileUtil.copyFile(tmpFile, page_file);
			} catch (IOException e) {
				AppLog.info(TAG,"PAGE:THREAD:Auto:Failed to resotre data");
			}

		}
		AppLog.info(TAG,"PAGE:THREAD:Auto:PG_Page_RestoreAutoSaveFile() <<<<");
	}

	// Page moving control callback
	protected synchronized PageData persistPage(PageData curPage) {
		PageData sPageData = null;
		// needsSave is cleared before the save is attempted. A failed save is not retried until
		// another change sets it again.
		if (needsSave == false) {
			AppLog.error(TAG,"PAGE:THREAD:Save:PG_SavePage() - save is not necessarily");
		} else {
			needsSave = false;
			if (curPage == null) {
				AppLog.error(TAG,"PAGE:THREAD:Save:PG_SaveCurrentPage() - Invalid parameter: pageData is null");
			} else {
				String filePath = curPage.tempPath;
				if (filePath != null) {
					if (isPackageInstalled(filePath)) {
						curPage.deleteThumbImage2(getActivity());
						new File(PageData.getPageCacheImagePath(getActivity(), curPage)).delete();
						curPage.backupDate = new Date();
						// here, need to delete temp file
						deleteTempFile(curPage);
						
						boolean result = documentStore.updatePagePath(curPage.pageIdx, filePath);
						if (result == false) {
							AppLog.error(TAG,"PAGE:THREAD:Save:PG_SaveCurrentPage() - failed to update() for pageDataIdx: " + curPage.pageIdx);
						} else {
							sPageData = documentStore.getPageDataById(curPage.pageIdx);
						}
					} else {
						AppLog.error(TAG,"PAGE:THREAD:Save:PG_SaveCurrentPage()- failed to save data");															
					}
				}
			}
		}
		
		return sPageData;
	}

	/**
	 * Also returns false when needsSave was already false, because persistPage then returns null.
	 */
	protected synchronized boolean savePageData(PageData pageData) {
		boolean result = false;
		if (pageData == null) {
			AppLog.error(TAG,"PAGE:THREAD:Save:PG_SavePage() - Invalid parameter: pageData is null");
			result = false;
		} else {
			PageData savedPageData = persistPage(pageData);
			
			if (savedPageData != null) {
				result = true;
			}
		}

		return result;
	}

	// AutoSave task and its control
	protected void startAutoSaveTask() {
		// The timer and task are reused and the first run is immediate. The task receives
		// currentPage only when it is created. A Timer rejects a TimerTask that is already
		// scheduled, so notifySyncWaiter must run between two calls.
		AppLog.error(TAG,"[AutoSaveTask] startAutoSaveTask() entered ");
		if (autoSaveTimer == null) {
			autoSaveTimer = new Timer();
		}
		if (autoSaveTask == null) {
			autoSaveTask = new AutoSaveTask(this);
			autoSaveTask.setPageData(currentPage);
		}
		// run every 10 seconds
		autoSaveTimer.schedule(autoSaveTask, 0L, 10000L);
	}

	/**
	 * This cancels and drops the autosave task and its timer, so startAutoSaveTask creates new
	 * ones.
	 */
	protected void notifySyncWaiter() {
		AppLog.error(TAG,"[AutoSaveTask] stopAutoSaveTask");
		if (autoSaveTask != null) {
			autoSaveTask.cancel();
			autoSaveTask = null;
		}

		if (autoSaveTimer != null) {
			autoSaveTimer.cancel();
			autoSaveTimer = null;
		}
	}
	
	// Undo the last drawing action
	protected void awaitListSignal() {
		// The page is marked dirty only when an undo actually happened.
		if (viewHelper.canUndo()) {
			viewHelper.undo();
			needsSave = true;
		}
	}
	
	/**
	 * Scans the parent directory of tempPath for the first file whose name contains the decimal
	 * address and ".tmp". listFiles gives no order, so with several matches any one of them can be
	 * returned. Returns null for a null page, an unreadable directory or no match.
	 */
	protected File findTempFile(PageData page_data) {
		File tmpFile = null;

		if (page_data == null) {
			AppLog.debug(TAG,"PAGE:THREAD:Auto:PG_Page_AutoSave() - Invalid parameter: pageData is null");
		} else {
			AppLog.verbose(TAG,"PAGE:THREAD:Auto:pageDataIdx: " + page_data.pageIdx
					+ " pageAddress: " + new PageAddress(page_data.pageAddress64).toString()
					+ " pageNum:" + page_data.pageCount);
			String targetPagePath = page_data.tempPath;
			AppLog.verbose(TAG,"PAGE:THREAD:Auto:targetPagePath: " + targetPagePath);

			File saveFile = new File(targetPagePath);
			String directory = saveFile.getParent();
			File dirFile = new File(directory);
			File[] flist = dirFile.listFiles();

			if (flist == null) {
				AppLog.info(TAG,"PAGE:THREAD:Auto:PG_Page_AutoSave() - file list is null - ");
			} else {
				for (File file : flist) {
					if (file.getName().contains(Long.toString(page_data.pageAddress64)) &&
						file.getName().contains(".tmp")) {
						AppLog.verbose(TAG,"PAGE:THREAD:Auto:List:file - " + file.getPath());
						tmpFile = file;
						break;
					}
				}
			}
		}
		return tmpFile;
	}
	
	/**
	 * Points at tempPath, the same path the save routines write to. The document lookup is used
	 * only for logging, and its result must be non-null.
	 */
	protected File getPageFile(PageData pageData) {
		File saveFile = null;

		if (pageData == null) {
			AppLog.error(TAG,"PAGE:THREAD:Auto:PG_Page_AutoSave() - Invalid parameter: pageData is null");
		} else {
			DocumentData docData = documentStore.getDocumentData(pageData.documentIdx);

			AppLog.error(TAG, "PAGE:THREAD:Auto:PG_Page_AutoSave()"
					+ " - pageDataIdx: " + pageData.pageIdx
					+ " docData: " + docData.name
					+ " pageAddress: " + new PageAddress(pageData.pageAddress64).toString()
					+ " pageNum:" + pageData.pageCount);

			// save page file
			String targetPath = pageData.tempPath;
			saveFile = new File(targetPath);
		}
		
		return saveFile;
	}

	// Move to a previous page relative to current position
	protected long goPrevious() {
		// For example, at position 3 the position becomes 2 and that page's address is returned.
		// At position 0 nothing changes and 0 is returned. The position moves even when no request
		// is queued because the target is already shown.
		AppLog.debug(TAG,"PG_Page_GoPrevious() - current position --> " + pagePosition);

		long result = 0;
		
		if (pagePosition > 0) { 
			// Decrement page first
			--pagePosition; 
			// Get previous one for compare
			PageData sourceData = currentPage;
			// get a target page
			PageData targetData = getPage(pagePosition);
			AppLog.debug(TAG,"PG_Page_GoPrevious() : from : " + new PageAddress(sourceData.pageAddress64).toString() + " to : " + new PageAddress(targetData.pageAddress64).toString());
			// Request a task
			boolean res = requestPageChange(targetData);
			// Notify this according to the result
			if (res == true) {
				// Passes the same token that onCoordinate waits on. goNext passes a different one.
				pageWorker.notifyThreadDone("1111");
			}
			
			result = targetData.pageAddress64;
		}
		
		return result;
	}

	// Move to a next page relative to current position
	protected long goNext() {
		AppLog.debug(TAG,"PG_Page_GoNext() - current position --> " + pagePosition 
				+ " Page count: " + pageDataAdapter.getCount());

		long result = 0;
		
		// With 5 pages, position 4 is the last, so nothing changes and 0 is returned.
		if (pagePosition < pageDataAdapter.getCount() - 1) {
			// increment page number first
			++pagePosition;
			PageData sourceData = currentPage;
			// get a target page
			PageData targetData = getPage(pagePosition);
			AppLog.debug(TAG,"page: PG_Page_GoNext() : from : " + sourceData.pageAddress + " to : " + targetData.pageAddress);
			// Request a task
			boolean res = requestPageChange(targetData);
			// Notify this according to the result
			if (res == true) {
				pageWorker.notifyThreadDone("2222");
			}
			result = targetData.pageAddress64;
		}
		
		return result;
	}

	//==========================================================================
	// Methods for Pen operations
	//==========================================================================
	protected Object penLock = new Object();
	
	@Override
	public int onPenUp(byte seq) {
		// Ends the stroke, redraws everything after eraser or selector strokes, re-enables
		// autosave and starts stream monitoring. Only penDown changes when there is no helper.
		synchronized (penEventLock) {
			AppLog.info(TAG,"Overlay::debug::: " + "[BLE:EVENT] onPenup() - " + seq);

			penDown = false;
			if (viewHelper != null) {
				viewHelper.endCoord();
				if (toolMode == ToolMode.ERASER || toolMode == ToolMode.SELECTOR) {
					viewHelper.regenAll();
				}
				if (autoSaveTask != null) {
					autoSaveTask.autoSaveEnabled = true;
				}
				if (drawThread != null) {
					drawThread.startMonitoring();
				}
			}
		}

		return 0;
	}

	/**
	 * Orders all pen callbacks. Java monitors are reentrant, so onCoordinate can call onPenUp and
	 * onPenDown while it already holds this lock.
	 */
	private Object penEventLock = new Object();
	
	@Override
	public int onPenDown(byte seq) {
		// Turns helper gestures off for the stroke, begins a new stroke and restarts the monitor,
		// creating the thread if onCreate did not.
		synchronized (penEventLock) {
			AppLog.info(TAG,"Overlay::[BLE:EVENT] onPendown() - " + seq);
	
			penDown = true;
	
			if (viewHelper != null) {
				viewHelper.setGestureEnabled(false);
				viewHelper.beginCoord();
				
				if (drawThread != null) {
					drawThread.resetMonitor();
				} else {
					drawThread = new StreamMonitorThread(this);
					drawThread.start();
				}
			}
		}
		return 0;
	}

	@Override
	public int onDisconnect() {
		return 0;
	}

	@Override
	public int onNoCoordinate(short value, byte seq) {
		return 0;
	}

	@Override
	public int onCoordinate(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped) {
		synchronized (penEventLock) {
			int result = 1;

			// If Page address is different from current one, try to handle as new page
			if (isDifferentPage(pageAddress)) {
				onPenUp((byte)0);
				onPenDown((byte)0);
				if (queueLoadTask(pageAddress)) {
					AppLog.debug(TAG,"PAGE::wait for thread done");
					pageWorker.waitThreadDone2("1111");
				} else {
					AppLog.info(TAG,"debug:::NOT wait for thread done");
				}
			} else if (currentPage.type == PageType.Backup) {
				// currentPage is non-null here, because isDifferentPage returned false.
				if (queueLoadTask(pageAddress)) {
					pageWorker.waitThreadDone2("1111");
				}
			}
			
			// If document information is null, nothing is drawn
			if (lastDocInfo == null) {
				AppLog.error(TAG,"debug: document info is null");
			} else {
				// The converted pressure is capped at 127; for example, 200 becomes 127 and 90
				// stays 90.
				int unsignedPressure =  ByteUtils.UNSIGNED32(pressure);
				if (isFlipped) {
					if (viewHelper != null) {
						// Flipped points are shifted up by toolbarOffset; for example, y 500 with
						// an offset of 120 is drawn at 380.
						viewHelper.dragCoord(x,
								y - toolbarOffset,
								(unsignedPressure > 127 ? 127: unsignedPressure),
										isFlipped);	
					} else {
						// With the helper gone, the method returns 0 even though nothing was
						// drawn, and needsSave is left unchanged.
						return 0;
					}
				} else {
					if (viewHelper != null) {
						viewHelper.dragCoord(x,
							y,
							(unsignedPressure > 127 ? 127: unsignedPressure),
									isFlipped);
					} else {
						return 0;
					}
				} 
				// Marks the page dirty and holds autosave off until onPenUp, so no save runs in
				// the middle of a stroke.
				needsSave = true;
				if (autoSaveTask != null) {
					autoSaveTask.autoSaveEnabled = false;
				}
				result = 0;
			}
			return result;
		}
	}
}
