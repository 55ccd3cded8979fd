package com.rallavio.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as stored in the database columns (Create_Date, Modify_Date, ...), all in
 * PGDate.DATE_FORMAT_1, so ConvertStringToDate reads back what GetDate wrote.
 */
public class StringHelper {

	public static String GetDate() {
		return PGDate.getDate(PGDate.DATE_FORMAT_1);
	}

	public static String GetDate(Date date) {
		return PGDate.getDate(PGDate.DATE_FORMAT_1, date);
	}

	/**
	 * A null text gives null; text in another format throws ParseException.
	 */
	public static Date ConvertStringToDate(String strDate) throws ParseException {
		if(strDate == null) {
			return null;
		}
		DateFormat fmt = new SimpleDateFormat(PGDate.DATE_FORMAT_1, Locale.US);
		return fmt.parse(strDate);
	}
}
