/*
 * Reads and writes the Tag_data table, which links tag names to pages by document index, page
 * index and page address. Most queries build their WHERE clause from the arguments that are set:
 * an index or serial of 0 or less, or a null string, adds no condition, and the rest are joined
 * with AND and bound as ? arguments. Rows come back through fromCursor and cursorToTag, which read
 * columns by their position in tagColumns.
 */
package com.rallavio.lib.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.database.DatabaseAdapter;
import com.rallavio.lib.model.Model;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.util.PGUtilLog;
import com.rallavio.lib.util.StringHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class TagDatabase extends DatabaseAdapter {

	/**
	 * Order matters because cursorToTag reads by position, e.g. index 6 is Page_Address64.
	 */
	public static final String[] tagColumns = { 
		"Idx", // int
		"Tag_Name", // Text
		"Tag_Cat", // int
		"Document_Data_Idx", // int
		"Page_Data_Idx", // int
		"Page_Address", // Text
		"Page_Address64", // Int64
		"Create_Date",
		"Modify_Date" };

	public TagDatabase(Context context) {
		super(context);
	}

	@Override
	public Model fromCursor(Cursor cursor) {
		return cursorToTag(cursor);
	}

	private ArrayList queryTags(int documentIdx, int pageIdx, String name,
			TagCategory category, long serial, String order, String group,
			String limit)  {

		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();
		if (documentIdx > 0) {
			s.add("Document_Data_Idx=?");
			a.add(Long.toString(documentIdx));
		}
		if (pageIdx > 0) {
			s.add("Page_Data_Idx=?");
			a.add(Integer.toString(pageIdx));
		}
		if (serial > 0) {
			s.add("Page_Address64=?");
			a.add(Long.toString(serial));
		}
		if (name != null) {
			s.add("Tag_Name=?");
			a.add(name);
		}
		if (category != null) {
			s.add("Tag_Cat=?");
			a.add(Integer.toString(category.toCode()));
		}

		String[] selectionArgs = a.toArray(new String[a.size()]);
		// group becomes GROUP BY and order becomes ORDER BY; with no filter set, the WHERE clause
		// is empty.
		return queryList("Tag_data", // FROM
				tagColumns, // SELECT
				TextUtils.join(" AND ", s), // WHERE
				selectionArgs, // ?
				group, null, order, null);
	}

	// Builds the WHERE clause only from the arguments that are set.
	public TagData findTag(int tagIdx, int documentIdx, int pageIdx,
			String name, long serial) {
		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();
		if (tagIdx > 0) {
			s.add("Idx=?");
			a.add(Integer.toString(tagIdx));
		}
		if (pageIdx > 0) {
			s.add("Page_Data_Idx=?");
			a.add(Integer.toString(pageIdx));
		}
		if (documentIdx > 0) {
			s.add("Document_Data_Idx=?");
			a.add(Integer.toString(documentIdx));
		}
		if (name != null) {
			s.add("Tag_Name=?");
			a.add(name);
		}
		if (serial > 0) {
			s.add("Page_Address64=?");
			a.add(Long.toString(serial));
		}
		String[] selectionArgs = a.toArray(new String[a.size()]);

		// The conditions are all ANDed, so their order does not change which row queryOne yields.
		return (TagData) queryOne("Tag_data", // FROM
				tagColumns, // SELECT
				TextUtils.join(" AND ", s), // WHERE
				selectionArgs, // ?
				null, null, null);
	}
	
	/**
	 * Counts rows per tag name, e.g. three rows named work give one Tag with countText 3. Tag_Cat
	 * is a bare column under GROUP BY, so SQLite takes it from one row of each group. Returns
	 * null, not an empty list, when the table has no rows.
	 */
	public ArrayList getAllTagSummaries() {
		
		ArrayList allTags = null;
		Cursor cursor = null;
		String query = "SELECT Tag_Name,Tag_Cat,COUNT(Tag_Name)" +
				" FROM Tag_data GROUP BY Tag_Name";
		cursor = database.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int x = cursor.getInt(0);
			
			allTags = new ArrayList();
			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToFirst();
				}
				
				Tag sum = cursorToTagSummary(cursor);
				allTags.add(sum);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return allTags;
	}

	public ArrayList getTagsByCategory(int a_document, int tag_idx, TagCategory category) {
		// Filters on Page_Data_Idx = tag_idx and on category, giving one row per tag name.
		return queryTags(0, tag_idx, null, category, 0, null, "Tag_Name", null);
	}

	public ArrayList getTagsByDocumentAndName(int a_document, int page, String name) {
		// Filters on Page_Data_Idx = page and on name, grouped by tag name.
		return queryTags(0, page, name, null, 0, null, "Tag_Name", null);
	}

	public ArrayList searchTagsByName(String name) {
		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();

		if (name!= null) {
			// The name goes to LIKE unchanged, so the caller supplies wildcards, e.g. wo% matches
			// work; a null name applies no filter.
			s.add("Tag_Name LIKE ?");
			a.add(name);
		}

		String[] selectionArgs = a.toArray(new String[a.size()]);

		return queryList("Tag_data", // FROM
				tagColumns, // SELECT
				TextUtils.join(" AND ", s), // WHERE
				selectionArgs, // ?
				null, null, null, null);
	}


	public boolean deleteTagsByPage(int pageIdx)
	{
		// pageIdx must be positive, or no condition is added.
		return deleteTags(pageIdx, 0, null, 0);
	}


	public boolean deleteTagsByPageAndName(int pageIdx, String name)
	{
		return deleteTags(pageIdx, 0, name, 0);
	}

	public boolean deleteTags( int page, int document, String name,
			long serial )
	{
		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();
		if (document > 0) {
			s.add("Document_Data_Idx=?");
			a.add(Integer.toString(document));
		}
		if (page > 0) {
			s.add("Page_Data_Idx=?");
			a.add(Integer.toString(page));
		}
		if(name != null) {
			s.add("Tag_Name=?");
			a.add(name);
		}
		if (serial > 0) {
			s.add("Page_Address64=?");
			a.add(Long.toString(serial));
		}
		String[] selectionArgs = a.toArray(new String[a.size()]);

		// True means only that delete did not throw, so it is also true when no row matched.
		boolean result = false;
		try {
			database.delete( "Tag_data", TextUtils.join(" AND ", s),
					selectionArgs );
			result = true;
		}
		catch (Exception e) {
		}
		return result;
	}

	public boolean updateTag(int tagIdx, 
			int a_documentIdx, // WHERE
			String tagName, TagCategory category) { // WHERE

		// SET holds Idx, Document_Data_Idx and Tag_Name only when they are given, plus a fresh
		// Modify_Date every time.
		ContentValues target = new ContentValues();

		if (tagIdx > 0) {
			target.put("Idx", tagIdx);
		}
		if ( a_documentIdx > 0) {
			target.put("Document_Data_Idx", a_documentIdx );
		}
		if (tagName != null) {
			target.put("Tag_Name", tagName);
		}

		target.put("Modify_Date", StringHelper.GetDate());

		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> a = new ArrayList<String>();
		if (a_documentIdx > 0) {
			s.add("Document_Data_Idx=?");
			a.add(Integer.toString( a_documentIdx));
		}
		// category must be non-null here; toCode always returns at least 1, so the category
		// condition is always added.
		if (category.toCode() > 0)
		{
			s.add("Tag_Cat=?");
			a.add(Integer.toString(category.toCode()));
		}

		String[] selectionArgs = a.toArray(new String[a.size()]);
		return database.update( "Tag_data", target, 
				TextUtils.join(" AND ", s), selectionArgs)>0;
	}

	public ArrayList getDocumentTagsNamed(int documentIdx, String name) {
		// The first argument fills the pageIdx slot of queryTags, so it is matched against
		// Page_Data_Idx.
		return queryTags(0, documentIdx, name, null, 0, null, "Tag_Name", null);
	}

	public TagData cursorToTag(Cursor c) {
		TagData tag = new TagData();
		// Tag_Cat (column 2) is not copied into TagData.
		tag.tagIdx			= c.getInt   (0);
		tag.tagName			= c.getString(1);
		tag.pageIdx			= c.getInt   (4);
		tag.documentIdx		= c.getInt   (3);
		tag.pageAddress		= c.getString(5);
		tag.pageAddress64	= c.getLong  (6);
		// If Create_Date fails to parse, Modify_Date is skipped and both dates stay null; the
		// other fields are already set.
		try {
			tag.createDate  =
				StringHelper.ConvertStringToDate(c.getString(7));
			// an empty Modify_Date stays null
			tag.modifyDate  = TextUtils.isEmpty(c.getString(8)) ? null
					: StringHelper.ConvertStringToDate(c.getString(8));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tag;
	}

	public Tag cursorToTagSummary(Cursor c) {
		Tag s = new Tag();
		s.name			= c.getString(0);
		// Columns follow the SELECT order of the summary query; a Tag_Cat outside 1 to 6 throws
		// from fromCode.
		s.category		= TagCategory.fromCode(c.getInt(1));
		s.countText		= Integer.toString(c.getInt(2));
		return s;
	}

	public boolean renameTag(int tagIdx, String newName)
	{
		boolean result = true;
		ContentValues target = new ContentValues();
		if (tagIdx > 0) {
			target.put("Idx", tagIdx);
		}
		if (newName != null) {
			target.put("Tag_Name", newName);
		}

		target.put("Modify_Date", StringHelper.GetDate());
		// Matches by Idx and returns true only when exactly one row changed, so a missing tag
		// gives false.
		String[] selectionArgs = {Integer.toString(tagIdx)};
		if(1 != database.update( "Tag_data", target, "Idx=?", 
				selectionArgs))
		{
			result = false;
		}
		return result;
	}


	public TagData findTagByPageAndName(int page, String name) {
		return findTag(0, 0, page, name, 0);
	}


	public long insertTag(PageData page, String name, TagCategory category) {
		// Stays 0 if an exception is caught and logged; otherwise it holds what insert returns,
		// the new row id or -1 on failure.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("Document_Data_Idx", page.documentIdx);
			values.put("Tag_Name", name);
			// A null category is stored as NORMAL's code 3; Modify_Date is not written on insert.
			values.put("Tag_Cat",
					category==null ? TagCategory.NORMAL.toCode() : category.toCode());
			values.put("Page_Data_Idx",	page.pageIdx);
			values.put("Page_Address", page.pageAddress);
			values.put("Page_Address64", page.pageAddress64);
			values.put("Create_Date", StringHelper.GetDate());
			result = database.insert("Tag_data", null, values);
		} catch (Exception e) {
			PGUtilLog.e(e);
		}
		
		return result;
	}



}
