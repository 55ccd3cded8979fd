/*
 * Holds the NoteCursorItems for one document info record. loadAll builds one such list per
 * document info and gathers only the non-empty ones.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.Context;
import android.util.Log;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteCursorList {
    private ArrayList items;
    private Context context;

    public NoteCursorList(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * Returns a raw ArrayList of NoteCursorList, one per document info that yielded at least one
     * item. It returns null rather than an empty list when none qualify, so callers must
     * null-check.
     */
    public static ArrayList loadAll(Context context) {
        ArrayList result = new ArrayList();

        DocumentInfoAdapter targetAdpt = new DocumentInfoAdapter(context);
        List<DocInfo> docInfoList = targetAdpt.list((String)null);

        Log.d("NoteCursorItemList", "[NoteList] getList() - docInfoList's size : " + docInfoList.size());

        for(DocInfo docInfo : docInfoList) {
            NoteCursorList list = NoteCursorItem.loadNotes(context, docInfo);
            // loadNotes can return null for a document with no rows, or an empty list when every
            // row was skipped; both are dropped here.
            if (list!=null && list.size()>0) {
                result.add(list);
            }
        }

        return result.size()>0 ? result : null;
    }

    public int size() {
        // Returns 0 when items is null, and getItem returns null in that case.
        return items == null ? 0 : items.size();
    }

    public NoteCursorItem getItem(int index) {
        return items == null ? null : (NoteCursorItem)items.get(index);
    }

    public void add(NoteCursorItem item) {
        items.add(item);
    }
}
