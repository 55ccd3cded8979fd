/*
 * Stores page image records in document_image_data, addressed by document info index plus 64-bit
 * page address. insert first deletes any row with that pair, so writing a page again replaces its
 * earlier row instead of adding a second one. find and delete match on the same two columns, and
 * readRow maps columns back by the COLUMNS_INDEX positions.
 */
package com.rallavio.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.model.Model;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class DocumentImageDataAdapter extends DatabaseAdapter {

	public static final String[] COLUMNS = { //
	"Idx", //
			"Document_Info_Idx", //
			"Page_Address", //
			"Page_Address64", //
			"Image_width", //
			"Image_Height", //
			"Page_Number", //
			"Display_Number", //
			"File_Path", //
			"Thumb_File_Path", //
			"Create_Date", //
	};

	public DocumentImageDataAdapter(Context context) {
		super(context);
	}

	/**
	 * Sets image.documentInfoIdx on the caller's object before anything else, so the delete
	 * matches on the new key. Exceptions are logged through AppLog and leave the result at 0;
	 * otherwise the result is what SQLiteDatabase.insert returns.
	 */
	public long insert(int documentInfoIdx, DocumentImage image) {
		long result = 0;

		try {
			image.documentInfoIdx = documentInfoIdx;

			// Removes an earlier row for the same document and page. delete skips this when either
			// key is 0 or less, and then the insert adds a row without replacing anything.
			this.delete(image);

			ContentValues values = new ContentValues();
			values.put("Document_Info_Idx", image.documentInfoIdx);
			values.put("Page_Address", image.pageAddress);
			values.put("Page_Address64", image.pageAddress64);
			values.put("Image_width", image.imageWidth);
			values.put("Image_Height", image.imageHeight);
			values.put("Page_Number", image.pageNumber);
			values.put("Display_Number", image.displayNumber);
			values.put("File_Path", image.filePath);
			values.put("Thumb_File_Path", image.thumbFilePath);
			values.put("Create_Date", StringHelper.GetDate());
			
			result = this.database.insert("document_image_data", null, values);
		} catch (Exception e) {
			AppLog.error("DocumentImageDataAdapter", "DBDocumnetImageDataAdaper: exception"+ e.getMessage());
		}

		return result;
	}

	@Override
	public Model fromCursor(Cursor cursor) {
		return readRow(cursor);
	}

	/**
	 * Filters on whichever of the two keys is positive and returns the first matching row or null.
	 */
	public DocumentImage find(int documentInfoIdx, long pageAddress64) {
		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (documentInfoIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_DOCUMENTINFO_IDX] + "=?");
			listArgumnets.add(Integer.toString(documentInfoIdx));
		}
		if (pageAddress64 > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_PAGE_ADDRESS64] + "=?");
			listArgumnets.add(Long.toString(pageAddress64));
		}

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		return (DocumentImage) queryOne("document_image_data", COLUMNS, TextUtils.join(" AND ", listConditions), //
				arArguments, null, null, null);
	}

	/**
	 * Returns false for null input or a non-positive key. It returns true only when exactly one
	 * row was removed, so two duplicate rows give false even though both are deleted.
	 */
	public boolean delete(DocumentImage image) {
		if (image == null)
			return false;

		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (image.documentInfoIdx <= 0 || image.pageAddress64 <= 0) {
			return false;
		}

		listConditions.add(COLUMNS[COLUMNS_INDEX_DOCUMENTINFO_IDX] + "=?");
		listArgumnets.add(Long.toString(image.documentInfoIdx));

		listConditions.add(COLUMNS[COLUMNS_INDEX_PAGE_ADDRESS64] + "=?");
		listArgumnets.add(Long.toString(image.pageAddress64));

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		int delete = this.database.delete("document_image_data", TextUtils.join(" AND ", listConditions), //
				arArguments);

		return 1 == delete;
	}

	/**
	 * These are column positions within COLUMNS, used by readRow and by the selections.
	 */
	private static final int COLUMNS_INDEX_IDX = 0;
	private static final int COLUMNS_INDEX_DOCUMENTINFO_IDX = 1;
	private static final int COLUMNS_INDEX_PAGE_ADDRESS = 2;
	private static final int COLUMNS_INDEX_PAGE_ADDRESS64 = 3;
	private static final int COLUMNS_INDEX_IMAGE_WIDTH = 4;
	private static final int COLUMNS_INDEX_IMAGE_HEIGHT = 5;
	private static final int COLUMNS_INDEX_PAGE_NUMBER = 6;
	private static final int COLUMNS_INDEX_DISPLAYNUMBER = 7;
	private static final int COLUMNS_INDEX_FILEPATH = 8;
	private static final int COLUMNS_INDEX_THUMBFILEPATH = 9;
	private static final int COLUMNS_INDEX_CREATEDATE = 10;

	public DocumentImage readRow(Cursor cursor) {
		DocumentImage image = new DocumentImage();

		image.idx = cursor.getInt(COLUMNS_INDEX_IDX);
		image.documentInfoIdx = cursor.getInt(COLUMNS_INDEX_DOCUMENTINFO_IDX);
		image.pageAddress = cursor.getString(COLUMNS_INDEX_PAGE_ADDRESS);
		image.pageAddress64 = cursor.getLong(COLUMNS_INDEX_PAGE_ADDRESS64);
		image.imageWidth = cursor.getInt(COLUMNS_INDEX_IMAGE_WIDTH);
		image.imageHeight = cursor.getInt(COLUMNS_INDEX_IMAGE_HEIGHT);
		image.pageNumber = cursor.getInt(COLUMNS_INDEX_PAGE_NUMBER);
		image.displayNumber = cursor.getInt(COLUMNS_INDEX_DISPLAYNUMBER);
		image.filePath = cursor.getString(COLUMNS_INDEX_FILEPATH);
		image.thumbFilePath = cursor.getString(COLUMNS_INDEX_THUMBFILEPATH);

		// A date that cannot be parsed is printed and leaves createDate null, while the fields
		// read above stay set.
		try {
			image.createDate = StringHelper.ConvertStringToDate(cursor.getString(COLUMNS_INDEX_CREATEDATE));
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return image;
	}
}
