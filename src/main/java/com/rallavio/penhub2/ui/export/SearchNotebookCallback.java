/*
 * Stores the notebook returned by a lookup in fragment.notebook, or null when the lookup fails.
 * Either way it then calls notifyListWaiter to release the waiting thread.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Notebook;

class SearchNotebookCallback extends OnClientCallback {

    final ParentFragment fragment;

    SearchNotebookCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object notebook) {
        onNotebookFound((Notebook) notebook);
    }

    @Override
    public void onException(Exception exception) {
        fragment.notebook = null;
        Log.e("ParentFragment", "[Evernote] .... mCallbackSearchNotebook - onException()", exception);
        fragment.notifyListWaiter();
    }

    public void onNotebookFound(Notebook foundNotebook) {
        // A null success value is stored as is, which leaves the same state as a failure.
        fragment.notebook = foundNotebook;

        Log.d("ParentFragment", "[Evernote] .... mCallbackSearchNotebook - onSuccess()");
        fragment.notifyListWaiter();
    }
}
