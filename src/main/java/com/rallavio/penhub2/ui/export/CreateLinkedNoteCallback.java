/*
 * Creates the note in a linked notebook once a store client for that notebook is ready. The
 * success value is a Pair, with the client first and the notebook second, and the wrapped callback
 * receives the result of the note creation. If obtaining the client fails, the error is logged and
 * a toast is shown, and the wrapped callback is not called.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.evernote.client.android.AsyncLinkedNoteStoreClient;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.rallavio.penhub2.R;

class CreateLinkedNoteCallback extends OnClientCallback{
    final ParentFragment fragment;
    private final Note note;
    private final OnClientCallback callback;

    CreateLinkedNoteCallback(ParentFragment fragment,
                             Note note, OnClientCallback createNoteCallback) {
        this.fragment = fragment;
        this.note = note;
        this.callback = createNoteCallback;
    }

    @Override
    public void onSuccess(Object object) {
        // The raw Pair cast succeeds for any Pair, but the casts inside onClientReady throw
        // ClassCastException if the elements are in the other order.
        onClientReady((Pair) object);
    }

    @Override
    public void onException(Exception e) {
        Log.e("ParentFragment", "Error creating linked notestore", e);
        Toast.makeText(fragment.getActivity(),
                R.string.error_creating_notestore, Toast.LENGTH_LONG).show();
    }

    public void onClientReady(Pair storeDetail) {
        ((AsyncLinkedNoteStoreClient) storeDetail.first).createNoteAsync(note,
                (LinkedNotebook) storeDetail.second, callback);
    }
}
