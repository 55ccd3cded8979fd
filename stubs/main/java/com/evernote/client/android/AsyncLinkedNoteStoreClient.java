// Stand-in for the Evernote Android SDK's AsyncLinkedNoteStoreClient (SDK 1.1.x), which no package
// registry serves.
package com.evernote.client.android;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;

/** The note store of a notebook shared with the user. */
public class AsyncLinkedNoteStoreClient {

    private final EvernoteSession session;

    AsyncLinkedNoteStoreClient(EvernoteSession session) {
        this.session = session;
    }

    /** Creates the note in the linked notebook; the result comes to callback on the main thread. */
    public void createNoteAsync(Note note, LinkedNotebook linkedNotebook, OnClientCallback<Note> callback) {
        Note copy = note.deepCopy();
        copy.setNotebookGuid(linkedNotebook.getGuid());
        AsyncNoteStoreClient.deliver(callback, AsyncNoteStoreClient.addNote(session, copy), null);
    }
}
