// Stand-in for the Evernote Android SDK's InvalidAuthenticationException (SDK 1.1.x), which no package
// registry serves.
package com.evernote.client.android;

/** Thrown by EvernoteSession.logOut when no user is signed in. */
public class InvalidAuthenticationException extends Exception {

    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
