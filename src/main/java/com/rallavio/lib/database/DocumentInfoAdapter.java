/*
 * Persists DocInfo records in document_info and finds the record whose 64-bit address range covers
 * a page address. insert and readRow pair each DocInfo field with the same column, so a field is
 * read back from the column it was stored in. Changing either side requires changing the other and
 * the COLUMNS order. Rows whose state equals DocState.Delete's code are skipped by find but still
 * returned by list.
 */
package com.rallavio.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.model.Model;
import com.rallavio.lib.util.PGUtilLog;
import com.rallavio.lib.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class DocumentInfoAdapter extends DatabaseAdapter {
	
	public static final String[] COLUMNS = { //
			"Idx", //
			"Content_Id", //
			"Content_Name", //
			"File_Name", //
			"File_Guid", //
			"Version", //
			"Type", //
			"Page_Width", //
			"Page_Height", //
			"Page_Count", //
			"Print_Margin_X", //
			"Print_Margin_Y", //
			"License_Address", //
			"Start_Address", //
			"Stop_Address", //
			"Start_Address64", //
			"Stop_Address64", //
			"Start_Offset", //
			"Stop_Offset", //
			"State", //
			"Create_Date", //
		};

    public DocumentInfoAdapter(Context context) {
        super(context);
    }

    /**
     * docinfo.state must be non-null, since its code is written unconditionally, and createdDate
     * is formatted by StringHelper.GetDate. Returns the SQLiteDatabase.insert result, or -99 after
     * logging through PGUtilLog when an exception occurs. That lets callers tell an exception
     * apart from the -1 of a failed insert.
     */
    public long insert(DocInfo docinfo) {
        long result;

        try {
            ContentValues values = new ContentValues();
            // Columns are named differently from the fields they hold, for example docVersion goes
            // to Content_Id and author to File_Guid; readRow uses the same pairing.
            values.put("Content_Id", docinfo.docVersion);
            values.put("Content_Name", docinfo.title);
            values.put("File_Name", docinfo.fileName);
            values.put("File_Guid", docinfo.author);
            values.put("Version", docinfo.path);
            values.put("Type", docinfo.appName);
            values.put("Page_Width", docinfo.pageWidth);
            values.put("Page_Height", docinfo.pageHeight);
            values.put("Page_Count", docinfo.pageCount);
            values.put("Print_Margin_X", docinfo.paperType);
            values.put("Print_Margin_Y", docinfo.paperSize);
            values.put("License_Address", docinfo.guid);
            values.put("Start_Address", docinfo.note);
            values.put("Stop_Address", docinfo.memo);
            values.put("Start_Address64", docinfo.startAddress);
            values.put("Stop_Address64", docinfo.endAddress);
            values.put("Start_Offset", docinfo.syncFlag);
            values.put("Stop_Offset", docinfo.revision);
            values.put("State", docinfo.state.toCode());
            values.put("Create_Date", StringHelper.GetDate(docinfo.createdDate));

            result = this.database.insert("document_info", null, values);
        } catch (Exception e) {
        	PGUtilLog.e(e);
            result = -99;
        }

        return result;
    }

    @Override
    public Model fromCursor(Cursor cursor) {
        return readRow(cursor);
    }

    /**
     * A positive pageAddress64 adds the range test Start_Address64 <= address <= Stop_Address64,
     * so its argument is added twice. For example, address 1500 matches a row spanning 1000 to
     * 2000 but not one spanning 2001 to 3000. Only the first match is returned.
     */
    public DocInfo find(int idx, long pageAddress64) {
        List<String> listConditions = new ArrayList<String>();
        List<String> listArgumnets = new ArrayList<String>();

        if (idx > 0) {
            listConditions.add(COLUMNS[COLUMNS_INDEX_IDX] + "=?");
            listArgumnets.add(Integer.toString(idx));
        }
        if (pageAddress64 > 0) {
            listConditions.add(COLUMNS[COLUMNS_INDEX_START_ADDRESS64] + "<=?");
            listConditions.add(COLUMNS[COLUMNS_INDEX_END_ADDRESS64] + ">=?");
            listArgumnets.add(Long.toString(pageAddress64));
            listArgumnets.add(Long.toString(pageAddress64));
        }

        // The deleted-state exclusion is always added, and it comes last so its argument follows
        // those of the earlier placeholders.
        listConditions.add(COLUMNS[COLUMNS_INDEX_STATE] + "<>?");
        listArgumnets.add(Integer.toString(DocState.Delete.toCode()));

        String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

        return (DocInfo) queryOne("document_info", COLUMNS, TextUtils.join(" AND ", listConditions), //
                arArguments, null, null, null);
    }

    /**
     * Returns every row, deleted ones included, or null if the query or the row mapping throws.
     */
    public ArrayList list(String orderBy) {
        return queryList("document_info", COLUMNS, null, //
                null, null, null, orderBy, null);
    }

    /**
     * These are positions in COLUMNS; readRow reads by these numbers, so they must follow the
     * array order.
     */
    private static final int COLUMNS_INDEX_IDX = 0;
    private static final int COLUMNS_INDEX_CONTENT_ID = 1;
    private static final int COLUMNS_INDEX_CONTENT_NAME = 2;
    private static final int COLUMNS_INDEX_FILE_NAME = 3;
    private static final int COLUMNS_INDEX_FILE_GUID = 4;
    private static final int COLUMNS_INDEX_VERSION = 5;
    private static final int COLUMNS_INDEX_TYPE = 6;
    private static final int COLUMNS_INDEX_PAGE_WIDTH = 7;
    private static final int COLUMNS_INDEX_PAGE_HEIGHT = 8;
    private static final int COLUMNS_INDEX_PAGE_COUNT = 9;
    private static final int COLUMNS_INDEX_PRINT_MARGIN_X = 10;
    private static final int COLUMNS_INDEX_PRINT_MARGIN_Y = 11;
    private static final int COLUMNS_INDEX_LICECSE_ADDRRESS = 12;
    private static final int COLUMNS_INDEX_START_ADDRESS = 13;
    private static final int COLUMNS_INDEX_STOP_ADDRESS = 14;
    private static final int COLUMNS_INDEX_START_ADDRESS64 = 15;
    private static final int COLUMNS_INDEX_END_ADDRESS64 = 16;
    private static final int COLUMNS_INDEX_SYNCFLAG = 17;
    private static final int COLUMNS_INDEX_REVISION = 18;
    private static final int COLUMNS_INDEX_STATE = 19;
    private static final int COLUMNS_INDEX_CREATEDATE = 20;

    public DocInfo readRow(Cursor cursor) {
        DocInfo docinfo = new DocInfo();

        docinfo.docIdx = cursor.getInt(COLUMNS_INDEX_IDX);
        docinfo.docVersion = cursor.getInt(COLUMNS_INDEX_CONTENT_ID);
        docinfo.title = cursor.getString(COLUMNS_INDEX_CONTENT_NAME);
        docinfo.fileName = cursor.getString(COLUMNS_INDEX_FILE_NAME);
        docinfo.author = cursor.getString(COLUMNS_INDEX_FILE_GUID);
        docinfo.path = cursor.getString(COLUMNS_INDEX_VERSION);
        docinfo.appName = cursor.getString(COLUMNS_INDEX_TYPE);
        docinfo.pageWidth = cursor.getInt(COLUMNS_INDEX_PAGE_WIDTH);
        docinfo.pageHeight = cursor.getInt(COLUMNS_INDEX_PAGE_HEIGHT);
        docinfo.pageCount = cursor.getInt(COLUMNS_INDEX_PAGE_COUNT);
        docinfo.paperType = cursor.getInt(COLUMNS_INDEX_PRINT_MARGIN_X);
        docinfo.paperSize = cursor.getInt(COLUMNS_INDEX_PRINT_MARGIN_Y);
        docinfo.guid = cursor.getString(COLUMNS_INDEX_LICECSE_ADDRRESS);
        docinfo.note = cursor.getString(COLUMNS_INDEX_START_ADDRESS);
        docinfo.memo = cursor.getString(COLUMNS_INDEX_STOP_ADDRESS);
        docinfo.startAddress = cursor.getLong(COLUMNS_INDEX_START_ADDRESS64);
        docinfo.endAddress = cursor.getLong(COLUMNS_INDEX_END_ADDRESS64);
        docinfo.syncFlag = cursor.getInt(COLUMNS_INDEX_SYNCFLAG);
        docinfo.revision = cursor.getInt(COLUMNS_INDEX_REVISION);
        docinfo.state = DocState.fromCode(cursor.getInt(COLUMNS_INDEX_STATE));

        // A parse failure is printed and leaves createdDate null while the other fields stay
        // filled.
        try {
            docinfo.createdDate = StringHelper.ConvertStringToDate(cursor.getString(COLUMNS_INDEX_CREATEDATE));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return docinfo;
    }
}
