// Stand-in for the Evernote Android SDK's EvernoteSession (SDK 1.1.x), which no package registry serves.
// The SDK's getInstance also takes the app's consumer key and secret and the service to use; the app's key
// is not in the repository, and the stand-in reaches no Evernote service.
package com.evernote.client.android;

import android.content.Context;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.util.ArrayList;

/**
 * The user's session and, in the stand-in, the user's Evernote account: notebooks, notes and
 * linked notebooks, kept in memory (guarded by the session) for the life of the process.
 */
public class EvernoteSession {

    private static EvernoteSession instance;

    private AuthenticationResult authenticationResult;
    private final ClientFactory clientFactory = new ClientFactory(this);

    final ArrayList<Notebook> notebooks = new ArrayList<>();
    final ArrayList<Note> notes = new ArrayList<>();
    final ArrayList<LinkedNotebook> linkedNotebooks = new ArrayList<>();

    private EvernoteSession() {
    }

    public static synchronized EvernoteSession getInstance(Context context) {
        if (instance == null) {
            instance = new EvernoteSession();
        }
        return instance;
    }

    public synchronized boolean isLoggedIn() {
        return authenticationResult != null;
    }

    /** Null while no user is signed in. */
    public synchronized AuthenticationResult getAuthenticationResult() {
        return authenticationResult;
    }

    public ClientFactory getClientFactory() {
        return clientFactory;
    }

    /**
     * Signs the user in. The SDK opens Evernote's sign-in page; the stand-in's user is signed in
     * at once, with access to the whole account (not to one app notebook).
     */
    public synchronized void authenticate(Context context) {
        authenticationResult = new AuthenticationResult(false);
    }

    public synchronized void logOut(Context context) throws InvalidAuthenticationException {
        if (authenticationResult == null) {
            throw new InvalidAuthenticationException("Must not call logOut when already logged out");
        }
        authenticationResult = null;
    }
}
