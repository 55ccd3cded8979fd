package com.rallavio.lib.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uses Locale.US so month names, day names and AM/PM stay in English whatever the device language.
 */
public class PGDate {

	//-----------------------------------------------------------------------------------------------------------------------------
	//	getDate
	//-----------------------------------------------------------------------------------------------------------------------------
	//		"yyyy.MM.dd G 'at' HH:mm:ss z"	=> 2001.07.04 AD at 12:08:56 PDT
	//		"EEE, MMM d, ''yy"				=> Wed, Jul 4, '01
	//		"h:mm a"						=> 12:08 AM
	//		"hh 'o''clock' a, zzzz"			=> 12 o'clock PM, Pacific Daylight Time
	//		"K:mm a, z"						=> 0:08 PM, PDT
	//		"yyyyy.MMMMM.dd GGG hh:mm aaa"	=> 02001.July.04 AD 12:08 PM
	//		"EEE, d MMM yyyy HH:mm:ss Z"	=> Wed, 4 Jul 2001 12:08:56 -0700
	//		"yyMMddHHmmssZ"					=> 010704120856-0700
	//		"yyyy-MM-dd_HH:mm:ss.SSSZ"		=> 2001-07-04_12:08:56.235-0700
	//		"yyyy-MM-dd_HH:mm:ss"			=> 2001-07-04_12:08:56

	public static String DATE_FORMAT_1			= "yyyy-MM-dd_HH:mm:ss";
	/**
	 * The leading space is part of the pattern. 4 July 2001 at 15:05 gives " PM 03:05 2001-07-04".
	 */
	public static String DATE_FORMAT_2			= " a hh:mm yyyy-MM-dd";
	public static String DATE_FORMAT_3			= "yyyyMMdd";
	public static String DATE_FORMAT_4			= "HH:mm:ss.SSS";
	public static String DATE_FORMAT_HH_MM_SS	= "HH:mm:ss";
	public static String DATE_FORMAT_YY_MM_DD	= "yyyy-MM-dd";

	/**
	 * Formats the current time. A new SimpleDateFormat is built per call because instances are not
	 * thread-safe.
	 */
	public static String getDate(String strFormat) {
		String strRtn = null;
		DateFormat fmt = new SimpleDateFormat(strFormat, Locale.US);
		Date d = new Date(System.currentTimeMillis());
		strRtn = fmt.format(d);
		return strRtn;
	}

	public static String getDate(String strFormat, Date date) {
		String strRtn = null;
		DateFormat fmt = new SimpleDateFormat(strFormat, Locale.US);
		strRtn = fmt.format(date);
		return strRtn;
	}
}
