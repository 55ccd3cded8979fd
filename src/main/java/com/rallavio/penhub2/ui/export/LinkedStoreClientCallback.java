/*
 * Pairs the newly created linked note store client with the notebook it was created for and hands
 * that Pair to the wrapped callback. Exceptions are forwarded unchanged.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Pair;

import com.evernote.client.android.AsyncLinkedNoteStoreClient;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.LinkedNotebook;

class LinkedStoreClientCallback extends OnClientCallback {

    final LinkedNotebookCallback parent;
    private final OnClientCallback callback;
    private final LinkedNotebook notebook;

    LinkedStoreClientCallback(LinkedNotebookCallback parent,
                              OnClientCallback callback, LinkedNotebook notebook) {
        this.parent = parent;
        this.callback = callback;
        this.notebook = notebook;
    }

    @Override
    public void onSuccess(Object object) {
        onClientReady((AsyncLinkedNoteStoreClient) object);
    }

    @Override
    public void onException(Exception e) {
        callback.onException(e);
    }

    public void onClientReady(AsyncLinkedNoteStoreClient linkedNoteStoreClient) {
        // The order is client first, notebook second, which is the order
        // CreateLinkedNoteCallback.onClientReady casts.
        callback.onSuccess(new Pair<AsyncLinkedNoteStoreClient, LinkedNotebook>(linkedNoteStoreClient, notebook));
    }
}
