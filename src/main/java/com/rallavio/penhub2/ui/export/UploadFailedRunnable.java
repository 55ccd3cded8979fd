package com.rallavio.penhub2.ui.export;

import android.widget.Toast;

import com.rallavio.penhub2.R;

/**
 * Posted by uploadPages when no note request went out. It tells the user on the UI thread and
 * wakes the upload task waiting in awaitSyncSignal.
 */
class UploadFailedRunnable implements Runnable {

	final ParentFragment fragment;

	UploadFailedRunnable(ParentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Toast.makeText(fragment.getActivity(), R.string.error_creating_notestore,
				Toast.LENGTH_LONG).show();
		fragment.notifySyncWaiter();
	}
}
