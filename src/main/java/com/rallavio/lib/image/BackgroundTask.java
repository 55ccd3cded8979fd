package com.rallavio.lib.image;

import android.os.AsyncTask;

/**
 * Base of the thumbnail worker's tasks: any arguments in, one result out, run off the UI thread.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {
}
