/*
 * Handles the result of creating a notebook. On success, it stores the notebook in
 * fragment.notebook, shows a toast, and writes the notebook's GUID to the database row of
 * fragment.docData. On failure, it clears fragment.notebook. Both paths end with notifyListWaiter,
 * so any thread blocked on the list waiter wakes whatever the outcome.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;
import android.widget.Toast;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Notebook;
import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.penhub2.R;

class CreateNotebookCallback extends OnClientCallback {

    final ParentFragment fragment;

    CreateNotebookCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        onNotebookCreated((Notebook) data);
    }

    @Override
    public void onException(Exception e) {
        Log.e("ParentFragment", "[Evernote] .... mCallbackCreateNotebook - onException() " + e.getMessage());
        fragment.notebook = null;
        fragment.notifyListWaiter();
    }

    public void onNotebookCreated(Notebook createdNotebook) {
        Log.d("ParentFragment", "[Evernote] .... mCallbackCreateNotebook - onSuccess()");
        Toast.makeText(fragment.getActivity(), R.string.msg_image_saved, Toast.LENGTH_LONG).show();
        fragment.notebook = createdNotebook;

        DocumentDataAdapter dbAdapter = new DocumentDataAdapter(fragment.getActivity());
        // Without docData there is no row to update, but fragment.notebook stays set to the
        // created notebook.
        if(fragment.docData != null) {
            // A failed database update is only logged and leaves fragment.notebook unchanged, so
            // the in-memory notebook and the stored GUID can differ.
            if (dbAdapter.updateNotebook(fragment.docData.idx, fragment.notebook.getGuid())) {
                Log.e("ParentFragment", "[Evernote] .... Notebook's guid (" + fragment.notebook.getGuid() + " is updated successfully");
            } else {
                Log.e("ParentFragment", "[Evernote] .... Notebook's guid (" + fragment.notebook.getGuid() + " is updated failed");
            }
        }
        fragment.notifyListWaiter();
    }
}
