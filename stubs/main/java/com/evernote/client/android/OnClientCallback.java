// Stand-in for the Evernote Android SDK's OnClientCallback (SDK 1.1.x), which no package registry serves.
package com.evernote.client.android;

/** The result of an asynchronous client call, delivered on the main thread. */
public abstract class OnClientCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onException(Exception exception);
}
