/*
 * Column names and zero-based positions for diary element rows, which link to their diary through
 * DIARY_ID. The writer fills only DIARY_ID, SEQ_NO, TYPE and VALUE.
 */
package com.rallavio.lib.share.diary;

class ElementColumns {
	static String ID = "_id";
	static String DIARY_ID = "diary_id";
	static String SEQ_NO = "seq_no";
	static String TYPE = "type";
	static String VALUE = "value";
	static String CAPTION = "caption";
	static String UNIT = "unit";
	static String SELECTION = "selection";
	static int INDEX_ID = 0;
	static int INDEX_DIARY_ID = 1;
	static int INDEX_SEQ_NO = 2;
	static int INDEX_TYPE = 3;
	static int INDEX_VALUE = 4;
	static int INDEX_CAPTION = 5;
	static int INDEX_UNIT = 6;
	static int INDEX_SELECTION = 7;
}
