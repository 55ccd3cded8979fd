// Stand-in for the Evernote Android SDK's AuthenticationResult (SDK 1.1.x), which no package registry
// serves.
package com.evernote.client.android;

/** What sign-in gave: whether the app's access is limited to one linked notebook. */
public class AuthenticationResult {

    private final boolean appLinkedNotebook;

    AuthenticationResult(boolean appLinkedNotebook) {
        this.appLinkedNotebook = appLinkedNotebook;
    }

    public boolean isAppLinkedNotebook() {
        return appLinkedNotebook;
    }
}
