package com.rallavio.lib.pen;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.database.DatabaseAdapter;
import com.rallavio.lib.model.Model;
import com.rallavio.lib.util.StringHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class PenDatabase extends DatabaseAdapter {
	
	/**
	 * cursorToPen reads by position, so this order must match its indices.
	 */
	public static final String[] penColumns = {
		"Idx",             // integer
		"Pen_Name",        // text
		"Pen_Serial",      // text
		"Pen_Serial64",    // bigint
		"Device_Name",     // text
		"Device_Address",  // text
		"State",           // integer
		"Create_Date",     // text
		"Modify_Date",     // text
		"Pen_Maxforce",    // integer
	};	

	public PenDatabase(Context context) {
		super(context);
	}
	
	@Override public Model fromCursor(Cursor cursor)
	{
		return cursorToPen(cursor);
	}
	
	public PenData getPenByIdx(int idx) {
		// Serial 0 means only Idx is used as a filter.
		return findPen(idx, 0);
	}
	
	
	// Builds the WHERE clause only from the arguments that are set.
	public PenData findPen(int idx, long serial) {
		// Arguments of zero or below are skipped. With both skipped, the WHERE string is empty.
		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();
		if (idx > 0) {
			s.add("Idx=?");
			a.add(Integer.toString(idx));
		}
		if (serial > 0) {
			s.add("Pen_Serial64=?");
			a.add(Long.toString(serial));
		}
		String[] selectionArgs = a.toArray(new String[a.size()]);

		return (PenData)queryOne("pen_info", // FROM
				penColumns,            // SELECT
				TextUtils.join(" AND ", s), // WHERE
				selectionArgs,         // ?
				null, null, null);
	}

	/**
	 * Column 2 (Pen_Serial) is not read. A State other than 0 or 1 throws from fromCode. If
	 * Create_Date fails to parse, Modify_Date is not attempted, but maxForce is still read.
	 */
	public PenData cursorToPen(Cursor c) {
		PenData pen = new PenData();
		pen.idx            = c.getInt   (0);
		pen.penName        = c.getString(1);
		pen.penSerial64    = c.getLong  (3);
		pen.deviceName     = c.getString(4);
		pen.deviceAddress  = c.getString(5);
		pen.useState       = PenUseState.fromCode(c.getInt(6));
		try {
			pen.createDate  = StringHelper.ConvertStringToDate(c.getString(7));
			
			// an empty Modify_Date stays null
			pen.modifyDate  = TextUtils.isEmpty(c.getString(8)) ? null  
					: StringHelper.ConvertStringToDate(c.getString(8));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		pen.maxForce = c.getInt(9);
		return pen;
	}
	
}
