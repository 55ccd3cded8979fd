package com.rallavio.penhub2.ui.export;

import android.util.Log;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Notebook;

import java.util.ArrayList;
import java.util.List;

class NotebookListCallback extends OnClientCallback {

    final ParentFragment fragment;

    NotebookListCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object object) {
        onNotebookList((List) object);
    }

    @Override
    public void onException(Exception exception) {
        // On exception notebooks is left as it was, but the waiter is still woken.
        Log.d("ParentFragment", "[Evernote] .... mCallback - NotebookList - exception");
        fragment.notifyListWaiter();
    }

    /**
     * Replaces notebooks with a new list of the returned notebooks.
     */
    public void onNotebookList(List notebookList) {
        Log.d("ParentFragment", "[Evernote] .... mCallback - NotebookList - onSuccess()");

        fragment.notebooks = new ArrayList<>(notebookList.size());
        for (Notebook book : (List<Notebook>) notebookList) {
            fragment.notebooks.add(book);
        }
        fragment.notifyListWaiter();

    }

}
