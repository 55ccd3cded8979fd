/*
 * Reads and writes rows of the page_data table through the DatabaseAdapter base, using its
 * database field and its queryOne/queryList helpers. Query methods add a filter only for arguments
 * that are set (positive ids and addresses, non-null page type). They join those filters with AND
 * and bind the values as string parameters. readPage turns each row into a PageData by column
 * position. Inserts and updates take the row's State code from the owning DocumentData's state
 * unless updatePage gets an explicit PageType, and they stamp Create_Date or Modify_Date from
 * StringHelper.GetDate.
 */
package com.rallavio.lib.pagedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.database.DatabaseAdapter;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.model.Model;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.StringHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class PageDataAdapter extends DatabaseAdapter {
    /**
     * The order matters: readPage and the query helpers read by position, so changing or inserting
     * a name here shifts every index used in readPage.
     */
    public final static String[] columns = new String[]{"Idx", "Pen_Info_Idx", "Document_Data_Idx",
            "Page_Guid", "Page_Address", "Page_Address64", "Page_Num", "File_Path", "File_Image_Path",
            "Bg_File_Path", "Page_Width", "Page_Height", "Evernote_Note_Guid", "Evernote_Sync_Date",
            "State", "Create_Date", "Modify_Date"};

    public PageDataAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the new row id from insert, or 0 when building the values or inserting throws; the
     * exception is logged, not rethrown.
     */
    public long insertPage(PageData page, DocumentData doc) {
        long rowId = 0;

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("Pen_Info_Idx", page.bookIdx);

            if (doc != null) {
                initialValues.put("Document_Data_Idx", doc.idx);

                // Without a document the page is Temporary. With one, Normal and Backup documents
                // map to the same-named page types, and any other state stays Temporary after
                // logging.
                int state = PageType.Temporary.toCode();
                if (doc.state == DocumentState.Normal)
                    state = PageType.Normal.toCode();
                else if (doc.state == DocumentState.Backup)
                    state = PageType.Backup.toCode();
                else
                    AppLog.log("DBPageDataAdapter", "Error::Invalid document state");

                initialValues.put("State", state);
            } else {
                initialValues.put("State", PageType.Temporary.toCode());
            }

            // Fields are not paired with columns by name: documentName goes to Page_Guid,
            // pageCount to Page_Num, tempPath to File_Path and label to Bg_File_Path. readPage
            // reads them back into the same fields.
            initialValues.put("Page_Guid", page.documentName);
            initialValues.put("Page_Address", page.pageAddress);
            initialValues.put("Page_Address64", page.pageAddress64);
            initialValues.put("Page_Num", page.pageCount);
            initialValues.put("File_Path", page.tempPath);
            initialValues.put("File_Image_Path", page.imagePath);
            initialValues.put("Bg_File_Path", page.label);
            initialValues.put("Page_Width", page.pageWidth);
            initialValues.put("Page_Height", page.pageHeight);
            initialValues.put("Create_Date", StringHelper.GetDate());

            rowId = database.insert("page_data", null, initialValues);
        } catch (Exception e) {
            AppLog.log("DBPageDataAdapter", "Exception: failed to insert PageData: " + e.getMessage());
        }
        return rowId;
    }

    @Override
    public Model fromCursor(Cursor cursor) {
        return readPage(cursor);
    }

    /**
     * A zero argument means no filter on that column. For example, bookIdx 3 and address 42 with
     * type Normal give "Pen_Info_Idx=? AND Page_Address64=? AND State=?" with parameters 3, 42 and
     * Normal's code, and queryOne returns a single PageData.
     */
    public PageData queryPage(int idx, int bookIdx, int docIdx, long pageAddress64PageType,
                              PageType pageType) {
        ArrayList conditions = new ArrayList();
        ArrayList parameters = new ArrayList();

        if (idx > 0) {
            conditions.add("Idx=?");
            parameters.add(Integer.toString(idx));
        }

        if (bookIdx > 0) {
            conditions.add("Pen_Info_Idx=?");
            parameters.add(Integer.toString(bookIdx));
        }

        if (docIdx > 0) {
            conditions.add("Document_Data_Idx=?");
            parameters.add(Integer.toString(docIdx));
        }

        if (pageAddress64PageType > 0) {
            conditions.add("Page_Address64=?");
            parameters.add(Long.toString(pageAddress64PageType));
        }

        if (pageType != null) {
            conditions.add("State=?");
            parameters.add(Integer.toString(pageType.toCode()));
        } else {
            // pageType is already null in this branch. Backup rows are hidden only when idx is not
            // positive and docIdx is 0, so lookups by index or by a nonzero docIdx still see them.
            if (idx <= 0 && docIdx == 0 && pageType == null) {
                conditions.add("State<>?");
                parameters.add(Integer.toString(PageType.Backup.toCode()));
            }
        }

        String[] _parameters = new String[parameters.size()];
        _parameters = (String[]) parameters.toArray(_parameters);

        return (PageData) queryOne("page_data", columns, TextUtils.join(" AND ", conditions),
                _parameters, null, null, null);
    }

    public PageData queryPageByAddress(int bookIdx, long pageAddress64PageType, PageType pageType) {
        return queryPage(0, bookIdx, 0, pageAddress64PageType, pageType);
    }

    /**
     * The address range applies only when both bounds are positive; a single bound is ignored.
     * With no filters, the joined clause is an empty string. orderBy and limit go to queryList
     * unchanged.
     */
    public ArrayList queryPages(int bookIdx, int docIdx, long startPageAddress64PageType,
                                long endPageAddress64PageType, PageType pageType, String orderBy,
                                String limit) {
        ArrayList conditions = new ArrayList();
        ArrayList parameters = new ArrayList();

        if (bookIdx > 0) {
            conditions.add("Pen_Info_Idx=?");
            parameters.add(Integer.toString(bookIdx));
        }

        if (docIdx > 0) {
            conditions.add("Document_Data_Idx=?");
            parameters.add(Long.toString(docIdx));
        }

        if (startPageAddress64PageType > 0 && endPageAddress64PageType > 0) {
            conditions.add("Page_Address64>=?");
            conditions.add("Page_Address64<=?");
            parameters.add(Long.toString(startPageAddress64PageType));
            parameters.add(Long.toString(endPageAddress64PageType));
        }

        if (pageType != null) {
            conditions.add("State=?");
            parameters.add(Integer.toString(pageType.toCode()));
        }

        String[] _parameters = new String[parameters.size()];
        _parameters = (String[]) parameters.toArray(_parameters);

        return queryList("page_data", columns, TextUtils.join(" AND ", conditions), _parameters,
                null, null, orderBy, limit);
    }

    /**
     * Wrapper that filters by document and state with no limit; queryPagesSorted differs only by
     * passing a limit.
     */
    public ArrayList queryPagesByState(int docIdx, PageType pageType, String orderBy) {
        return queryPages(0, docIdx, 0, 0, pageType, orderBy, null);
    }

    public ArrayList queryPagesSorted(int docIdx, PageType pageType, String orderBy, String limit) {
        return queryPages(0, docIdx, 0, 0, pageType, orderBy, limit);
    }

    /**
     * Returns true whenever delete does not throw, even if no row had that Idx.
     */
    public boolean deletePage(int pageIdx) {
        ArrayList conditions = new ArrayList();
        ArrayList parameters = new ArrayList();

        if (pageIdx > 0) {
            conditions.add("Idx=?");
            parameters.add(Integer.toString(pageIdx));
        }

        String[] _parameters = new String[parameters.size()];
        _parameters = (String[]) parameters.toArray(_parameters);

        boolean success = false;

        try {
            database.delete("page_data", TextUtils.join(" AND ", conditions), _parameters);
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Returns false without touching the row if either dimension is 0; otherwise it returns true
     * only when exactly one row with that Idx was updated.
     */
    public boolean updatePageSize(int pageIdx, float pageWidth, float pageHeight) {
        boolean success = false;

        ContentValues args = new ContentValues();

        if ((pageWidth != 0) && (pageHeight != 0)) {
            args.put("Page_Width", pageWidth);
            args.put("Page_Height", pageHeight);
            args.put("Modify_Date", StringHelper.GetDate());

            success =
                    (1 == database.update("page_data", args, "Idx=?",
                            new String[]{Integer.toString(pageIdx)}));
        }

        return success;
    }

    /**
     * Writes only File_Path and Modify_Date, because every other argument passed to updatePage is
     * null or 0.
     */
    public boolean updatePageFile(int pageIdx, String filePath) {
        return updatePage(pageIdx, filePath, null, null, 0, null, null);
    }

    /**
     * An explicit pageType wins. Otherwise a Normal or Backup document picks the matching type,
     * and any other case leaves State unchanged. Only a non-empty filePath, non-null imagePath and
     * label, a positive pageCount and a given doc are written, while Modify_Date is always set.
     * Returns true when at least one row changed.
     */
    public boolean updatePage(int pageIdx, String filePath, String imagePath, String label,
                              int pageCount, DocumentData doc, PageType pageType) {
        boolean success = false;

        if (pageType == null && doc != null && doc.state == DocumentState.Normal)
            pageType = PageType.Normal;
        else if (pageType == null && doc != null && doc.state == DocumentState.Backup)
            pageType = PageType.Backup;

        ContentValues args = new ContentValues();

        if (doc != null)
            args.put("Document_Data_Idx", doc.idx);

        if (!TextUtils.isEmpty(filePath))
            args.put("File_Path", filePath);

        if (imagePath != null)
            args.put("File_Image_Path", imagePath);

        if (label != null)
            args.put("Bg_File_Path", label);

        if (pageCount > 0)
            args.put("Page_Num", pageCount);

        if (pageType != null)
            args.put("State", Integer.toString(pageType.toCode()));

        args.put("Modify_Date", StringHelper.GetDate());

        success =
                (database.update("page_data", args, "Idx=?",
                        new String[]{Integer.toString(pageIdx)}) > 0);

        return success;
    }

    /**
     * Looks up by primary key alone. Because idx > 0 suppresses the Backup exclusion in queryPage,
     * Backup pages are found too.
     */
    public PageData getPage(int idx) {
        return (PageData) queryPage(idx, 0, 0, 0, null);
    }

    /**
     * Reads by position. Empty date strings become null. A ParseException is printed and leaves
     * that date unset; in the second block, a failure on the modify date also leaves backupDate
     * unset.
     */
    public PageData readPage(Cursor cursor) {
        PageData page = new PageData();

        page.pageIdx = cursor.getInt(0);
        page.bookIdx = cursor.getInt(1);
        page.documentIdx = cursor.getInt(2);
        page.documentName = cursor.getString(3);
        page.pageAddress = cursor.getString(4);
        page.pageAddress64 = cursor.getLong(5);
        page.pageCount = cursor.getInt(6);
        page.tempPath = cursor.getString(7);
        page.imagePath = cursor.getString(8);
        page.label = cursor.getString(9);
        page.pageWidth = cursor.getFloat(10);
        page.pageHeight = cursor.getFloat(11);
        page.note = cursor.getString(12);

        try {
            page.createDate = TextUtils.isEmpty(cursor.getString(13))
                    ? null
                    : StringHelper.ConvertStringToDate(cursor.getString(13));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        page.type = PageType.fromCode(cursor.getInt(14));

        try {
            page.modifyDate = StringHelper.ConvertStringToDate(cursor.getString(15));
            page.backupDate = TextUtils.isEmpty(cursor.getString(16))
                    ? null
                    : StringHelper.ConvertStringToDate(cursor.getString(16));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return page;
    }

    public ArrayList queryPagesOrdered(int bookIdx, PageType pageType, String orderBy) {
        return queryPages(bookIdx, 0, 0, 0, pageType, orderBy, null);
    }

    /**
     * A null guid leaves the stored guid as it is but still stamps Evernote_Sync_Date; success
     * means exactly one row changed.
     */
    public boolean updateEvernoteGuid(int pageIdx, String evernoteGuid) {
        boolean success = false;

        ContentValues args = new ContentValues();

        if (evernoteGuid != null)
            args.put("Evernote_Note_Guid", evernoteGuid);

        args.put("Evernote_Sync_Date", StringHelper.GetDate());

        success =
                (1 == database.update("page_data", args, "Idx=?",
                        new String[]{Integer.toString(pageIdx)}));

        return success;
    }

    /**
     * Counts every row for the document regardless of State. Returns 0 when the cursor is null or
     * empty, and closes the cursor before returning.
     */
    public int countPages(int docIdx) {
        int count = 0;
        Cursor cursor =
                database.rawQuery("SELECT COUNT(0) FROM page_data WHERE Document_Data_Idx=" + docIdx,
                        null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return count;
    }

    /**
     * Passes no page type, and queryPages never adds a Backup exclusion, so pages in every state
     * are returned.
     */
    public ArrayList queryPagesByFile(int docIdx, String orderBy) {
        return queryPages(0, docIdx, 0, 0, null, orderBy, null);
    }
}
