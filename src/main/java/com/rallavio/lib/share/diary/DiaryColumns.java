/*
 * Column names and zero-based positions for diary rows. The writer reads a full-row cursor by
 * these positions, so each INDEX_ value must match the provider's column order.
 */
package com.rallavio.lib.share.diary;

class DiaryColumns {
	static String ID = "_id";
	static String DATE = "_date";
	static String TIME = "_time";
	static String TIMEZONE = "timezone";
	static String TITLE = "title";
	static String TAGS = "tags";
	static String SERVICE_URI = "service_uri";
	static String EXTERNAL_GUID = "external_guid"; // {uuid}_{page address}
	static int INDEX_ID = 0;
	static int INDEX_DATE = 1;
	static int INDEX_TIME = 2;
	static int INDEX_TIMEZONE = 3;
	static int INDEX_TITLE = 4;
	static int INDEX_TAGS = 5;
	static int INDEX_SERVICE_URI = 6;
	static int INDEX_EXTERNAL_GUID = 7;
}
