/*
 * Base fragment for export screens. For a pen page address it finds document metadata in the
 * database, then in bundled assets, then as a default record, and it creates the matching document
 * rows, page rows and thumbnails. It sends pages out as email attachments, share intents, a PDF,
 * diary entries or Evernote notes. Evernote requests are asynchronous: each method starts a
 * NoteStore call, and a callback object built with this fragment receives the result. Background
 * tasks block on syncLock, syncList or thumbLock until the matching notify method runs. onAttach
 * casts the host activity to the listener interfaces, and onCreate sets documentStore,
 * evernoteSession and handler, which most methods here use without a null check.
 */
package com.rallavio.penhub2.ui.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.transport.TTransportException;
import com.pengen.pengencore.IViewHelper;
import com.pengen.pengencore.ViewFactory;
import com.rallavio.lib.docinfo.InfoType;
import com.rallavio.lib.pdf.PdfDocument;
import com.rallavio.lib.graphics.image.ImageUtils;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.share.diary.JorteDiaryWriter;
import com.rallavio.lib.share.evernote.EvernoteHelper;
import com.rallavio.lib.database.AssetDocLoader;
import com.rallavio.lib.database.ContentsInfo;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocState;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageType;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.lib.util.pageaddress.PageAddress;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenManager;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PathConstants;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class ParentFragment extends PenFragment {

	/**
	 * Serves as the monitor for notifyListWaiter and awaitListSignal, so it must be assigned
	 * before either is called, because synchronizing on null throws NullPointerException.
	 */
	ArrayList<PageData> syncList;
	/**
	 * createThumbnail notifies this monitor after every render attempt, whether or not the PNG was
	 * written.
	 */
	Object thumbLock = new Object();

	public String sortDirection = " ASC";
	public SortOrder sortOrder = SortOrder.ORDER_BY_PAGE;

	// Dimming View가 main layout 위에 올려지므로 virtual view의 attached object를 설정하기 위한 viewGroup parameter 필요
	protected ViewGroup containerView = null;

	// declare the constants for background task event reference
	protected final int stateIdle = 1;
	/**
	 * Task lifecycle codes run from 1 to 9, and the action codes below start at 16, so a value
	 * from one group can never be mistaken for one from the other.
	 */
	protected final int stateSyncing = 2;
	protected final int stateUploading = 3;
	protected final int stateDone = 4;
	protected final int statePending = 5;
	protected final int stateFailed = 6;
	protected final int stateCancelled = 7;
	protected final int stateRetry = 8;
	protected final int stateComplete = 9;

	/**
	 * Action codes 16 to 24 name the step a task is on (prepare, render, share, send, email, save,
	 * delete, restore, close).
	 */
	protected final int statePrepare = 16;
	protected final int stateRender = 17;
	protected final int stateShare = 18;
	protected final int stateSend = 19;
	protected final int stateEmail = 20;
	protected final int stateSave = 21;
	protected final int stateDelete = 22;
	protected final int stateRestore = 23;
	protected final int stateClose = 24;

	/**
	 * Monitor shared by awaitSyncSignal and notifySyncWaiter, kept separate from syncList so the
	 * two waits do not wake each other.
	 */
	Object syncLock = new Object();

	protected DocumentImage docImageData = null;
	protected int selectedCount = 0;

	// 화면 크기 및 보기 모드
	public IViewHelper viewHelper = null; // Canvas view

	// 화면 사이즈 정보는 Fragment에서 관리
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * Divisor from document units to page units: createPageData turns a pageWidth of 5600 into
	 * 5600 / 10 = 560. Field initializers run top to bottom, so pageMargin (10 * 0.16 = 1.6),
	 * halfUnit (5) and maxSize (10) all derive from this value.
	 */
	protected float pageUnit = 10.0f;
	protected float pageMargin = pageUnit * 0.16f;
	protected float zoomStep = 0.012f;
	protected float zoomMin = 0.05f;
	protected float halfUnit = pageUnit * 0.5f;
	protected float docWidth = 0.f, docHeight = 0.f;
	protected float scaleFactor = 1.035f;
	protected float maxSize = pageUnit;

	// 터치 이동 시 변수
	protected float touchX = 0.0f, touchY = 0.0f, zoomLimit = 100.0f;
	protected float dragX = 0.0f, dragY = 0.0f, dragLimit = 100.0f;
	protected float pinchX = 0.0f, pinchY = 0.0f;
	protected long lastTouchTime = 0;

	protected TimerTask refreshTask = null;
	protected Timer refreshTimer = null;

	public Notebook notebook;
	public Note note;
	public String notebookGuid;
	public EvernoteHelper evernoteHelper;
	public EvernoteSession evernoteSession;
	public Handler handler;
	protected PageAdapter pageDataAdapter;

	protected ProgressDialog progressDialog;
	public ExportResultListener tagListener;
	protected ExportStateListener titleListener;

	protected ArrayList pageList;

	public PenhubDataHelper documentStore;

	/**
	 * Only the newest ExportTask started by uploadImages is referenced here, because each call
	 * replaces it.
	 */
	protected ExportTask imageTask;
	/**
	 * Replaced by uploadPageData and uploadPageList on each call, so it refers to the most recent
	 * upload only.
	 */
	protected EvernoteUploadTask uploadTask;

	public ArrayList<Notebook> notebooks = null;

	public TagManager tagManager;
	public PenhubPreferences preferences;

	protected DocumentData docData;
	protected PageData pageData;
	public DocInfo lastDocInfo;

	/**
	 * Created in onCreate and null before it runs.
	 */
	protected Object lock;

	protected ImageView dimmingView = null;

	public EmailSharingTask emailSharingTask;
	public ShareOtherTask shareOtherTask;
	public boolean isBusy = false;

	// /////////////////////////////////////////////////////////////////////////
	// declare the local functions
	// /////////////////////////////////////////////////////////////////////////

	void writeFile(String path, String contents, String enCode) {
        // Writes only when external storage is mounted; otherwise the call does nothing and
        // reports nothing.
        Boolean sdCardExist=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(sdCardExist)
        {
            File f = new File(path);
            try {
                // Creates missing parent directories first, because FileOutputStream cannot create
                // them.
                File dir=f.getParentFile();
                if (!dir.exists())
                    dir.mkdirs();
                // createNewFile returns false for an existing file, but the FileOutputStream below
                // truncates it anyway, so old contents are always replaced.
                f.createNewFile();
                try {
                    FileOutputStream fos=new FileOutputStream(f);
                    try {
                        // An unknown encoding name throws UnsupportedEncodingException, an
                        // IOException. The finally still closes the stream, the inner
                        // FileNotFoundException catch skips it, and the outer catch logs it.
                        fos.write(contents.getBytes(enCode));
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Ex==", "" + e.toString());
                }
            } catch (IOException e) {
                Log.e("Ex==", "" + e.toString());
            }
        }
    }

    /**
     * Merges image files into one PDF in list order, one image per page, and returns the name from
     * PdfDocument.finish. A null list returns null.
     */
    String combinePages(ArrayList fileList) {
	    PdfDocument pdfDocument = null;
	    String fileName = null;


	    if(fileList != null) {
            Bitmap inputBitmap;
            Bitmap resizedBitmap = null;
            for(int index = 0; index < fileList.size(); index++) {
                File tmpFile = (File) fileList.get(index);
                // Reset on every pass so that a failed decode or scale in this iteration is caught
                // below instead of reusing the previous page's bitmap.
                resizedBitmap = null;
                try {
                    inputBitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
                    AppLog.debug("ParentFragment", "PDF: Origin bitmap size: W: " + inputBitmap.getWidth() + " H: " + inputBitmap.getHeight());
                    // ImageUtils.scaleBitmap is given the bounds 595 and 842, and the result's own
                    // width and height decide the page size.
                    resizedBitmap = ImageUtils.scaleBitmap(inputBitmap, 595, 842);
                    inputBitmap.recycle();
                    AppLog.debug("ParentFragment", "PDF: rezied bitmap size: W: " + inputBitmap.getWidth() + " H: " + inputBitmap.getHeight());
                    int newWidth = resizedBitmap.getWidth();
                    int newHeight = resizedBitmap.getHeight();

                    // The first image that scales sets the PDF page size in the constructor; each
                    // later image opens a new page with nextPage on the same document.
                    if(pdfDocument == null) {
                        pdfDocument = new PdfDocument(newWidth, newHeight);
                    } else {
                        pdfDocument.nextPage();
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }

                // A page that failed to decode or scale stops the merge and returns null, because
                // fileName is still null. With three files where the second is unreadable, the PDF
                // is never finished and the caller gets null.
                if(resizedBitmap != null) {
                    pdfDocument.drawBitmap(0, 0, resizedBitmap);
                    resizedBitmap.recycle();
                } else {
                    return fileName;
                }
            }
            // Reached only after every file produced a page, so a non-null return means all pages
            // were drawn.
            fileName = pdfDocument.finish();
        }

	    return fileName;
    }

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * reported as false.
	 */
	private boolean isPackageInstalled(String packagename) {
	    PackageManager pm = getActivity().getPackageManager();
	    try {
	      pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	      return true;
	    } catch (PackageManager.NameNotFoundException e) {
	      return false;
	    }
  	}

	/**
	 * getRealMetrics reports the full display size, including system bars, in the current
	 * orientation, and that is stored in screenWidth and screenHeight.
	 */
	private void updateScreenMetrics(){
		DisplayMetrics metrics = new DisplayMetrics();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getRealMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		AppLog.info("ParentFragment", "Metrics : ++++++++++++++++++++++++++++++++++++++++++++++++" );
		AppLog.info("ParentFragment", "Metrics : +        Height : " + screenHeight );
		AppLog.info("ParentFragment", "Metrics : +        width  : " + screenWidth );
		AppLog.info("ParentFragment", "Metrics : ++++++++++++++++++++++++++++++++++++++++++++++++" );
	}

	/**
	 * notify wakes a single thread blocked in awaitSyncSignal. No flag is kept, so a notify sent
	 * before the waiter reaches wait() is lost.
	 */
	void notifySyncWaiter() {
		synchronized (syncLock) {

			Log.d("ParentFragment", "[Evernote] .... .... mEvernoteSyncObject.notify()");
			syncLock.notify();
		}
	}

	/**
	 * Blocks the calling thread with no timeout until notifySyncWaiter runs. An interrupt is only
	 * printed, and the method returns the same way as after a real signal.
	 */
	void awaitSyncSignal() {
		synchronized (syncLock) {
			try {
				Log.d("ParentFragment", "[Evernote] .... wait for callback~~~");
				syncLock.wait();
				Log.d("ParentFragment", "[Evernote] .... got signal of callback");

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same signalling as notifySyncWaiter, but on syncList, which must be non-null here.
	 */
	void notifyListWaiter() {
		synchronized (syncList) {
			Log.d("ParentFragment", "[Evernote] .... .... mEvernoteSyncObject.notify()");
			syncList.notify();
		}
	}

	/**
	 * Blocks until notifyListWaiter signals syncList. An interrupt returns just like a real
	 * signal.
	 */
	void awaitListSignal() {
		synchronized (syncList) {
			try {
				Log.d("ParentFragment", "[Evernote] .... wait for callback~~~");
				syncList.wait();
				Log.d("ParentFragment", "[Evernote] .... got signal of callback");

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// public functions
	// /////////////////////////////////////////////////////////////////////////
	public Intent createShareIntent(String subject, String content,
			ArrayList fileList) {
		// Returns null for a null or empty list, before any extras are set. Otherwise all files
		// are typed image/png and turned into file URIs.
		Intent intent = new Intent();

		if (fileList == null || fileList.size() < 1)
			return null;

		// File to URI for attachment
		ArrayList uriList = new ArrayList<>();
		// Every element must be a File; any other type throws ClassCastException.
		for (Object item : fileList) {
			File src = (File) item;
			uriList.add(Uri.fromFile(src));
		}
		intent.setType("image/png");

		// One file uses ACTION_SEND with a single stream and the subject as text; two or more use
		// ACTION_SEND_MULTIPLE with the whole URI list.
		if (uriList.size() == 1) {
			intent.setAction(Intent.ACTION_SEND);

			intent.putExtra(Intent.EXTRA_TEXT, subject);
			intent.putExtra(Intent.EXTRA_STREAM, content);

			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uriList.get(0));

		} else {
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);

			ArrayList contentArray = new ArrayList();
			// In the multi-file case the text extra is a one-element list holding this fixed
			// string, and the subject and content arguments are not used.
			contentArray.add("Uplaoded from Penhub2");

			intent.putExtra(Intent.EXTRA_TEXT, contentArray);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		}

		return intent;
	}

	public PenInfo buildRegisteredPenInfo() {
		// The pen type is stored as an index and converted back with PenType.fromIndex. The other
		// fields come straight from the inherited appPreferences.
		PenType penType = PenType.fromIndex(appPreferences.getRegisteredPenType());

		String penName = appPreferences.getRegisteredPenName();
		String penAddress = appPreferences.getRegisteredPenAddress();
		String penSerial = appPreferences.getRegisteredPenSerial();
		String penHwid = appPreferences.getRegisteredPenHwid();
		String penFwVersion = appPreferences.getRegisteredPenFwver();

		PenInfo penInfo = new PenInfo(penType, penName, penAddress, penSerial, penHwid, penFwVersion);
		return penInfo;
	}

	/**
	 * Builds a document row in Normal state, linked to docInfo.docIdx with penInfoIdx 0, and
	 * inserts it.
	 */
	protected DocumentData createDocumentData(DocInfo docInfo, long pageAddress) {
		DocumentData docData = new DocumentData();

		docData.documentInfoIdx = docInfo.docIdx;
		docData.name = docInfo.getDocName();
		docData.penInfoIdx = 0;
		docData.state = DocumentState.Normal;

		// The inserted row id becomes idx, which createPageData then copies into
		// pageData.documentIdx.
		docData.idx = (int) documentStore.insertDocumentData(docData);
		AppLog.debug("ParentFragment",
				"docCreateDocumentData() - document_data: " + docData.name);
		return docData;
	}

	/**
	 * Builds placeholder metadata that covers exactly one page. Start and end address are both
	 * pageAddress, pageCount is 1, and guid, note and memo all hold the PageAddress string form.
	 */
	protected DocInfo createDefaultDocInfo(long pageAddress) {
		DocInfo docInfo = new DocInfo();
		docInfo.docVersion = 1000;
		docInfo.fileName = "unknown_book";
		docInfo.author = "Unknonw book";
		docInfo.title = "Unknown book";
		docInfo.path = "undefine";
		docInfo.appName = "unknown";
		docInfo.pageCount = 1;
		docInfo.pageHeight = 7920;
		docInfo.pageWidth = 5600;
		docInfo.guid = new PageAddress(pageAddress).toString();
		docInfo.paperType = 0;
		docInfo.paperSize = 0;
		docInfo.syncFlag = 0;
		docInfo.revision = 0;
		docInfo.state = DocState.Use;
		docInfo.note = new PageAddress(pageAddress).toString();
		docInfo.startAddress = pageAddress;
		docInfo.memo = new PageAddress(pageAddress).toString();
		docInfo.endAddress = pageAddress;
		docInfo.createdDate = new Date();

		// On success the saved record replaces the local one and becomes lastDocInfo. If saving
		// throws, the exception is swallowed, lastDocInfo keeps its old value and the unsaved
		// object is returned.
		try {
			docInfo = documentStore.updateDocumentInfo(docInfo, pageAddress);
			lastDocInfo = docInfo;
		} catch (Exception ex) {
		}
		AppLog.debug("ParentFragment", "[DOC_UPDATE] ..... updateDocumentInfo for " + pageAddress + " docInfo.idx: " + docInfo.docIdx);

		return docInfo;
	}

	protected PageData createPageData(DocInfo docInfo, DocumentData docData, DocumentImage docImage, long pageAddress) {
		PageData pageData = new PageData();
		pageData.documentIdx = docData.idx;
		pageData.pageAddress = new PageAddress(pageAddress).toString();
		pageData.pageAddress64 = pageAddress;
		// A random UUID gives every new page row a distinct documentName.
		pageData.documentName = UUID.randomUUID().toString();

        pageData.tempPath = PageData.getVectorFilePath(getActivity(), docData, pageAddress, false);
		// Called after the address fields are set, because it receives the partly built pageData.
		pageData.imagePath = PageData.getPageCacheImagePath(getActivity(), pageData);

		// label holds the background image path from docImage, which createThumbnail and
		// createThumbnailFromSvg later read as bgFile.
		pageData.label = docImage.filePath;
		// Page sizes are divided by pageUnit; for the default record, 5600 x 7920 becomes 560 x
		// 792.
		pageData.pageWidth = docInfo.pageWidth / pageUnit;
		pageData.pageHeight = docInfo.pageHeight / pageUnit;
		pageData.bookIdx = 0;

		pageData.pageCount = docInfo.getPageNum2(pageAddress);
		pageData.modifyDate = new Date();
		pageData.type = PageType.Normal;

		long idx = documentStore.insertPageData(pageData, docData);
		// A row id above zero means the insert worked. Otherwise null is returned, so callers must
		// check for it.
		if (idx > 0) {
			pageData.pageIdx = (int) idx;
		} else {
			AppLog.info("ParentFragment", "docCreatePageData() - failed to create PageData");
			pageData = null;
		}

		return pageData;
	}

	public void postEmptyMessage(int msgId) {
		// handler is created in onCreate, so posting before then throws NullPointerException.
		handler.sendEmptyMessage(msgId);
	}

	protected void postMessage(int msgId, PenInfo penSettings) {
		// obtainMessage attaches penSettings as the message's obj, so the receiver can cast it
		// back to PenInfo.
		Message msg = handler.obtainMessage(msgId, penSettings);
		handler.sendMessage(msg);
	}

	public abstract void handleUiMessage(Message msg);

	protected void loadLinkedNotebooks(OnClientCallback linkedNotebookCallback) {
		// The listing is asynchronous and its result goes to a LinkedNotebookCallback wrapping the
		// caller's callback. A transport failure is reported right away through that same
		// callback's onException, so callers have a single error path.
		try {
			evernoteSession.getClientFactory().createNoteStoreClient()
					.listLinkedNotebooks(new LinkedNotebookCallback(this, linkedNotebookCallback));
		} catch (TTransportException exception) {
			linkedNotebookCallback.onException(exception);
		}
	}

	protected void createNoteInAppLinked(final Note note, final OnClientCallback callback) {
		// Linked notebooks are listed first; CreateLinkedNoteCallback holds the note and the final
		// callback for when the list arrives.
		loadLinkedNotebooks(new CreateLinkedNoteCallback(this, note, callback));
	}

	/**
	 * Builds a note holding one resource in the notebook with the given id; its ENML body is a
	 * single en-media tag for that resource.
	 */
	public void createNote2(Resource resource, String noteTitle, String id) throws TTransportException {
		Log.e("ParentFragment", "[Evernote] .... Evernote_CreateNote() - noteTitle --> " + noteTitle);

		Note note = new Note();
		note.setTitle(noteTitle);
		note.addToResources(resource);
		note.setNotebookGuid(id);
		note.setNotebookGuidIsSet(true);
	
		// Create note content
		String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
				+ EvernoteUtil.createEnMediaTag(resource) + "</en-note>";
		note.setContent(content);
	
		// Finally, send the new note to the NoteStore.
		if(!evernoteSession.getAuthenticationResult().isAppLinkedNotebook()) {
			evernoteSession.getClientFactory().createNoteStoreClient()
					.createNote(note, linkedNotebooksCallback);
		} else {
			createNoteInAppLinked(note, linkedNotebooksCallback);
		}
	}

	public void uploadPageData(PageData pageData) {

		if (pageData == null)
			return;

		// A single page is wrapped in a list because EvernoteUploadTask takes a page list, the
		// same input uploadPageList passes.
		ArrayList pageDataList = new ArrayList();
		pageDataList.add(pageData);

		uploadTask = new EvernoteUploadTask(this);
		uploadTask.execute(pageDataList);
	}

	public void showShareConfirmDialog(final ShareTarget srcTarget,
			final NoteActionCallback parentWindow) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction selectTransaction = fragmentManager.beginTransaction();

		// Remove the current dialog
		Fragment preFragment = fragmentManager
				.findFragmentByTag("FRAGMENT_SHARE_CONFIRM_DIALOG");
		if (preFragment != null) {
			selectTransaction.remove(preFragment);
		}
		// Adding to the back stack lets the back key undo this transaction and dismiss the dialog.
		selectTransaction.addToBackStack(null);

		ShareConfirmDialog selectDialog = new ShareConfirmDialog();
		selectDialog.setConfirmListener(parentWindow);
		// The dialog gets this fragment as its target with request code 2.
		selectDialog.setTargetFragment(this, 2);

		selectDialog.show(selectTransaction, "FRAGMENT_SHARE_CONFIRM_DIALOG");
	}

	public void createNotebook2(String notebookName) throws TTransportException {

		// Returns quietly when not logged in or when the name is null; otherwise the result
		// arrives in createNotebookCallback.
		if (!evernoteSession.isLoggedIn() || notebookName == null)
			return;

		// Create a new notebook instance
		Notebook notebook = new Notebook();
		notebook.setName(notebookName);
		evernoteSession.getClientFactory().createNoteStoreClient()
				.createNotebook(notebook, createNotebookCallback);
	}

	protected void sendEmail(String subject, String content, String[] to,
			String[] cc, ArrayList fileList) {

		// A null or empty file list sends nothing.
		if (fileList == null || fileList.size() < 1)
			return;

		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("plain/text");

		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		// File to URI for attachment
		ArrayList uriList = new ArrayList<>();
		for (Object item : fileList) {
			File src = (File) item;
			uriList.add(Uri.fromFile(src));
		}

		// Each File becomes a file URI, and the list goes out as the stream extra. The intent is
		// started directly, with no chooser.
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

		Activity activity = getActivity();
		activity.startActivity(intent);
	}

	public void uploadPageList(ArrayList pageList) {

		// Null or empty lists start no task.
		if (pageList != null && pageList.size() > 0) {
			uploadTask = new EvernoteUploadTask(this);
			uploadTask.execute(pageList);
		}
	}

	public void showDimmingView2(boolean showDimming) {

		Log.d("ParentFragment", "showDimmingView() - " + showDimming);

		// Each branch checks the current visibility first, so repeated calls with the same flag
		// neither reset the visibility nor replay the fade. dimmingView must already be set.
		if (showDimming == true) {

			if(dimmingView.getVisibility() != View.VISIBLE) {
				dimmingView.setVisibility(View.VISIBLE);

				// Load the animation and apply
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				if (animation != null)
					dimmingView.setAnimation(animation);
			}
		} else {

			if(dimmingView.getVisibility() != View.GONE) {
				dimmingView.setVisibility(View.GONE);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				if (animation != null)
					dimmingView.startAnimation(animation);
			}
		}
	}

	public void uploadPages(boolean isUpdate, NotePageData pageData) {

		// Returns when not logged in or when there is no file to send; the upload task is woken.
		if (!evernoteSession.isLoggedIn() || pageData == null || pageData.imagePath == null) {
			handler.post(new UploadFailedRunnable(this));
			return;
		}

		Log.d("ParentFragment", ""); // Just display 1 line blank
		Log.e("ParentFragment", "[Evernote] .... ---------------------------------");
		Log.e("ParentFragment", "[Evernote] .... Evernote_UploadPages() : update? " + isUpdate);

		// The file is read once to compute the hash for FileData, and the finally closes the
		// stream even if hashing fails.
		String filePath = pageData.imagePath;
		try {
			// To create a new note, we can just add a Resource to an existing
			// note.
			// Enml is the markup language used for notes in Evernote.
			final BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(filePath));
			final FileData data;
			try {
				data = new FileData(EvernoteUtil.hash(in), new File(
						filePath));
			} finally {
				in.close();
			}

			// Create a new Resource
			final Resource resource = new Resource();
			resource.setData(data);
			resource.setMime(pageData.mimeType);

			final ResourceAttributes attributes = new ResourceAttributes();
			attributes.setFileName(pageData.title);
			resource.setAttributes(attributes);

			// An update adds the resource to the fragment's note field and uses noteGuid; a create
			// uses pageLabel as the title. Both target pageData.notebookGuid.
			if (isUpdate)
				updateNote2(resource, pageData.noteGuid, pageData.notebookGuid);
			else
				createNote2(resource, pageData.pageLabel, pageData.notebookGuid);

		} catch (Exception exception) {
			// Any failure, whether file IO or transport, posts the same UploadFailedRunnable as
			// the precondition check, so failures are always handled on the handler's thread.
			Log.e("ParentFragment", "Error creating notestore", exception);
			handler.post(new UploadFailedRunnable(this));
		}
	}

	protected boolean createThumbnailFromSvg(Context context, ViewGroup viewGroup, PageData pageData, String outImageFile) {

		AppLog.info("ParentFragment", "[thumb:ImageCreate] ImageCreate() entered ~~~~");

		// Renders the vector file over the background at scale 0.7 and returns closeWithSVG's
		// result. Unlike createThumbnail, it does not notify thumbLock.
		IViewHelper thumbHelper = ViewFactory.buildHelper(context, viewGroup);
			boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

			String bgFile = pageData.label;
			float pageWidth = pageData.pageWidth;
			float pageHeight = pageData.pageHeight;
			float thumbSize = 0.7f;

			AppLog.info("ParentFragment", "[thumb:ImageCreate] -- bgFile : " + bgFile);
			AppLog.info("ParentFragment", "[thumb:ImageCreate] -- pageWidth : " + pageWidth);
			AppLog.info("ParentFragment", "[thumb:ImageCreate] -- pageHeight : " + pageHeight);

			thumbHelper.resetDocument(bgFile, pageWidth, pageHeight, 0.f, thumbSize, false, isTablet);

			String inVgFile = pageData.tempPath;
			AppLog.info("ParentFragment", "[thumb:ImageCreate] -- inVGfile : " + inVgFile);

		return thumbHelper.closeWithSVG(viewGroup, inVgFile, outImageFile);
	}

	protected boolean createThumbnail(Context context, ViewGroup viewGroup, PageData pageData, boolean isTablet) {

		// The output path comes from the page's document row and 64-bit address, so the page must
		// belong to an existing document row.
		DocumentData docData = documentStore.getDocumentData(pageData.documentIdx);

        String inVgFile = pageData.tempPath;
        String outImageFile = PageData.getCacheImagePath(getActivity(), docData, pageData.pageAddress64);

		String bgFile = pageData.label;
		float pageWidth = pageData.pageWidth;
		float pageHeight = pageData.pageHeight;
		float thumbSize = 0.7f;

        AppLog.info("ParentFragment", "thumb:ImageCreate ImageCreate() entered ~~~~");

        AppLog.info("ParentFragment", "thumb:ImageCreate -- bgFile : " + bgFile);
        AppLog.info("ParentFragment", "thumb:ImageCreate -- inVGfile : " + inVgFile);
        AppLog.info("ParentFragment", "thumb:ImageCreate -- outImageFile : " + outImageFile);
        AppLog.info("ParentFragment", "thumb:ImageCreate -- pageWidth : " + pageWidth);
        AppLog.info("ParentFragment", "thumb:ImageCreate -- pageHeight : " + pageHeight);

        (new File(outImageFile)).exists();

        IViewHelper thumbHelper = ViewFactory.buildHelper(context, viewGroup);
	    // resetDocument reads the tablet flag from resources, while closeWithThumbnail below uses
	    // the isTablet argument.
	    thumbHelper.resetDocument(bgFile, pageWidth, pageHeight, 0.f, thumbSize, false,
	    		getActivity().getResources().getBoolean(R.bool.isTablet));

        // A null bitmap skips the write entirely, but thumbLock is still notified below.
        Bitmap bmp = thumbHelper.closeWithThumbnail(viewGroup, inVgFile, isTablet);
        if (bmp != null) {
            try {
                FileOutputStream out = new FileOutputStream(outImageFile);
                try {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                bmp.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// notify that the thumbnail is done, saved or not; the waiter checks the file
		synchronized(thumbLock) {
			thumbLock.notify();
		}
		// Always returns true; whether the image exists can only be judged from the file.
		return true;
	}

	protected DocumentImage getDocImage(DocInfo docInfo, long pageAddress) {

		// The database is checked first. An image built from assets is saved, so the next call for
		// this address finds it in the database.
		DocumentImage docImage = documentStore.getDocumentImage(docInfo, pageAddress);

		if (docImage == null) {
			AppLog.info("ParentFragment", "[DOC_UPDATE] ..... document image is null");
			AppLog.debug("ParentFragment", "[DOC_UPDATE] ..... get the background image for " + pageAddress);

			docImage = createDocImageFromAsset(docInfo, pageAddress);
			if (docImage != null) {
				documentStore.saveDocumentImage(docInfo, docImage);
			}
		}
		return docImage;
	}

	/**
	 * Two-step asset lookup: the Xml_Doc_Info loader maps the address to a ContentsInfo, and its
	 * name selects a folder. For a name of A, the Document_Info loader reads
	 * doc_data/A/doc_info.xml. Returns null when detached or when no contents match.
	 */
	protected DocInfo loadDocInfoFromAssets(long pageAddress) {
		DocInfo docInfo = null;

		ContentsInfo contents = null;
		if (getActivity() != null) {
			AssetDocLoader loader = new AssetDocLoader(getActivity(), InfoType.Xml_Doc_Info);
			if (loader != null) {
				contents = loader.getContentsInfo(pageAddress);
				if (contents != null) {
					loader = new AssetDocLoader(getActivity(), InfoType.Document_Info);
					String docPath = "doc_data/" + contents.name + "/doc_info.xml";
					docInfo = loader.getDocInfo(docPath);
				}
			}
		}

		return docInfo;
	}

	/**
	 * Does nothing when not logged in; the notebook list arrives in listNotebooksCallback.
	 */
	public void loadNotebooks() throws TTransportException {
		// check if user is already authenticated or not
		if (evernoteSession.isLoggedIn()) {
			evernoteSession.getClientFactory().createNoteStoreClient()
					.listNotebooks(listNotebooksCallback);
		}
	}

	public void updateNote2(Resource resource, String noteGuid, String notebookGuid) throws TTransportException {
		Log.e("ParentFragment", "[Evernote] .... Evernote_UpdateNote() - noteGuid --> " + noteGuid);

		// Works on the fragment's note field rather than looking up noteGuid. The resource is
		// appended, and the content is rewritten to hold only this resource's en-media tag.
		Note note = this.note;
		note.addToResources(resource);

		// Create note content
		String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
				+ EvernoteUtil.createEnMediaTag(resource) + "</en-note>";
		note.setContent(content);

		// Finally, send the updated note to the NoteStore.
		if(!evernoteSession.getAuthenticationResult().isAppLinkedNotebook()) {
			evernoteSession.getClientFactory().createNoteStoreClient()
					.updateNote(note, updateNoteCallback);
		} else {
			createNoteInAppLinked(note, linkedNotebooksCallback);
		}
	}

	public void fetchNotebook(String notebookGuid) throws TTransportException {
		// Only requested with normal authentication; for app-linked notebooks nothing is sent and
		// getNotebookCallback is never called.
		if(!evernoteSession.getAuthenticationResult().isAppLinkedNotebook()) {
			evernoteSession.getClientFactory().createNoteStoreClient().getNotebook(notebookGuid, getNotebookCallback);
		}
	}

	protected void shareImages(String subject, String content, ArrayList fileList) {
		Intent intent = createShareIntent(subject, content, fileList);
		startActivity(Intent.createChooser(intent, "Share images to.."));
	}

	public void uploadImages(ArrayList pageList) {
		if (pageList != null && pageList.size() > 0) {
			// Each call replaces imageTask with a new ExportTask set to IMAGE format with the flag
			// false; null or empty lists start nothing.
			imageTask = new ExportTask(this);
			imageTask.setOptions(ExportFormat.IMAGE, false);
			imageTask.execute(pageList);
		}
	}

	protected boolean checkPageThumbnail(PageData pageData) {
		// Returns resizePage's result for the page row with its current width and height.
		return documentStore.resizePage(pageData.pageIdx, pageData.pageWidth, pageData.pageHeight);
	}

	/**
	 * Picks a background for the page. When the address maps to asset contents, the image info is
	 * read from that document's doc_info.xml. When no contents match, a new DocumentImage uses
	 * unknown.png with an empty thumbnail path.
	 */
	protected DocumentImage createDocImageFromAsset(DocInfo docInfo, long pageAddress) {

		DocumentImage docImageData = null;

		AppLog.debug("ParentFragment", "#### ..... getDocImageDataFromAsset() entered!!");

		AssetDocLoader docImageLoader = null;
		ContentsInfo contents = null;
		String docPath = null;
		String resPath = null;

		AssetDocLoader docLoader = new AssetDocLoader(getActivity(), InfoType.Xml_Doc_Info);
		if (docLoader != null) {
			contents = docLoader.getContentsInfo(pageAddress);
			if (contents != null) {
				docImageLoader = new AssetDocLoader(getActivity(), InfoType.Image_Info);
				if (docImageLoader != null) {
					try {
						docPath = "doc_data/" + contents.name + "/doc_info.xml";
						docImageData = docImageLoader.getImageInfo2(docPath);
						if (docImageData != null) {
							AppLog.debug("ParentFragment", "#### ..... ..... succeed to get docImageData");

							// 1. find image corresponding to the page address
							String srcPath;
							String pageAddressStr = new PageAddress(pageAddress).toString();
							// Page number parity picks the shared background: page 4 gives
							// even_page and page 5 gives odd_page.
							String tmpStr = (docInfo.getPageNum2(pageAddress) % 2 == 0) ? "even_page" : "odd_page";

							resPath = String.format("%s/%s/%s/%s.png", "doc_data", contents.name, "background", pageAddressStr);
							// First choice is a background named after this exact address; it is
							// used only if the asset exists.
							srcPath = docImageLoader.assetExists(resPath) ? resPath : null;

							if (srcPath == null) {
								// 2. find image with "even page" or "odd page" according to page address
								resPath = String.format("%s/%s/%s/%s.png", "doc_data", contents.name, "background", tmpStr);
							    srcPath = docImageLoader.assetExists(resPath) ? resPath : null;
							}

							// Last resort, unknown.png under docInfo.fileName, is taken without an
							// existence check, so srcPath is never null past this point.
							if (srcPath == null) {
								// 3. find image with given document code
								resPath = String.format("%s/%s/%s/%s.png", "doc_data", docInfo.fileName, "background", "unknown");
								srcPath = resPath;
							}

							resPath = String.format("%s/%s/%s/%s/%s.png", "doc_data", contents.name, "background", "thumb", tmpStr);
							// The thumbnail path ends up under PathConstants.resourceDir and
							// docInfo.author, for example
							// <resourceDir>/<author>/image/thumb/even_page.png.
							resPath = String.format("%s/%s/%s/%s/%s.png", PathConstants.resourceDir, docInfo.author, "image", "thumb", tmpStr);

							AppLog.debug("ParentFragment", "#### ..... ..... srcPath  : " + srcPath);

							docImageData.pageAddress = pageAddressStr;
							docImageData.pageAddress64 = pageAddress;
							docImageData.filePath = srcPath;
							docImageData.thumbFilePath = resPath;
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppLog.info("ParentFragment", "#### ..... exception happened --> " + e.getMessage());
					}
				}

			} else {

				String pageAddressStr = new PageAddress(pageAddress).toString();
				// 3. find image with given document code
				String srcPath = String.format("%s/%s/%s/%s.png", "doc_data", docInfo.fileName, "background", "unknown");

				docImageData = new DocumentImage();
				docImageData.pageAddress = pageAddressStr;
				docImageData.pageAddress64 = pageAddress;
				docImageData.filePath = srcPath;
				docImageData.thumbFilePath = "";
			}
		}
		return docImageData;
	}

	/**
	 * Three-tier lookup: database by address, then asset metadata, then a record for a fixed
	 * fallback address.
	 */
	protected DocInfo getDocInfo(long pageAddress) {

		AppLog.info("ParentFragment", "[DOC_UPDATE] 1) trying to get document info from itself");
		DocInfo docInfo = documentStore.getDocumentInfoByAddress(pageAddress);

		if(docInfo == null) {

			AppLog.info("ParentFragment", "[DOC_UPDATE] 2) trying to get document info from asset");
			docInfo = loadDocInfoFromAssets(pageAddress);

			// this is the case when document info was found
			if(docInfo != null) {
				try {
					// Metadata loaded from assets is saved so the next lookup succeeds at the
					// first tier. If saving throws, the unsaved asset copy is still returned.
					docInfo = documentStore.updateDocumentInfo(docInfo, pageAddress);
					AppLog.debug("ParentFragment", "[DOC_UPDATE] ..... updateDocumentInfo for " + pageAddress + " docInfo.idx: " + docInfo.docIdx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// this is the case when document info was neither found in database nor in assets
			if (docInfo == null) {
				// The same fixed fallback address is used both for the lookup and for creating
				// default metadata, so every unknown page shares one fallback record once it
				// exists.
				docInfo = documentStore.getDocumentInfoByAddress(76965814018060L);
				if (docInfo == null) {
					docInfo = createDefaultDocInfo(76965814018060L);
				}
			}
		}

		return docInfo;
	}

	public void findNote(String noteGuid) throws TTransportException {
		if(!evernoteSession.getAuthenticationResult().isAppLinkedNotebook()) {
			Log.d("ParentFragment", "[Evernote] .... Evernote_FindNote() - for " + noteGuid);
			// The four false flags fetch the note without content, resource data, recognition data
			// or alternate data. The note arrives in findNoteCallback, and for app-linked
			// notebooks nothing is requested.
			evernoteSession.getClientFactory().createNoteStoreClient()
					.getNote(noteGuid, false, false, false, false, findNoteCallback);
		}
	}

	protected void shareToJorte(ArrayList fileList) {
		sendPagesToJorte(fileList);
	}

	protected boolean requestBluetoothEnable() {
		// Returns true only when an adapter exists and is off, after launching the system enable
		// request with request code 1. It returns false when there is no adapter or Bluetooth is
		// already on.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == false) {
			Intent intentRequestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intentRequestBluetoothOn, 1);
			return true;
		}
		return false;
	}

	public void updateNoteTitle(String noteTitle) {

		Log.d("ParentFragment", "[tester] Send UI_MSG_NOTE_TITLE_UPDATE: " + noteTitle);
		// titleListener is the host activity, cast in onAttach.
		titleListener.onMessage(noteTitle);
	}

	protected void sendPagesToJorte(ArrayList pageList) {

		if (pageList == null || pageList.size() < 1)
			return;

		// Check whether Jorte app is installed or not
     	if(!isPackageInstalled("jp.co.johospace.jorte")) {
     		ConfirmDialogs.showConfirm(getActivity(), null, "Jorte app is not found\nDo you want to install it?",
     				new JorteInstallListener(this), null);
     		return;
     	}

		AppLog.debug("ParentFragment", "JORTE: ---------------------------------------------------");
		AppLog.debug("ParentFragment", "JORTE: SendMultiplePages2Jorte() ");
		AppLog.debug("ParentFragment", "JORTE: ---------------------------------------------------");

		JorteDiaryWriter diaryWriter = new JorteDiaryWriter(getActivity());

		// addPagesToDiary returning false is reported to the user as the page having already been
		// shared.
		if(diaryWriter.addPagesToDiary(pageList)) {

			Uri myUri = diaryWriter.buildMultipleRegisterUri();
			AppLog.debug("ParentFragment", "JORTE: myUri ==> " + myUri.toString());

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(myUri);

			// The serviceUri extra carries this app's exapp scheme URI with the register intent.
			intent.putExtra("serviceUri", "exapp://com.rallavio.penhub2/");
			getActivity().startActivity(intent);

		} else {
			AppLog.info("ParentFragment", "JORTE: failed to insert diary");

			String errMsg = "Selected page is already shared";
			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
		}
	}

	// Evernote client callbacks
	private OnClientCallback listNotebooksCallback = new NotebookListCallback(this);

	/**
	 * This CreateNoteCallback receives the result of createNote2 on both paths, and of updateNote2
	 * for app-linked notebooks. Like the other callbacks, it is built during construction with
	 * only the fragment reference.
	 */
	private OnClientCallback linkedNotebooksCallback = new CreateNoteCallback(this);

	private OnClientCallback createNotebookCallback = new CreateNotebookCallback(this);

	private OnClientCallback updateNoteCallback = new UpdateNoteCallback(this);

	private OnClientCallback getNotebookCallback = new SearchNotebookCallback(this);

	private OnClientCallback findNoteCallback = new SearchNoteCallback(this);

	// The cancel flag of the running export or upload task, raised by its progress dialog's listeners.
	boolean showDialog = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// =========================================================================
		// Register the interface for Tag changed event
		// =========================================================================
		try {
			// The host activity must implement ExportResultListener, ExportStateListener and
			// PenStateListener. Each failed cast is rethrown as a ClassCastException naming the
			// activity, so attaching fails at once.
			tagListener = (ExportResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTagChangedListener");
		}

		// =========================================================================
		// Register the interface for Title changed event
		// =========================================================================
		try {
			titleListener = (ExportStateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListener_FromPGFragment");
		}

		// =========================================================================
		// Register the interface for pen state changed event
		// =========================================================================
		try {
			penStateListener = (PenStateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListener_FromPGFragment");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// evernoteSession stays null when EvernoteHelper.getInstance returns no helper.
		evernoteHelper = EvernoteHelper.getInstance(getActivity());
		if (evernoteHelper != null) {
			evernoteSession = evernoteHelper.getSession();
		}

		tagManager = TagManager.getInstance(getActivity());
		documentStore = PenhubDataHelper.getInstance2(getActivity());
		preferences = PenhubPreferences.getInstance(getActivity().getApplicationContext());

		penManager = PenManager.getInstance(getActivity());
		// The handler runs on the main looper, so messages sent from background tasks through
		// postEmptyMessage or postMessage are handled on the UI thread.
		handler = new UiHandler(this, Looper.getMainLooper());

		lock = new Object();
	}

	/**
	 * Screen metrics are refreshed every time the view is recreated, so screenWidth and
	 * screenHeight follow rotation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Update the screen metrics information without adding any callback
		updateScreenMetrics();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
