/*
 * Reads and writes document_data rows, each linking a pen entry to a document_info row with a
 * name, notebook GUID, state and dates. Every lookup or update builds an AND-joined selection from
 * whichever filters are positive or non-null, using ? placeholders and a parallel argument list.
 * That selection goes to the shared query helpers or to SQLiteDatabase, and readRow turns each row
 * back into a DocumentData. COLUMNS and the COLUMNS_INDEX constants must stay aligned, because
 * selections and readRow both address columns by those positions.
 */
package com.rallavio.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.model.Model;
import com.rallavio.lib.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class DocumentDataAdapter extends DatabaseAdapter {

	public static final String[] COLUMNS = { //
	"Idx", //
			"Pen_Info_Idx", //
			"Document_Info_Idx", //
			"Document_Name", //
			"Evernote_Notebook_Guid", //
			"State", //
			"Create_Date", //
			"Modify_Date",//
	};

	public DocumentDataAdapter(Context context) {
		super(context);
	}

	public long insert(DocumentData data) {
		return insert(data, null);
	}
	
	/**
	 * Writes the pen, document info, name, state code and a creation date from
	 * StringHelper.GetDate, using Normal when state is null. Idx, the notebook GUID and
	 * Modify_Date are not set here. Returns what SQLiteDatabase.insert returns, or 0 when an
	 * exception is thrown before the insert completes.
	 */
	public long insert(DocumentData docdata, DocumentState state) {
		long result = 0;

		try {
			ContentValues values = new ContentValues();
			values.put("Pen_Info_Idx", docdata.penInfoIdx);
			values.put("Document_Info_Idx", docdata.documentInfoIdx);
			values.put("Document_Name", docdata.name);
			values.put("State", state == null ? DocumentState.Normal.toCode() : state.toCode());
			values.put("Create_Date", StringHelper.GetDate());

			result = database.insert("document_data", null, values);
		} catch (Exception e) {

		}

		return result;
	}

	@Override
	public Model fromCursor(Cursor cursor) {
		return readRow(cursor);
	}

	/**
	 * Each filter joins the selection only when it is positive or non-null, so zero means any
	 * value. For example, find(0, 5, 9, Backup) yields "Pen_Info_Idx=? AND Document_Info_Idx=? AND
	 * State=?" with the arguments "5", "9", "2". Only the first matching row is returned.
	 */
	public DocumentData find(int idx, int penIdx, int documentInfoIdx, DocumentState state) {
		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (idx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_IDX] + "=?");
			listArgumnets.add(Integer.toString(idx));
		}
		if (penIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_PENINFOIDX] + "=?");
			listArgumnets.add(Integer.toString(penIdx));
		}
		if (documentInfoIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_DOCINFOIDX] + "=?");
			listArgumnets.add(Integer.toString(documentInfoIdx));
		}
		if (state != null) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_STATE] + "=?");
			listArgumnets.add(Integer.toString(state.toCode()));
		}

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		return (DocumentData) queryOne("document_data", COLUMNS, TextUtils.join(" AND ", listConditions), //
				arArguments, null, null, null);
	}

	/**
	 * The first argument is passed on as the pen index, not as the row Idx.
	 */
	public DocumentData find(int docdataIdx, int documentInfoIdx, DocumentState state) {
		return find(0, docdataIdx, documentInfoIdx, state);
	}
	
	public DocumentData findById(long documentDataIdx) {
		return find((int) documentDataIdx, 0, 0, null);
	}

	/**
	 * Uses the same filter rules as find but returns every match in orderBy order. It returns null
	 * if the query or the row mapping throws, for instance on a State code outside 1 to 3.
	 */
	public ArrayList list(int penIdx, int documentInfoIdx, DocumentState state, String orderBy) {
		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (penIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_PENINFOIDX] + "=?");
			listArgumnets.add(Integer.toString(penIdx));
		}
		if (documentInfoIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_DOCINFOIDX] + "=?");
			listArgumnets.add(Integer.toString(documentInfoIdx));
		}
		if (state != null) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_STATE] + "=?");
			listArgumnets.add(Integer.toString(state.toCode()));
		}

		return queryList("document_data", COLUMNS, TextUtils.join(" AND ", listConditions), //
				listArgumnets.toArray(new String[0]), null, null, orderBy, null);
	}
	
	public ArrayList list(int penIdx, int documentInfoIdx, String orderBy) {
		// No state filter is applied.
		return list(penIdx, documentInfoIdx, null, orderBy);
	}

	/**
	 * Deletes by row Idx and reports true whenever no exception is thrown, whatever the number of
	 * rows removed.
	 */
	public boolean delete(int docdataIdx) {
		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (docdataIdx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_IDX] + "=?");
			listArgumnets.add(Integer.toString(docdataIdx));
		}

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		try {
			this.database.delete("document_data", TextUtils.join(" AND ", listConditions), //
					arArguments);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets the notebook GUID only when it is non-empty but always refreshes Modify_Date; returns
	 * true when at least one row changed.
	 */
	public boolean updateNotebook(int idx, String notebookGuid) {

		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (idx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_IDX] + "=?");
			listArgumnets.add(Integer.toString(idx));
		}

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(notebookGuid)) {
			values.put("Evernote_Notebook_Guid", notebookGuid);
		}
		values.put("Modify_Date", StringHelper.GetDate());

		int update = this.database.update("document_data", values, TextUtils.join(" AND ", listConditions), //
				arArguments);

		return update > 0;
	}

	/**
	 * state must be non-null, since its code is always written, while the name changes only when
	 * it is non-empty. Returns true when at least one row was updated.
	 */
	public boolean updateState(int idx, String documentName, DocumentState state) {

		List<String> listConditions = new ArrayList<String>();
		List<String> listArgumnets = new ArrayList<String>();

		if (idx > 0) {
			listConditions.add(COLUMNS[COLUMNS_INDEX_IDX] + "=?");
			listArgumnets.add(Integer.toString(idx));
		}

		String[] arArguments = listArgumnets.toArray(new String[listArgumnets.size()]);

		ContentValues values = new ContentValues();

		values.put("State", state.toCode());
		if (!TextUtils.isEmpty(documentName)) {
			values.put("Document_Name", documentName);
		}
		values.put("Modify_Date", StringHelper.GetDate());

		int update = this.database.update("document_data", values, TextUtils.join(" AND ", listConditions), //
				arArguments);

		return update > 0;
	}

	/**
	 * These are positions in COLUMNS; readRow and the selections rely on them matching the array
	 * order.
	 */
	private static final int COLUMNS_INDEX_IDX = 0;
	private static final int COLUMNS_INDEX_PENINFOIDX = 1;
	private static final int COLUMNS_INDEX_DOCINFOIDX = 2;
	private static final int COLUMNS_INDEX_NAME = 3;
	private static final int COLUMNS_INDEX_NOTEBOOK = 4;
	private static final int COLUMNS_INDEX_STATE = 5;
	private static final int COLUMNS_INDEX_CREATEDATE = 6;
	private static final int COLUMNS_INDEX_MODIFYDATE = 7;

	public DocumentData readRow(Cursor cursor) {
		DocumentData docdata = new DocumentData();

		docdata.idx = cursor.getInt(COLUMNS_INDEX_IDX);
		docdata.penInfoIdx = cursor.getInt(COLUMNS_INDEX_PENINFOIDX);
		docdata.documentInfoIdx = cursor.getInt(COLUMNS_INDEX_DOCINFOIDX);
		docdata.name = cursor.getString(COLUMNS_INDEX_NAME);
		docdata.notebookGuid = cursor.getString(COLUMNS_INDEX_NOTEBOOK);
		// DocumentState.fromCode throws for codes other than 1 to 3, which makes the calling query
		// helper return null.
		docdata.state = DocumentState.fromCode(cursor.getInt(COLUMNS_INDEX_STATE));

		// A Create_Date parse failure is printed and skips Modify_Date too, leaving both dates
		// null; an empty Modify_Date becomes null without parsing.
		try {
			docdata.createDate = StringHelper.ConvertStringToDate(cursor.getString(COLUMNS_INDEX_CREATEDATE));
			docdata.modifyDate = TextUtils.isEmpty(cursor.getString(COLUMNS_INDEX_MODIFYDATE)) ? null : StringHelper.ConvertStringToDate(cursor.getString(COLUMNS_INDEX_MODIFYDATE));
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return docdata;
	}
}
