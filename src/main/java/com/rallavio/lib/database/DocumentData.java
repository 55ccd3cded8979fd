/*
 * Holds one document_data row and derives backup file names from the stored name.
 */
package com.rallavio.lib.database;

import android.content.Context;

import com.rallavio.lib.model.Model;
import com.rallavio.lib.util.PGDate;

import java.util.Date;

public class DocumentData implements Model {

	public int idx;
	public int penInfoIdx;
	public int documentInfoIdx;
	public String name;
	public String notebookGuid;
	public Date createDate;
	public Date modifyDate;
	public DocumentState state;
	
	public static String backupName(Context context, DocumentData docData) {
		// Appends "_", the DATE_FORMAT_1 text from PGDate and ".bak" to the name; null input gives
		// null.
		return docData != null ?  String.format("%s_%s.bak", docData.name, PGDate.getDate(PGDate.DATE_FORMAT_1)) : null;
	}
	
	public static String originalName(Context context, DocumentData docData) {
		String name = null;
		if(docData != null) {
			// Keeps the first segment and every segment except the last two: "a_b_c_d" gives
			// "a_b", while "a_b" or "a" gives "a".
			String[] arName = docData.name.split("_");
			name = arName[0];
			for(int i = 1 ; i < arName.length - 2 ; ++i) {
				name += "_" + arName[i];
			}
		}
		return name;
	}
}
