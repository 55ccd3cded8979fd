// Stand-in for the Evernote Android SDK's ClientFactory (SDK 1.1.x), which no package registry serves.
package com.evernote.client.android;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.thrift.transport.TTransportException;

/** Makes the note store clients of a signed-in session. */
public class ClientFactory {

    private final EvernoteSession session;

    ClientFactory(EvernoteSession session) {
        this.session = session;
    }

    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
        if (!session.isLoggedIn()) {
            throw new TTransportException("Not logged in");
        }
        return new AsyncNoteStoreClient(session);
    }

    public void createLinkedNoteStoreClientAsync(LinkedNotebook linkedNotebook,
            OnClientCallback<AsyncLinkedNoteStoreClient> callback) {
        if (!session.isLoggedIn()) {
            AsyncNoteStoreClient.deliver(callback, null, new TTransportException("Not logged in"));
        } else {
            AsyncNoteStoreClient.deliver(callback, new AsyncLinkedNoteStoreClient(session), null);
        }
    }
}
