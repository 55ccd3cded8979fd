/*
 * Handles a note lookup by setting fragment.note and fragment.isBusy together. A found, active
 * note is stored and isBusy becomes true. An inactive note, a null result or an exception all
 * clear the note and set isBusy to false. Every path ends with notifyListWaiter.
 */
package com.rallavio.penhub2.ui.export;

import android.util.Log;

import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;

class SearchNoteCallback extends OnClientCallback {

    final ParentFragment fragment;

    SearchNoteCallback(ParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object note) {
        onNoteFound((Note) note);
    }

    @Override
    public void onException(Exception exception) {
        Log.e("ParentFragment", "[Evernote] .... mCallback - SearchNote - onException()",
                exception);
        fragment.note = null;
        fragment.isBusy = false;
        fragment.notifyListWaiter();
    }

    public void onNoteFound(Note note) {
        Log.d("ParentFragment", "[Evernote] .... mCallback - SearchNote - onSuccess()");

        if(note != null) {
            // An inactive note is treated exactly like a missing one, so callers see only active
            // notes.
            if(note.isActive()) {
                Log.e("ParentFragment", "[Evernote] .... .... note is founded: GUID - " + note.getGuid());
                fragment.isBusy = true;
                fragment.note= note;
            }else {
                Log.e("ParentFragment", "[Evernote] .... .... note is founded: " +
                        "but is not active - " + note.getGuid());
                fragment.isBusy = false;
                fragment.note = null;
            }
        }else {
            Log.d("ParentFragment", "[Evernote] .... .... note is not founded");
            fragment.isBusy = false;
            fragment.note = null;
        }
        fragment.notifyListWaiter();
    }

}
