/*
 * Base for table adapters that share one SQLiteDatabase from DatabaseHelper and turn rows into
 * Model objects through the subclass's fromCursor. Subclasses build a selection and its argument
 * array, then call queryOne for a single row or queryList for every row. Both helpers close the
 * cursor themselves.
 */
package com.rallavio.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallavio.lib.model.Model;
import com.rallavio.penhub2.database.DatabaseHelper;

import java.util.ArrayList;

public abstract class DatabaseAdapter {
	protected SQLiteDatabase database;

	public DatabaseAdapter(Context context) {
		this.database = DatabaseHelper.getDatabase(context);
	}
	
	/**
	 * Returns only the first matching row as mapped by fromCursor. It returns null when nothing
	 * matches or when anything throws, including fromCursor, and saves that exception as a crash
	 * report.
	 */
	protected Model queryOne(String table, String[] columns, String selection, //
			String[] selectionArgs, String groupBy, String having, //
			String orderBy) {
		Cursor mCursor = null;
		try {
			mCursor = this.database.query(table, columns, selection, //
					selectionArgs, groupBy, having, orderBy);

			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					return fromCursor(mCursor);
				}
			}
		} catch (Exception e) {
			com.rallavio.penhub2.data.CrashHandler.saveCrashReport(e);
		} finally {
			if(mCursor != null && (mCursor.isClosed() == false)) {
				mCursor.close();
			}
		}
		return null;
	}

	protected ArrayList queryList(String table, String[] columns, String selection, //
			String[] selectionArgs, String groupBy, String having, //
			String orderBy, String limit) {
		Cursor mCursor = null;

		try {
			// The limit text is concatenated directly onto orderBy, and only when both are
			// non-null, so a limit without an order is ignored.
			if (orderBy != null && limit != null) {
				orderBy = orderBy + limit;
			}
			mCursor = this.database.query(table, columns, selection, //
					selectionArgs, groupBy, having, orderBy);

			ArrayList list = new ArrayList();
			// A new cursor sits before the first row, which is why the first pass calls
			// moveToFirst; an empty cursor reports isAfterLast at once and yields an empty list.
			while (mCursor.isAfterLast() == false) {
				if (mCursor.isBeforeFirst()) {
					mCursor.moveToFirst();
				}

				Object object = fromCursor(mCursor);
				list.add(object);
				mCursor.moveToNext();
			}

			return list;
		} catch (Exception e) {
			return null;
		} finally {
			if(mCursor != null && (mCursor.isClosed() == false))
				mCursor.close();
		}
	}

	public abstract Model fromCursor(Cursor cursor);
}
