/*
 * Writes notebook pages into an external content provider as diary rows, each with an image
 * element row. addPagesToDiary drives the flow. For each page it calls queryDiaryId to find a
 * diary whose guid ends in that page's address. It then inserts a new diary and element, skips a
 * diary whose stored date and time match the page, or updates the diary and its elements. Inserts
 * and updates share buildDiaryValues. There the page timestamp is backupDate when set and
 * modifyDate otherwise. All provider calls go through the resolver taken from the constructor's
 * context.
 */
package com.rallavio.lib.share.diary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.util.PGDate;
import com.rallavio.penhub2.data.PenhubDataHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class JorteDiaryWriter {

	private ContentResolver resolver;
	private ArrayList diaryResults;

	private Context context = null;

	public JorteDiaryWriter(Context context) {
		this.resolver = context.getContentResolver();
		this.context = context;
	}

	/**
	 * Adds one element row of type image/png that points at the given file. Returns 1 when the
	 * provider returned a URI and -1 otherwise. Exceptions are logged, not thrown.
	 */
	private int insertDiaryElement(long diary_id, String seqno, File file) {
		AppLog.info("JORTE",
				"JORTE:CREATE:ELEMENT - createDiaryElement()  diaryID : " + diary_id);

        // Build values to store in the next entry of the
        // the table.
        ContentValues elementValues = new ContentValues();

        elementValues.put(ElementColumns.DIARY_ID, diary_id);
        elementValues.put(ElementColumns.SEQ_NO, seqno);
        elementValues.put(ElementColumns.TYPE, "image/png");
        // Stores the image as a file-scheme URI string built from the file's path.
        elementValues.put(ElementColumns.VALUE, Uri.fromFile(file).toString());

        Uri newUri = null;
        try {
        	newUri = resolver.insert(Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diary_elements"), elementValues);
        	AppLog.info("JORTE",
					"JORTE:CREATE:ELEMENT - DIARY ELEMENT URI = " + newUri.toString());
		} catch (Exception e) {
			AppLog.error("JORTE",
					"JORTE:CREATE:ELEMENT - Exception: " + e.getMessage());
		}

		// A null URI from insert also ends here as -1, because calling toString on it throws
		// inside the try and is caught.
		return (newUri == null) ? -1 : 1;

	}
	/**
	 * Rewrites every diary column, including a new random guid. The guid keeps the "_"+tag suffix,
	 * so later lookups by page address still find the row. Returns the number of rows changed,
	 * which is 0 when no row has this _id.
	 */
	private long updateDiary(long recordId, PageData pageInfo, String title,
			String tags) {
		ContentValues DiaryValues = buildDiaryValues(pageInfo, title, tags);

		String where = "_id=?";
		String selectionArgs[] = { String.valueOf(recordId) };
		Uri diariesUri = Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diaries");
		
		int rowsAffected = resolver.update(diariesUri, DiaryValues, where,
				selectionArgs);
		AppLog.error("JORTE",
				"JORTE:UPDATE - Updated id -->  " + rowsAffected
						+ " expected id --> " + String.valueOf(recordId));

		return rowsAffected;
	}
	/**
	 * Returns -1 when no row matches, 0 when the first match has the page's exact date and time,
	 * and otherwise that row's _id. If a read or the comparison throws after the id was read, the
	 * found id is still returned.
	 */
	private long queryDiaryId(String queryStr, PageData pageInfo) {

		Cursor cursor = null;
		Uri diariesUri = Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diaries");
		long diaryId = -1L;
		String JDate = "no information";
		String JTime = "no information";
		String TimeZone = "no information";
		String Title = "no information";
		String ServiceUri = "no information";
		int diaryIdInt = 0;

		String[] projection = { DiaryColumns.ID, DiaryColumns.DATE,
				DiaryColumns.TIME, DiaryColumns.TITLE };

		// The selection is used as raw SQL with no arguments, and the projection is null, so whole
		// rows come back. Only the first row is used.
		cursor = resolver.query(diariesUri, null, queryStr, null, null);
		AppLog.error("JORTE", "JORTE:QUERY - selection "
				+ queryStr + " cursor' size --> " + (cursor != null ? cursor.getCount() : 0));
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int ColCnt = cursor.getColumnCount();

					// Columns are read by fixed position because the projection is null. A
					// provider with a different column order would give wrong values here.
					diaryIdInt = cursor.getInt(DiaryColumns.INDEX_ID);
					diaryId = diaryIdInt;
					JDate = cursor.getString(DiaryColumns.INDEX_DATE);
					JTime = cursor.getString(DiaryColumns.INDEX_TIME);
					TimeZone = cursor.getString(DiaryColumns.INDEX_TIMEZONE);
					Title = cursor.getString(DiaryColumns.INDEX_TITLE);
					ServiceUri = cursor.getString(DiaryColumns.INDEX_SERVICE_URI);

					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "column count: " + ColCnt);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "diary id    : " + diaryId);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "date        : " + JDate);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "time        : " + JTime);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "timezone    : " + TimeZone);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "title       : " + Title);
					AppLog.verbose("JORTE", "JORTE:QUERY - "
							+ "serviceUri  : " + ServiceUri);

					// Same timestamp choice and formats as buildDiaryValues, so a page whose
					// timestamp has not changed since it was written gives identical strings.
					String PageDate = PGDate.getDate(PGDate.DATE_FORMAT_YY_MM_DD, pageInfo.backupDate==null? pageInfo.modifyDate:pageInfo.backupDate);
					String PageTime = PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS, pageInfo.backupDate==null? pageInfo.modifyDate:pageInfo.backupDate);

					AppLog.error(
							"JORTE",
							"JORTE:QUERY - " + "jDate       : " + JDate
									+ " Page's Date: " + PageDate);
					AppLog.error(
							"JORTE",
							"JORTE:QUERY - " + "time        : " + JTime
									+ " Page's Time: " + PageTime);

					// A null stored date makes equals throw. The catch below then keeps the id
					// already read, so the page is updated rather than skipped.
					if (JDate.equals(PageDate) && JTime.equals(PageTime)) {
						//Date, Time all equals ---> discard it
						AppLog.error(
								"JORTE",
								"JORTE:QUERY - "
										+ "Same page is found. discard it!!!");
						// 0 tells addPagesToDiary to leave this page alone.
						diaryId = 0;
					}

				}
			}
		} catch (Exception e) {
			AppLog.error("JORTE",
					"JORTE:QUERY - " + "Exception: " + e.getMessage());
		} finally {
			// Closed in finally so the cursor is released even when a read throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		AppLog.error("JORTE", "JORTE:QUERY - " + "Result id ----------> "
				+ diaryId);
		return diaryId;
	}
	
	/**
	 * Builds the shared column set for insert and update. The tag goes into the guid, not the tags
	 * column. diaryModifyTime is only logged.
	 */
	private ContentValues buildDiaryValues(PageData pageInfo,String diaryTitle, String tag) {
		
		ContentValues DiaryValues = new ContentValues();
		
		String diaryDate = PGDate.getDate(PGDate.DATE_FORMAT_YY_MM_DD, pageInfo.backupDate==null? pageInfo.modifyDate:pageInfo.backupDate);
		String diaryTime = PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS, pageInfo.backupDate==null? pageInfo.modifyDate:pageInfo.backupDate);
		String diaryModifyTime = pageInfo.backupDate==null? "No information":PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS, pageInfo.backupDate);
        // For example, a default zone nine hours ahead of GMT gives "GMT+0900".
        String diaryTimeZone = "GMT"+getGmtOffset();
        // A fresh UUID on every call, so each insert or update changes the guid's prefix. Lookups
        // rely only on its suffix.
        String external_guid = UUID.randomUUID().toString();
        
        DiaryValues.put(DiaryColumns.DATE, diaryDate);
        DiaryValues.put(DiaryColumns.TIME, diaryTime);
        DiaryValues.put(DiaryColumns.TIMEZONE, diaryTimeZone);
        // For example, title "3 Page from Notes" is stored as "3 Page from Notes on " followed by
        // the formatted time.
        DiaryValues.put(DiaryColumns.TITLE, diaryTitle + " on " + diaryTime);
        DiaryValues.put(DiaryColumns.SERVICE_URI,"exapp://com.rallavio.penhub2/");
        DiaryValues.put(DiaryColumns.EXTERNAL_GUID,external_guid +"_" + tag);
        		        
        AppLog.verbose("JORTE", "JORTE:CONTENT: -----------------------------------------------");
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY DATE        : "+diaryDate);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY TIMe        : "+diaryTime);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY MODIFY TIMe : "+diaryModifyTime);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY TIMEZONE    : "+diaryTimeZone);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY TITLE       : "+diaryTitle);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY TAGS        : "+tag);
        AppLog.verbose("JORTE", "JORTE:CONTENT: "+"DIARY GUID        : "+external_guid+"_" + tag);
        AppLog.verbose("JORTE", "JORTE:CONTENT: -----------------------------------------------");
		
		return DiaryValues;
		
	}
	
	/**
	 * The Calendar is set to GMT, but SimpleDateFormat formats in the default time zone. The
	 * result is therefore the device's current offset, for example "+0900" or "-0500".
	 */
	public static String getGmtOffset(){
		String gmtOffset;

	    TimeZone tz = TimeZone.getTimeZone("GMT");
	    Calendar c = Calendar.getInstance(tz, Locale.getDefault());

	    Date date = c.getTime();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
	    gmtOffset = dateFormat.format(date);
    	AppLog.info("JORTE", "JORTE: getGMTOffset() + " + gmtOffset);

	    return gmtOffset;
	}
	

	/**
	 * Overwrites every element row whose diary_id equals recordId, setting sequence "1" and the
	 * new image URI. If the diary has no element row, nothing is created and 0 is returned.
	 * Exceptions from update are not caught here.
	 */
	private int updateDiaryElement2(long recordId, String seqno, File file) {
		AppLog.verbose("JORTE", "JORTE:UPDATE:ELEMENT ----------------------------------------------------");
		AppLog.verbose("JORTE", "JORTE:UPDATE:ELEMENT updateDiaryElement() - diary id    ----> "
				+ recordId);

		ContentValues DiaryElemenstValues = new ContentValues();

		DiaryElemenstValues.put(ElementColumns.DIARY_ID, recordId);
        DiaryElemenstValues.put(ElementColumns.SEQ_NO, seqno);
        DiaryElemenstValues.put(ElementColumns.TYPE, "image/png");
        DiaryElemenstValues.put(ElementColumns.VALUE, Uri.fromFile(file).toString());

		String where = ElementColumns.DIARY_ID + "=?";
		String selectionArgs[] = { Long.toString(recordId) };

		Uri elementUri = Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diary_elements");
		int rowsAffected = resolver.update(elementUri,
				DiaryElemenstValues, where, selectionArgs);
		AppLog.verbose("JORTE", "JORTE:UPDATE:ELEMENT "+
				"updateDiaryElement() - Uri " + elementUri);

		AppLog.verbose(
				"JORTE",
				"JORTE:UPDATE:ELEMENT "+"updateDiaryElement() - upated row  ----> "
						+ rowsAffected);

		return rowsAffected;
	}


	
	/**
	 * Returns the new row id parsed from the last path segment of the returned URI. For example,
	 * ".../diaries/42" gives 42. Returns -1 when insert throws or returns null. A non-numeric last
	 * segment makes parseLong throw.
	 */
	private long insertDiary(PageData pageInfo, String diaryTitle, String tag) {
	  
        // Build values to store in the next entry of the
        // the table.
        ContentValues diaryValues = new ContentValues();

        diaryValues = buildDiaryValues(pageInfo,diaryTitle, tag);

		// Post the new entry to the table.
		// The URI of the new row is returned in "newUri".
		Uri newUri = null;
		try {
			newUri = resolver.insert(Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diaries"), diaryValues);
			AppLog.info("JORTE", "JORTE: " + "DIARY URI = "
					+ newUri.toString());
		} catch (Exception e) {
			AppLog.error("JORTE", "JORTE: " + "Exception: "
					+ e.getMessage());
			return -1L;
		}

		String uriStr = newUri.toString();
		String[] stringValues = uriStr.split("/");
		int length = stringValues.length;
		long id = Long.parseLong(stringValues[length - 1]);

		return id;
	}
	
	
	
	/**
	 * Returns true when at least one element row was inserted or updated. Each list item is cast
	 * to PageData.
	 */
	public boolean addPagesToDiary(ArrayList pageList) {

		int insertCount = 0;

		AppLog.info("JORTE",
				"JORTE: "
						+ Uri.parse("content://jp.co.johospace.jorte.diary.externalprovider/diaries").toString());

		diaryResults = new ArrayList();

		for (Object obj : pageList) {
			
			PageData pageInfo = (PageData) obj;
			long id;

			AppLog.error("JORTE", "JORTE: ------------------------------------------");
			
            // The 64-bit page address selects the document whose title goes into the diary title.
            // For example, pageCount 3 and document title "Notes" give "3 Page from Notes".
            DocInfo documentInfo=PenhubDataHelper.getInstance2(context).getDocumentInfoByAddress(pageInfo.pageAddress64);
            
            String tag=  pageInfo.pageAddress;
            String title = pageInfo.pageCount + " Page from "+documentInfo.title;
            // The "_" is escaped so that it matches only a literal "_", so this matches every guid
            // that ends in "_" and then the page address.
            String external_id = DiaryColumns.EXTERNAL_GUID + " LIKE '%!_" + pageInfo.pageAddress + "' ESCAPE '!'";
            
           
			// 1. Diary entry 同じページから作成されたDiary entryダイがあるかどうかｓのチェック for
			// edit
			id = queryDiaryId(external_id, pageInfo);

			AppLog.error("JORTE", "JORTE: Query Diary with -->" + external_id + " result ---> " + id);

			// -1 means no diary guid ends in this page's address.
			if (id < 0) { // INSERT

				AppLog.error("JORTE",
						"JORTE: CREATE DIARY ----------------> ID: "+id);
				id = insertDiary(pageInfo, title, tag);
				// A failed diary insert also skips the element, so no element is written without a
				// diary.
				if (id < 0) {
					continue;
				}

				// 2. Diary Element entry
				File imageFile = new File(PageData.getPageCacheImagePath(context, pageInfo));

				AppLog.error("JORTE",
						"JORTE: CREATE DIARY ELEMENT ---------------->");
				// Each diary gets exactly one element, always with sequence number "1".
				int result = insertDiaryElement(id, String.format("%d", 1), imageFile);
				// Counts element rows written, not diaries. A diary inserted without its element
				// does not count.
				if (result > 0) {
					insertCount++;
				}
			} else if (id == 0) {
				// Same page is found from database.-> discard it.
			} else { // UPDATE
				  
				// A positive id is the existing diary for this page, whose date or time differs.
				AppLog.error("JORTE",
						"JORTE: UPDATE DIARY ID ----------------> ID: "+id);
				long recordId = id;

				// 1. Update the diary entry
				updateDiary(recordId, pageInfo, title, tag);

				// Same cache image path as on insert, so the element points at the page's current
				// image.
				File imageFile = new File(PageData.getPageCacheImagePath(context, pageInfo));

				// Returns 0 when the diary has no element rows, and then the page is not counted.
				int result = updateDiaryElement2(id, String.format("%d", 1), imageFile);
				AppLog.error("JORTE",
						"JORTE: CREATE DIARY ELEMENT ID ----------------> ID: "+id);
				if (result > 0) {
					insertCount++;
				}
			}
		}

		// False when every page was skipped or failed, including for an empty list.
		if (insertCount > 0) {
			return true;
		} else {
			return false;
		}
	}	
	
	
	  /**
     * Builds the Jorte URI for registering multiple pages.
     */
    public Uri buildMultipleRegisterUri(){

        Uri.Builder uriBuilder = new Uri.Builder();
        // The title and tag are fixed text. Date, time and offset are formatted on each call. The
        // timezone here is the bare offset, without the "GMT" prefix used in stored diary rows.
        Uri uri = uriBuilder.scheme("jorte").authority("externalDiaryRegisterMultiple")
                            .appendQueryParameter("title", "title:Multiple pages")
                            .appendQueryParameter("date", PGDate.getDate(PGDate.DATE_FORMAT_YY_MM_DD))
                            .appendQueryParameter("time", PGDate.getDate(PGDate.DATE_FORMAT_HH_MM_SS))
                            .appendQueryParameter("timezone", getGmtOffset())
                            .appendQueryParameter("tag", "tag")
                            .build();

        return uri;
    }
}
