/*
 * Handles the result of creating a note for the current page. On success, the note's GUID is
 * recorded as the path of the page at fragment.pageData.pageIdx. On failure, a toast is shown.
 * Both paths end with notifySyncWaiter, so a thread waiting on the sync is released either way.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;
import android.widget.Toast;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import com.rallavio.penhub2.R;

class CreateNoteCallback extends OnClientCallback {

    final ParentFragment fragment;

    CreateNoteCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        onNoteSaved((Note) data);
    }

    @Override
    public void onException(Exception e) {
        Log.e("ParentFragment", "[Evernote] .... mCallbackCreateNote - onException()", e);
        Toast.makeText(fragment.getActivity(),
                R.string.error_saving_note, Toast.LENGTH_LONG).show();
        fragment.notifySyncWaiter();
    }

    public void onNoteSaved(Note createdNote) {
        Log.d("ParentFragment", "[Evernote] .... mCallbackCreateNote - onSuccess()");
        Log.e("ParentFragment", "[Evernote] .... " + fragment.pageData.pageAddress + " is uploaded successfully");
        Log.e("ParentFragment", "[Evernote] .... saved page's GUID --> " + createdNote.getGuid());
        // The page is located by pageIdx and the GUID replaces its stored path, so this has to run
        // before the waiter is released.
        fragment.documentStore.setPagePath(fragment.pageData.pageIdx, createdNote.getGuid());
        fragment.notifySyncWaiter();
    }
}
