/*
 * Handles the result of updating an existing note for the current page. On success, the returned
 * GUID is recorded as that page's path. On failure, a toast is shown. Both paths call
 * notifySyncWaiter, so the waiting sync is released either way.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;
import android.widget.Toast;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import com.rallavio.penhub2.R;

class UpdateNoteCallback  extends OnClientCallback {

    final ParentFragment fragment;

    UpdateNoteCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        onNoteUpdated((Note) data);
    }

    @Override
    public void onException(Exception e) {
        Log.e("ParentFragment", "[Evernote] .... mCallbackUpdateNote - onException()", e);
        Toast.makeText(fragment.getActivity(),
                R.string.error_saving_note, Toast.LENGTH_LONG).show();
        fragment.notifySyncWaiter();
    }

    public void onNoteUpdated(Note updatedNote) {
        Log.d("ParentFragment", "[Evernote] .... mCallbackUpdateNote - onSuccess()");
        Log.d("ParentFragment", "[Evernote] " + fragment.pageData.pageAddress + " is updated successfully");
        Log.d("ParentFragment", "[Evernote] saved page's GUID --> " + updatedNote.getGuid());
        // The stored path is replaced by the GUID the update returns, keyed by the current
        // pageIdx.
        fragment.documentStore.setPagePath(fragment.pageData.pageIdx, updatedNote.getGuid());
        fragment.notifySyncWaiter();
    }
}
