/*
 * Receives the list of linked notebooks and, when there is exactly one, asks the session's client
 * factory for a store client for it. The result reaches the wrapped callback through
 * LinkedStoreClientCallback, and errors are forwarded to the same callback.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.LinkedNotebook;

import java.util.List;

class LinkedNotebookCallback extends OnClientCallback {

    final ParentFragment fragment;
    private final OnClientCallback callback;

    LinkedNotebookCallback(ParentFragment fragment, OnClientCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object object) {
        onLinkedNotebooks((List) object);
    }

    @Override
    public void onException(Exception e) {
        callback.onException(e);
    }

    public void onLinkedNotebooks(List linkedNotebookList) {
        // Any size other than one, including an empty list, is reported to the callback as an
        // exception instead of choosing a notebook.
        if (linkedNotebookList.size() == 1) {
            LinkedNotebook linkedNotebook = (LinkedNotebook) (linkedNotebookList.get(0));
            fragment.evernoteSession.getClientFactory().createLinkedNoteStoreClientAsync(linkedNotebook,
                    new LinkedStoreClientCallback(this, callback, linkedNotebook));
        } else {
            Log.e("ParentFragment", "Error getting linked notebook - more than one linked notebook");
            callback.onException(new Exception("Not single linked notebook"));
        }

    }
}
