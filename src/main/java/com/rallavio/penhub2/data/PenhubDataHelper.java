/*
 * Keeps a local store of document records, page records and page background images in step with
 * the page vector files on disk. A single shared instance holds the database adapters, and most
 * methods create an adapter again if the field is null. Backup and restore move a document's pages
 * between the Normal and Backup states by updating each page row and then moving its vector file.
 * Delete, backup and restore run under one lock. Document info and background images are read from
 * the database first, and otherwise from assets under doc_data keyed by page address.
 */
package com.rallavio.penhub2.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocState;
import com.rallavio.lib.database.AssetDocLoader;
import com.rallavio.lib.database.ContentsInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.database.DocumentImageDataAdapter;
import com.rallavio.lib.database.DocumentInfoAdapter;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.docinfo.InfoType;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageDataAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageInfo;
import com.rallavio.lib.pagedata.PageMapAdapter;
import com.rallavio.lib.pagedata.PageType;
import com.rallavio.lib.pen.PenDatabase;
import com.rallavio.lib.pen.PenData;
import com.rallavio.lib.util.FileHelper;
import com.rallavio.lib.util.pageaddress.PageAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * All adapter fields except penDao are static, and they are set together on the first getInstance2
 * call, so every caller shares one set of adapters.
 */
public class PenhubDataHelper {
	private static PenhubDataHelper instance = null;
	/**
	 * Set in getInstance2, and created again on first use if it is null.
	 */
	private static DocumentInfoAdapter docInfoDao = null;
	private static DocumentDataAdapter documentDao = null;
	private static DocumentImageDataAdapter imageDao = null;
	private static PageMapAdapter pageImageDao = null;	
	private static PageDataAdapter pageDataDao = null;
	/**
	 * Created only on demand by backup and restore, where it supplies the pen used to build
	 * thumbnail paths.
	 */
	private PenDatabase penDao = null;
	/**
	 * Serializes backup, restore and delete against each other and against updateDocumentInfo.
	 */
	private Object syncLock = new Object();
	
	/**
	 * Lets only one file move run at a time, whatever the caller.
	 */
	private Object fileLock = new Object();
	private Context context;
	private int pageCounter = 0;
	private int documentCounter = 0;
	private int currentPageIndex = -1;

	/**
	 * Constructor
	 * @param context
	 */
	private PenhubDataHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the shared instance, creating it and its database adapters
	 * on first use.
	 * @param context
	 * @return
	 */
	public static PenhubDataHelper getInstance2(Context context) {
		// Only the first call uses its context; later calls return the existing instance and
		// ignore the argument.
		if(instance == null)
		{
			AppLog.debug("PenhubDataHelper","PenhubDataHelper::getInstance()");
			instance = new PenhubDataHelper(context);
			docInfoDao = new DocumentInfoAdapter(context);
			documentDao = new DocumentDataAdapter(context);
			imageDao = new DocumentImageDataAdapter(context);
			pageDataDao = new PageDataAdapter(context);
			pageImageDao = new PageMapAdapter(context);						
		}

		return instance;		
	}
	/**
	 * Move read file to write file
	 * @param readFileName
	 * @param writeFileName
	 * @return
	 */
	private boolean doMoveFile2(String readFileName, String writeFileName)
	{
		synchronized (fileLock){
			AppLog.debug("PenhubDataHelper", "doMoveFile()" + " - from : " +readFileName +"\n to :" +writeFileName );
			// Returns FileHelper's success flag; callers differ in whether they check it.
			return FileHelper.doMoveFile(new File(readFileName), new File(writeFileName));
		}
	}

	/**
	 * Remove pages.
	 *
	 * @param pages
	 *            pages
	 */
	@SneakyThrows
	private void removePages(PageData... pages) {
		// Returns without touching the database for a null array, an empty array, or a null first
		// element; later elements are not checked for null.
		if (pages == null || pages.length <= 0 || pages[0] == null)
			return;

		if (pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);

		// Get document list to remove.
		ArrayList<Integer> docIds = new ArrayList<Integer>();
		// Each row is deleted before its files. A failed delete throws and stops the loop, so
		// pages handled earlier stay deleted.
		for (PageData page : pages) {
			// Delete from 'PageData' table.
			if (!pageDataDao.deletePage(page.pageIdx))
				throw new Exception("DELETE_PAGE");
			page.deleteAllFiles(context);

			// Add document id to remove list.
			if (page.documentIdx > 0
					&& page.type != PageType.Temporary
					&& !docIds.contains(page.documentIdx)) {
				docIds.add(page.documentIdx);
			}
		}

		// Remove document if they are not used.
		if (docIds.size() > 0) {
			for (Integer docId : docIds) {
				// Runs only after every page is gone, so a document still holding pages outside
				// this batch is kept.
				deleteDocumentIfUnused(docId);
			}
		}
	}
	/**
	 * Backup internal.
	 *
	 * @param deviceKey
	 *            device key
	 * @param backupData
	 *            document.
	 * @param pagesToBackup
	 *            pages.
	 */
	@SneakyThrows
	private void backupDocumentInternal(String deviceKey, DocumentData backupData,
			PageData... pagesToBackup) {
		// Rejects a missing document, and one already in the Backup state, before any adapter or
		// file is touched.
		if (backupData == null)
			throw new Exception("EMPTY_BACKUP_DATA");
		if (backupData.state == DocumentState.Backup)
			throw new Exception("ALREADY BACKUP_DATA");

		if (penDao == null)
			penDao = new PenDatabase(context);
		if (pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		if (documentDao == null)
			documentDao = new DocumentDataAdapter(context);

		// With explicit pages, a new backup document row is created and only those pages move into
		// it. With no pages, the whole document is converted in place.
		if (pagesToBackup != null && pagesToBackup.length > 0
				&& pagesToBackup[0] != null) {
			int oldDocId = backupData.idx;

			// The device key becomes the document name before insert, and the caller's object is
			// changed in place.
			backupData.name = deviceKey;

			// The insert returns the new row id, and idx is overwritten with it, so the caller's
			// object now refers to the new backup row.
			long result = documentDao.insert(backupData,
					DocumentState.Backup);
			if (result <= 0)
				throw new Exception("ERROR_ADD_BACKUP_DOCUMENT");

			backupData.idx = (int) result;

			// Update pages consisting of current document to be deleted with
			// information related to new backup document.
			PenData pen;
			for (PageData page : pagesToBackup) {
				// The pen is looked up from the page's bookIdx only to build the thumbnail path.
				pen = penDao.getPenByIdx(page.bookIdx);
				// The true flag is passed on the backup side; restore passes false for the same
				// call.
				String destPath = PageData.getVectorFilePath(context,
						backupData, page.pageAddress64, true);
				String thumbPath = PageData.getInboxPageImagePath(context, pen,
						backupData, page.pageAddress64);
				// The row is updated before the file moves, and the move result is ignored, so a
				// failed move leaves the row pointing at destPath.
				if (!pageDataDao.updatePage(page.pageIdx, destPath,
						thumbPath, null, 0, backupData,
						PageType.Backup))
					throw new Exception("ERROR PAGE_DATA_UPDATE");

				doMoveFile2(page.tempPath, destPath);
			}

			// Delete the original document if no pages remain in it.
			deleteDocumentIfUnused(oldDocId);
		} else {
			// Update all pages consisting of current document to be deleted
			// with information related to new backup document.
			pageDataDao.queryPagesByFile(backupData.idx, null);
			// Only Normal pages are converted. Each keeps its current image path, and its label is
			// passed through as the origin.
			ArrayList<PageData> pages = pageDataDao.queryPagesByState(
					backupData.idx, PageType.Normal, null);

			if (pages != null) {
				for (PageData page : pages) {
					String destPath = PageData.getVectorFilePath(context,
							backupData, page.pageAddress64, true);
					String thumbPath = page.imagePath;
					String origin = page.label;
					Log.d("PenhubDataHelper", "backup::destPath        : "
							+ destPath);
					Log.d("PenhubDataHelper", "backup::imageFilePath   : "
							+ thumbPath);
					if (!pageDataDao.updatePage(page.pageIdx, destPath,
							thumbPath, origin, 0,
							backupData, PageType.Backup)) {
						throw new Exception("ERROR PAGE_DATA_UPDATE");
					}
					// Here the move result is only logged.
					boolean bRet = doMoveFile2(page.tempPath, destPath);
					AppLog.debug("PenhubDataHelper", "DATA:doMoveFile()"
							+ " - bRet ? " + bRet);
				}
			}

			// Mark the document itself as a backup document.
			documentDao.updateState(backupData.idx, deviceKey,
					DocumentState.Backup);
		}
	}
	/**
	 * Restore internal.
	 *
	 * @param deviceKey
	 *            device key
	 * @param restoreData
	 *            document.
	 * @param restorePages
	 *            pages.
	 */
	@SneakyThrows
	private void restoreDocumentInternal(String deviceKey, DocumentData restoreData,
			PageData... restorePages) {
		// Mirrors backup: rejects a null document and one already Normal.
		if (restoreData == null)
			throw new Exception("EMPTY_BACKUP_DATA");
		if (restoreData.state == DocumentState.Normal)
			throw new Exception("ALREADY NORMAL_DATA");

		if (penDao == null)
			penDao = new PenDatabase(context);
		if (pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		if (documentDao == null)
			documentDao = new DocumentDataAdapter(context);

		// Same two modes as backup: explicit pages go into a newly inserted Normal document,
		// otherwise every Backup page of the document is converted in place.
		if (restorePages != null && restorePages.length > 0
				&& restorePages[0] != null) {
			int oldDocId = restoreData.idx;

			restoreData.name = deviceKey;

			// As in backup, idx is replaced by the new row id.
			long result = documentDao.insert(restoreData,
					DocumentState.Normal);
			if (result <= 0)
				throw new Exception("ERROR_ADD_BACKUP_DOCUMENT");

			restoreData.idx = (int) result;

			// Update pages consisting of current document with
			// information related to new restored document.
			PenData pen;
			for (PageData page : restorePages) {
				pen = penDao.getPenByIdx(page.bookIdx);
				// The false flag builds the normal, non-backup vector path.
				String destPath = PageData.getVectorFilePath(context,
						restoreData, page.pageAddress64, false);
				String thumbPath = PageData.getInboxPageImagePath(context, pen,
						restoreData, page.pageAddress64);
				// The label is passed as null here, unlike the in-place branch below, which also
				// passes null.
				if (!pageDataDao.updatePage(page.pageIdx, destPath,
						thumbPath, null, 0, restoreData,
						PageType.Normal))
					throw new Exception("ERROR PAGE_DATA_UPDATE");

				doMoveFile2(page.tempPath, destPath);
			}

			// Delete the original document if no pages remain in it.
			deleteDocumentIfUnused(oldDocId);
		} else {
			// Update all backup pages of the document to be normal pages.
			ArrayList<PageData> pages = pageDataDao.queryPagesByState(
					restoreData.idx, PageType.Backup, null);

			// Each page is updated before its file moves, and a failed update throws mid-loop,
			// leaving earlier pages already converted.
			if (pages != null) {
				for (PageData page : pages) {
					penDao.getPenByIdx(page.bookIdx);
					String destPath = PageData.getVectorFilePath(context,
							restoreData, page.pageAddress64, false);
					String thumbPath = page.imagePath;
					Log.d("PenhubDataHelper", "backup::restorePath     : "
							+ destPath);
					Log.d("PenhubDataHelper", "backup::imageFilePath   : "
							+ thumbPath);
					if (!pageDataDao.updatePage(page.pageIdx, destPath,
							thumbPath, null, 0, restoreData,
							PageType.Normal)) {
						throw new Exception("ERROR PAGE_DATA_UPDATE");
					}
					doMoveFile2(page.tempPath, destPath);
				}
			}

			// Mark the restored document as a normal document.
			documentDao.updateState(restoreData.idx, deviceKey,
					DocumentState.Normal);
		}
	}	
	
	/**
	 * Remove the document if no pages belong to it.
	 *
	 * @param documentID
	 *            document id to remove.
	 *
	 * @return {@code true} if the document is removed. {@code false} otherwise.
	 */
	private boolean deleteDocumentIfUnused(int documentID) {
		if (pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		if (documentDao == null)
			documentDao = new DocumentDataAdapter(context);

		boolean result = false;

		// Remove the document if there is no pages to delete.
		int pageCount = pageDataDao.countPages(documentID);
		// A count of zero or less deletes the row. The result is false when pages remain or when
		// the delete fails.
		if (pageCount <= 0)
			result = documentDao.delete(documentID);

		return result;
	}
	
	/**
	 * Returns the adapter's insert result unchanged; callers treat a value of zero or less as
	 * failure.
	 */
	public long insertDocumentData(DocumentData documentData){
		long result = 0;
		if(documentDao == null){
			documentDao = new DocumentDataAdapter(context);
		}
		result = documentDao.insert(documentData);
		
		return result;
	}

	/**
	 * Returns the new page row id from the adapter.
	 */
	public long insertPageData(PageData pageData, DocumentData documentData){
		long result = 0;
		if(pageDataDao == null){
			pageDataDao = new PageDataAdapter(context);
		}
		result = pageDataDao.insertPage(pageData, documentData);
		
		return result;
	}	
	
	public DocumentData getDocumentData(int documentIdx){
		DocumentData documentData = null;
		
		if(documentDao == null){
			documentDao = new DocumentDataAdapter(context);
		}
		
		// Returns null when the adapter finds no row, as backupDocumentById and
		// restoreDocumentById expect.
		documentData = documentDao.findById(documentIdx);
		
		return documentData;
	}
	
	public DocumentData findDocumentData(int deviceIdx, int documentInfoIdx, DocumentState state){
		DocumentData documentData = null;
		
		if(documentDao == null){
			documentDao = new DocumentDataAdapter(context);
		}
		
		// Looks up by device, document-info index and state together.
		documentData = documentDao.find(deviceIdx, documentInfoIdx, state);
		
		return documentData;
	}

	/**
	 * Synchronized on the instance, not on syncLock. A null image is returned without an insert;
	 * otherwise document must be non-null, and idx takes the insert result as it is.
	 */
	public synchronized DocumentImage saveDocumentImage(DocInfo document, DocumentImage docImageData){
		long result = 0;
		if(imageDao == null){
			imageDao = new DocumentImageDataAdapter(context);
		}
		
		if(docImageData != null){
			result = imageDao.insert(document.docIdx, docImageData);	
			docImageData.idx = (int)result;
		}

		return docImageData;
	}
	
	public DocInfo getDocumentInfo2(int docInfoIdx, long pageAddress64, boolean isDetail){

		DocInfo document = null;
		if(docInfoDao == null){
			docInfoDao = new DocumentInfoAdapter(context);
		}

		AppLog.debug("PenhubDataHelper", "debug::getDocumentInfo() - page address: " +
																new PageAddress(pageAddress64).toString());
		// Matches on both the info index and the page address.
		document = docInfoDao.find(docInfoIdx, pageAddress64);
		
		// In detail mode, the page map is loaded ordered by Page_Display_Number and each entry is
		// added under its page number.
		if(document != null && isDetail){
		    if(pageImageDao == null)
		        pageImageDao = new PageMapAdapter(context);
			ArrayList<PageInfo> infos = pageImageDao.getPageMap(document.docIdx, "Page_Display_Number");
			for(PageInfo info : infos){
				document.addPage(info.pageNumber, info);
			}		
		}
		return document;
	}
	
	/**
	 * Builds a one-page placeholder whose start and end address are both the given address, with
	 * the address string used as guid, note and memo.
	 */
	public DocInfo createDefaultDocumentInfo(long pageAddress64){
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
		docInfo.guid = new PageAddress(pageAddress64).toString();

		docInfo.paperType = 0;
		docInfo.paperSize = 0;
		docInfo.syncFlag = 0;
		docInfo.revision = 0;
		docInfo.state = DocState.Use;
		docInfo.note = new PageAddress(pageAddress64).toString();
		docInfo.startAddress = pageAddress64;
		docInfo.memo = new PageAddress(pageAddress64).toString();
		docInfo.endAddress = pageAddress64;
		docInfo.createdDate = new Date();
		
		// Exceptions from the insert are swallowed. A failed insert makes docInfo null, which the
		// log line below handles.
		try {
			docInfo = updateDocumentInfo(docInfo, pageAddress64);
		} catch (Exception e) {
		}
			
		AppLog.debug("PenhubDataHelper", "[DOC_UPDATE] ..... updateDocumentInfo for " + pageAddress64 + " docInfo.idx: " + (docInfo != null ? String.valueOf(docInfo.docIdx) : "null"));
		return docInfo;
	}	
	
	/**
	 * Takes the instance monitor and then syncLock. Returns null for null input or an insert
	 * result of zero or less; otherwise returns the same object with docIdx set to the new row id.
	 */
	public synchronized DocInfo updateDocumentInfo(DocInfo docInfo, long pageAddress64){

		synchronized (syncLock) {
			if(docInfo == null)
				return null;

			if(docInfoDao == null){
				docInfoDao = new DocumentInfoAdapter(context);
			}

			long result = docInfoDao.insert(docInfo);
			if(result <= 0)
				return null;

			    docInfo.docIdx = (int)result;

			return docInfo;
		}
	}
	
	/**
	 * documentData must already have its idx, and docImageData must be non-null because its file
	 * path is copied into label. Returns null if the page insert fails.
	 */
	public PageData createPageData(DocInfo document, DocumentData documentData, DocumentImage docImageData, long pageAddress64, float resizeFactor){
		PageData pageData = new PageData();
		pageData.documentIdx = documentData.idx;
		pageData.pageAddress = new PageAddress(pageAddress64).toString();
		pageData.pageAddress64 = pageAddress64;
		pageData.documentName = UUID.randomUUID().toString();
		// tempPath is set before the cache image path because getPageCacheImagePath receives the
		// partly filled page.
		pageData.tempPath = PageData.getVectorFilePath(context, documentData, pageAddress64, false);
		pageData.imagePath = PageData.getPageCacheImagePath(context, pageData );
		pageData.label = docImageData.filePath;

		// Stored size is the document size divided by the factor. For example, 5600 by 7920 with
		// factor 2.0 gives 2800 by 3960.
		pageData.pageWidth = document.pageWidth / resizeFactor;
		pageData.pageHeight = document.pageHeight / resizeFactor;

		pageData.bookIdx = 0;
		// pageCount holds the page number the document gives for this address, not a total.
		pageData.pageCount = document.getPageNum2(pageAddress64);

		pageData.createDate = new Date();
		pageData.type = PageType.Normal;
		
		long result = insertPageData(pageData, documentData);
		if(result > 0)
			pageData.pageIdx = (int)result;
		else
		{
			AppLog.error("PenhubDataHelper", "docCreatePageData() - failed to create PageData");
			return null;	
		}
		return pageData;
	}
	
	public PageData getPageData(PenData pen, long docId, PageType strokesState){
		PageData pageData = null;
		if(pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		
		// Queries by docId and state; the pen argument is not used in the lookup.
		pageData = pageDataDao.queryPageByAddress(0, docId, strokesState);
		return pageData;
	}

	/**
	 * Loads the row by id and throws when it is missing, then takes the whole-document backup
	 * path.
	 */
	@SneakyThrows
	public void backupDocumentById(int documentID, String deviceKey) {
		if (documentDao == null)
			documentDao = new DocumentDataAdapter(context);
		DocumentData backupData = documentDao.findById(documentID);
		if (backupData == null)
			throw new Exception("ERROR BACKUP DOCUMENT(DB)");
		backupDocument(deviceKey, backupData);
	}

	public void backupDocument(String deviceKey, DocumentData backupData) {
		// An empty page array selects the in-place conversion branch of backupDocumentInternal.
		backupDocumentWithPages(deviceKey, backupData, new PageData[0]);
	}

	public void backupDocumentWithPages(String deviceKey, DocumentData backupData,
			PageData... backupPages) {
		synchronized (syncLock) {
			// All backup work runs under syncLock, so it cannot interleave with restore or delete.
			backupDocumentInternal(deviceKey, backupData, backupPages);
		}
	}

	@SneakyThrows
	public void deleteDocuments(DocumentData... deleteData) {
		if (deleteData == null || deleteData.length <= 0 || deleteData[0] == null)
			return;

		if (pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		if (documentDao == null)
			documentDao = new DocumentDataAdapter(context);

		synchronized (syncLock) {
		for (DocumentData document : deleteData) {
			// Remove pages belongs to deleting document.
			ArrayList<PageData> pages = pageDataDao.queryPagesByFile(
					document.idx, null);
			if (pages != null) {
				// removePages may itself delete the document once it has no pages, before the
				// explicit delete below runs.
				removePages(pages.toArray(new PageData[0]));

				// Delete document.
				if (!documentDao.delete(document.idx))
					throw new Exception("DELETE_DOCUMENT");
			}
		}
		}
	}

	/**
	 * Runs removePages under syncLock, so deleting pages cannot overlap a backup or restore.
	 */
	public void deletePages(PageData... deletePages) {
		synchronized (syncLock) {
			removePages(deletePages);
		}
	}

	public boolean resizePage(int idx, float width, float height) {
		// Uses the adapter field directly, so it relies on getInstance2 having created it.
		return pageDataDao.updatePageSize(idx, width, height);
	}

	/**
	 * pageNum is passed on as the page address. On a database miss the image is built from assets
	 * and stored, so the next call finds it in the database.
	 */
	public DocumentImage getDocumentImage(DocInfo document, long pageNum) {
		DocumentImage imageData = loadDocumentImage(document, pageNum);
		if (imageData == null) {
			AppLog.error("PenhubDataHelper", "[DOC_UPDATE] ..... document image is null");
			AppLog.debug("PenhubDataHelper", "[DOC_UPDATE] ..... get the background image for " + pageNum);

			imageData = createBackgroundImage(document, pageNum);
			if (imageData != null) {
				saveDocumentImage(document, imageData);
			}
		}

		return imageData;
	}

	/**
	 * Two asset lookups: the page address maps to a contents entry whose name selects the doc_data
	 * folder holding doc_info.xml. Returns null when the address has no contents entry.
	 */
	public DocInfo loadDocumentInfo(long pageAddress){
		DocInfo result = null;

		AssetDocLoader loader = new AssetDocLoader(context, InfoType.Xml_Doc_Info);
		if (loader != null) {
			ContentsInfo info = loader.getContentsInfo(pageAddress);
			if (info != null) {
				result = new AssetDocLoader(context, InfoType.Document_Info)
						.getDocInfo("doc_data/" + info.name + "/doc_info.xml");
			}
		}
		return result;
	}

	public ArrayList<PageData> getPageDataList(int documentId){
		if(pageDataDao == null){
			pageDataDao = new PageDataAdapter(context);
		}
		// Returns every page of the document in any state, because the state filter is null.
		return(ArrayList<PageData>)pageDataDao.queryPagesByFile(documentId, null);
	}

	/**
	 * Loads the row and throws when it is missing, then restores the whole document in place.
	 */
	@SneakyThrows
	public void restoreDocumentById(int documentID, String deviceKey) {
		if (documentDao == null) {
			documentDao = new DocumentDataAdapter(context);
		}
		DocumentData restoreData = documentDao.findById(documentID);
		if (restoreData == null) {
			throw new Exception("ERROR RESTORE DOCUMENT(DB)");
		}
		restoreDocument(deviceKey, restoreData);
	}

	/**
	 * Moves a page's vector file into the normal document's folder and points its row at the new
	 * path and document, keeping type, label, image path and pageCount.
	 */
	public void moveTempPageToDocument(PageData page_temp, DocumentData document_normal){
		if(pageDataDao == null){
			pageDataDao = new PageDataAdapter(context);
		}
		String targetPath = PageData.getVectorFilePath(context, document_normal, page_temp.pageAddress64, false);
		File popup = new File(targetPath);
		// Parent folders are created only when the target file does not exist yet.
		if ( !popup.exists()){
			popup.getParentFile().mkdirs();
		}
		AppLog.debug("PenhubDataHelper", "DB:doMoveTempPageToDocument()~~~" );
		AppLog.debug("PenhubDataHelper", "DB:targetPath: " + targetPath);
		AppLog.debug("PenhubDataHelper", "DB:SourcePath: " + page_temp.tempPath);

        // When the source already equals the target, nothing is moved or updated.
        if(!page_temp.tempPath.equals(popup.getPath()))
       {
           boolean bRet = doMoveFile2(page_temp.tempPath, popup.getPath());
           if (!bRet){
               AppLog.debug("PenhubDataHelper", "DB:doMoveTempPageToDocument(): doMoveFile() failed" );
           }
           else {
               // The row is updated only after a successful move, so a failed move leaves the row
               // untouched.
               bRet = pageDataDao.updatePage(page_temp.pageIdx, popup.getPath(), page_temp.imagePath, page_temp.label, page_temp.pageCount, document_normal, page_temp.type);
               if(!bRet){
                   AppLog.debug("PenhubDataHelper", "DB:doMoveTempPageToDocument(): updage failed" );
               }
           }
       }
	}

	public void restoreDocument(String deviceKey, DocumentData restoreData) {
		// An empty array selects in-place restore of all Backup pages of the document.
		restoreDocumentWithPages(deviceKey, restoreData, new PageData[0]);
	}

	public void restoreDocumentWithPages(String deviceKey, DocumentData restoreData,
			PageData... restorePages) {
		synchronized (syncLock) {
			// Restore runs under syncLock, just as backup and delete do.
			restoreDocumentInternal(deviceKey, restoreData, restorePages);
		}
	}

    /**
     * Builds the image record from assets. When the address has a contents entry, the background
     * is looked up by page address, then by even or odd page, then falls back to the unknown image
     * in the document's fileName folder. When it has none, a record pointing at that unknown image
     * with an empty thumbnail path is returned.
     */
    public DocumentImage createBackgroundImage(DocInfo document, long pageAddress) {
        DocumentImage result = null;

        AppLog.debug("PenhubDataHelper", "#### ..... getDocImageDataFromAsset() entered!!");

        AssetDocLoader assetLoader = new AssetDocLoader(context, InfoType.Xml_Doc_Info);
        if (assetLoader != null) {
            ContentsInfo info = assetLoader.getContentsInfo(pageAddress);
            if (info != null) {
                assetLoader = new AssetDocLoader(context, InfoType.Image_Info);
                if (assetLoader != null) {
                    String thumbnailImagePathFormat = "%s/%s/%s/%s/%s.%s";
                    String backgroundImagePathFormat = "%s/%s/%s/%s.%s";
                    String thumbFolder = "thumb";
                    String backgroundFolder = "background";
                    String backgroundImageFile = null;
                    String backgroundImagePath = null;
                    String thumbnailImagePath = null;
                    String extention = "png";

                    try {
                        // Exceptions from the asset lookup are caught and logged, so the result
                        // can be returned with only some fields set.
                        result = assetLoader.getImageInfo2(String.format("doc_data/" + "%s" + "/doc_info.xml", info.name));
                        if (result != null) {
                            AppLog.debug("PenhubDataHelper", "#### ..... ..... succeed to get docImageData");

                            String pageAddr = new PageAddress(pageAddress).toString();

                            // An even page number picks even_page and an odd one picks odd_page.
                            // For example, page 4 gives doc_data/<name>/background/even_page.png
                            // in step 2.
                            if(document.getPageNum2(pageAddress) % 2 == 0){
                                backgroundImageFile = "even_page";
                            }
                            else{
                                backgroundImageFile = "odd_page";
                            }

                            // 1. search background image with page address.
                            backgroundImagePath = String.format(backgroundImagePathFormat, "doc_data",
                                    info.name, backgroundFolder, pageAddr, extention);

                            // Step 1 path has the form doc_data/<name>/background/<page
                            // address>.png and is dropped when no such asset exists.
                            if (!assetLoader.assetExists(backgroundImagePath))
                                backgroundImagePath = null;

                            // 2. if we don't have the background image for the page address, find it with even/odd.
                            if (backgroundImagePath == null) {
                                backgroundImagePath = String.format(backgroundImagePathFormat, "doc_data",
                                        info.name, backgroundFolder, backgroundImageFile, extention);
                                if (!assetLoader.assetExists(backgroundImagePath))
                                    backgroundImagePath = null;
                            }

                            // 3. if we still don't have the background image we find the default background image.
                            if (backgroundImagePath == null) {
                                // The last fallback is not checked for existence.
                                backgroundImagePath = String.format(backgroundImagePathFormat, "doc_data",
                                        document.fileName, backgroundFolder, "unknown", extention);
                            }

                            String.format(thumbnailImagePathFormat, "doc_data", info.name,
                                    backgroundFolder, thumbFolder, backgroundImageFile, extention);
                            // The thumbnail path is built under the resource directory and the
                            // document's author folder, using the even or odd file name.
                            thumbnailImagePath = String.format(thumbnailImagePathFormat, PathConstants.resourceDir, document.author,
                                    "image", thumbFolder, backgroundImageFile, extention);

                            AppLog.debug("PenhubDataHelper","#### ..... ..... srcPath  : " + backgroundImagePath);
                            result.pageAddress = pageAddr;
                            result.pageAddress64 = pageAddress;
                            result.filePath = backgroundImagePath;

                            result.thumbFilePath = thumbnailImagePath;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("PenhubDataHelper",
                                "#### ..... exception happened --> " + e.getMessage());
                    }
                }
            } else {
                String pageAddr = new PageAddress(pageAddress).toString();
                String backgroundFolder = "background";
                String extention = "png";
                String backgroundImagePathFormat = "%s/%s/%s/%s.%s";
                String imgPath = String.format(backgroundImagePathFormat,
                        "doc_data", document.fileName, backgroundFolder, "unknown", extention);
                result = new DocumentImage();
                result.pageAddress = pageAddr;
                result.pageAddress64 = pageAddress;
                result.filePath = imgPath;
                result.thumbFilePath = "";
            }
        }

        return result;
    }
	
	public DocInfo getDocumentInfoByAddress(long address){
		// Looks up by address alone, with info index 0 and no page map.
		return getDocumentInfo2(0, address, false);
	}
	
	public PageData getPageDataById(int pageDataId){
		PageData pageBook = null;
		if(pageDataDao == null)
			pageDataDao = new PageDataAdapter(context);
		
		// Looks the page up by id alone, with the other filters set to zero or null.
		pageBook = pageDataDao.queryPage(pageDataId, 0, 0, 0L, null);
		return pageBook;
	}

	public void setPagePath(int pageDataIdx, String targetPath)
	{
		// Stores targetPath in the page row through the adapter; it relies on the adapter already
		// existing.
		pageDataDao.updateEvernoteGuid(pageDataIdx, targetPath);
	}

	/**
	 * Returns null for a null document, and null when no image row matches.
	 */
	public DocumentImage loadDocumentImage(DocInfo document, long pageAddress64){
		DocumentImage imageData = null;
		if(document == null){
			return null;
		}
		if(imageDao == null){
			imageDao = new DocumentImageDataAdapter(context);
		}
		long lookupAddress = pageAddress64;

		// Such documents share the image stored for their start address.
		if(document.isValid()){
			lookupAddress = document.startAddress;
		}

		// Keyed by document index and address, the same key saveDocumentImage stores under via
		// document.docIdx.
		imageData = imageDao.find(document.docIdx, lookupAddress);
		return imageData;
	}
	
	public String [] getAccountNames(int maxCount)
	{
		String [] arrAccountNames = null;
		
		AccountManager accountManager = AccountManager.get(context);
		Account [] accounts = accountManager.getAccounts();
		if (accounts != null && accounts.length > 0) {
			// The result length is the smaller of the account count and maxCount. For example, 5
			// accounts with maxCount 3 give the first 3 names. The result is null when there are
			// no accounts.
			arrAccountNames = new String [ (accounts.length < maxCount) ? accounts.length : maxCount];
			for (int i = 0; i < arrAccountNames.length; i++) {
				arrAccountNames[i] = accounts[i].name;
			}
		}
		
		return arrAccountNames;
	}

	public boolean updatePagePath(int pageIdx, String path){
		// Uses the adapter field directly, which getInstance2 must have created.
		return pageDataDao.updatePageFile(pageIdx, path);
	}

	/**
	 * Inserts a Normal document row with no pen, linked to the document info and named after it.
	 * idx takes the insert result without a check, so callers must test it.
	 */
	public DocumentData createDocumentData(DocInfo document, long docId){
		DocumentData documentData = new DocumentData();

		documentData.documentInfoIdx = document.docIdx;
		documentData.name = document.getDocName();

		documentData.penInfoIdx = 0;
		documentData.state = DocumentState.Normal;

		long result = insertDocumentData(documentData);
		documentData.idx = (int)result;

		AppLog.debug("PenhubDataHelper", "docCreateDocumentData() - document_data: " + documentData.name);
		return documentData;
	}

}
