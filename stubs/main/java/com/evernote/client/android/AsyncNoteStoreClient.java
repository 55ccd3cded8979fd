// Stand-in for the Evernote Android SDK's AsyncNoteStoreClient (SDK 1.1.x), which no package registry
// serves. It keeps the account's notebooks and notes in memory in the session, over the real
// evernote-api 1.25.1 types.
package com.evernote.client.android;

import android.os.Handler;
import android.os.Looper;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each call does its work at once and delivers the result, or the error the Evernote service
 * gives, to the callback on the main thread. Objects are copied in and out of the store.
 */
public class AsyncNoteStoreClient {

    private final EvernoteSession session;

    AsyncNoteStoreClient(EvernoteSession session) {
        this.session = session;
    }

    static <T> void deliver(final OnClientCallback<T> callback, final T result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onException(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    /** Stores a copy of note as a new active note and returns a copy of what was stored. */
    static Note addNote(EvernoteSession session, Note note) {
        Note created = note.deepCopy();
        long now = System.currentTimeMillis();
        // Only the guid, the created and updated times and the active flag are set here; the
        // Evernote service also gives each new note an update sequence number, which stays unset
        // in this stub.
        created.setGuid(UUID.randomUUID().toString());
        created.setCreated(now);
        created.setUpdated(now);
        created.setActive(true);
        synchronized (session) {
            session.notes.add(created);
            return created.deepCopy();
        }
    }

    private Notebook findNotebook(String guid) {
        for (Notebook n : session.notebooks) {
            if (n.getGuid().equals(guid)) {
                return n;
            }
        }
        return null;
    }

    private Note findNote(String guid) {
        for (Note n : session.notes) {
            if (n.getGuid().equals(guid)) {
                return n;
            }
        }
        return null;
    }

    public void listNotebooks(OnClientCallback<List<Notebook>> callback) {
        List<Notebook> result = new ArrayList<>();
        synchronized (session) {
            for (Notebook n : session.notebooks) {
                result.add(n.deepCopy());
            }
        }
        deliver(callback, result, null);
    }

    public void getNotebook(String guid, OnClientCallback<Notebook> callback) {
        Notebook found;
        synchronized (session) {
            found = findNotebook(guid);
            found = found != null ? found.deepCopy() : null;
        }
        deliver(callback, found, found == null ? notFound("Notebook.guid", guid) : null);
    }

    /** Notebook names are unique in an account, ignoring case. */
    public void createNotebook(Notebook notebook, OnClientCallback<Notebook> callback) {
        synchronized (session) {
            for (Notebook n : session.notebooks) {
                if (n.getName().equalsIgnoreCase(notebook.getName())) {
                    EDAMUserException conflict = new EDAMUserException(EDAMErrorCode.DATA_CONFLICT);
                    conflict.setParameter("Notebook.name");
                    deliver(callback, null, conflict);
                    return;
                }
            }
            Notebook created = notebook.deepCopy();
            // Only a guid is given to the new notebook; the Evernote service also sets its update
            // sequence number and its created and updated times, which this stub leaves unset.
            created.setGuid(UUID.randomUUID().toString());
            session.notebooks.add(created);
            deliver(callback, created.deepCopy(), null);
        }
    }

    public void createNote(Note note, OnClientCallback<Note> callback) {
        synchronized (session) {
            // A note whose notebook guid is unset gets this not-found error in this stub, unlike
            // the Evernote service, which creates it in the account's default notebook.
            if (findNotebook(note.getNotebookGuid()) == null) {
                deliver(callback, null, notFound("Note.notebookGuid", note.getNotebookGuid()));
                return;
            }
        }
        deliver(callback, addNote(session, note), null);
    }

    public void updateNote(Note note, OnClientCallback<Note> callback) {
        synchronized (session) {
            Note stored = findNote(note.getGuid());
            if (stored == null) {
                deliver(callback, null, notFound("Note.guid", note.getGuid()));
                return;
            }
            Note updated = note.deepCopy();
            updated.setCreated(stored.getCreated());
            updated.setUpdated(System.currentTimeMillis());
            updated.setActive(true);
            session.notes.set(session.notes.indexOf(stored), updated);
            deliver(callback, updated.deepCopy(), null);
        }
    }

    /**
     * The content and the resources' bodies come only when asked for. The stand-in keeps no
     * recognition or alternate data, so those two flags change nothing.
     */
    public void getNote(String guid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData, OnClientCallback<Note> callback) {
        Note found;
        synchronized (session) {
            found = findNote(guid);
            found = found != null ? found.deepCopy() : null;
        }
        if (found == null) {
            deliver(callback, null, notFound("Note.guid", guid));
            return;
        }
        if (!withContent) {
            found.unsetContent();
        }
        if (!withResourcesData && found.getResources() != null) {
            for (Resource r : found.getResources()) {
                if (r.getData() != null) {
                    r.getData().unsetBody();
                }
            }
        }
        deliver(callback, found, null);
    }

    public void listLinkedNotebooks(OnClientCallback<List<LinkedNotebook>> callback) {
        List<LinkedNotebook> result = new ArrayList<>();
        synchronized (session) {
            for (LinkedNotebook n : session.linkedNotebooks) {
                result.add(n.deepCopy());
            }
        }
        deliver(callback, result, null);
    }
}
