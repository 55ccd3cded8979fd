/*
 * Reads the Document_Page_Map table through the DatabaseAdapter helpers and returns its rows as
 * PageInfo objects. fromCursor hands each row to readPageMap, which reads columns by their
 * position in the columns array.
 */
package com.rallavio.lib.pagedata;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.lib.database.DatabaseAdapter;
import com.rallavio.lib.model.Model;

import java.util.ArrayList;

public class PageMapAdapter extends DatabaseAdapter {
    public final static String[] columns = new String[]{"Idx", "Document_Info_Idx", "Page_Address",
            "Page_Address64", "Page_Number", "Page_Display_Number"};

    public PageMapAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public Model fromCursor(Cursor cursor) {
        return readPageMap(cursor);
    }

    /**
     * A documentInfoIdx of 0 or less adds no filter, so the joined clause is empty and every
     * mapped page is requested. orderBy is passed to queryList unchanged.
     */
    public ArrayList getPageMap(int documentInfoIdx, String orderBy) {
        ArrayList conditions = new ArrayList();
        ArrayList parameters = new ArrayList();

        if (documentInfoIdx > 0) {
            conditions.add("Document_Info_Idx=?");
            parameters.add(Integer.toString(documentInfoIdx));
        }

        String[] _parameters = new String[parameters.size()];
        _parameters = (String[]) parameters.toArray(_parameters);

        return queryList("Document_Page_Map", columns, TextUtils.join(" AND ", conditions),
                _parameters, null, null, orderBy, null);
    }

    /**
     * The indices must follow the columns array, from 0 for Idx through 5 for Page_Display_Number;
     * reordering that array shifts every field read here.
     */
    public PageInfo readPageMap(Cursor cursor) {
        PageInfo page = new PageInfo();

        page.index = cursor.getInt(0);
        page.documentInfoIdx = cursor.getInt(1);
        page.pageAddress = cursor.getString(2);
        page.pageAddress64 = cursor.getLong(3);
        page.pageNumber = cursor.getInt(4);
        page.displayNumber = cursor.getInt(5);

        return page;
    }
}
