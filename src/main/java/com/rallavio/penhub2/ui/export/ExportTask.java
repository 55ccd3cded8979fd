/*
 * Runs a share export as an AsyncTask. onPreExecute clears showDialog and shows a non-cancelable
 * progress dialog, doInBackground walks the page list, and onPostExecute dismisses the dialog and
 * then either shows a toast or passes the list on. For IMAGE format each page is rendered on the
 * fragment's handler while the worker blocks on thumbLock, and afterwards the page cache image
 * file must exist. The key and dismiss listeners set showDialog, and the loop checks it after each
 * page.
 */
package com.rallavio.penhub2.ui.export;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Renders each page's cache image in the background, then hands the pages to shareToJorte.
 * showDialog serves as the cancel flag for the whole run.
 */
public class ExportTask extends AsyncTask<ArrayList, Integer, ArrayList> {
	final ParentFragment fragment;
	/**
	 * Defaults to IMAGE; setOptions must run before execute() for another format to take effect.
	 */
	private ExportFormat format = ExportFormat.IMAGE;
	/**
	 * Read on the handler's thread by ExportTaskRunnable, not on the worker thread.
	 */
	boolean includeBackground = false;

	public ExportTask(ParentFragment fragment) {
		this.fragment = fragment;
	}
	
	protected void onPreExecute() {
		// Reset first so that a cancel left over from an earlier run does not stop this one.
		fragment.showDialog = false;
		fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
		// Non-cancelable, so back does not close the dialog, but the key listener still sees the
		// press and can flag a cancel.
		this.fragment.progressDialog.setCancelable(false);
		this.fragment.progressDialog.setOnKeyListener(new ExportTaskKeyListener(this));
		this.fragment.progressDialog.setOnDismissListener(new ExportTaskDismissListener(this));
		fragment.progressDialog.setMessage("Preparing image to send");
		if (this.fragment.progressDialog != null) {
			this.fragment.progressDialog.show();
		}
	}

	protected ArrayList exportPages(ArrayList... params) {
		Log.e("ParentFragment", "[Sharing] +++++++++++++++++++++++++++++++++++++++++++++");
		Log.e("ParentFragment", "[Sharing] Enter doInbackground task....");
		// A null or empty request returns null, which showResult turns into the no-target-file
		// toast.
		if (params == null || params[0].size() == 0){
			return null;
		}
		ArrayList files = new ArrayList();
		ArrayList pages = (ArrayList) params[0];
		String title = null;
		for (int len = 0; len < pages.size(); len++) {
			PageData page = (PageData) pages.get(len);
			if (title == null) {
				title = fragment.documentStore.getDocumentData(page.documentIdx).name;
			}

			if (format == ExportFormat.IMAGE) {
				
				// Any notify has to hold thumbLock, and the worker holds it from before the post
				// until wait() releases it, so a notify cannot arrive before the wait starts.
				synchronized (((ParentFragment) fragment).thumbLock) {
					fragment.handler.post(new ExportTaskRunnable(this, page));
					try {
						((ParentFragment) fragment).thumbLock.wait();
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on to check the cache file as
						// if rendering had finished.
						e.printStackTrace();
					}
				}
				
				// One missing cache image ends the whole run with null; for example, if page 2 of
				// 5 has no file, pages 3 to 5 are never rendered.
				File tmpFile = new File(PageData.getPageCacheImagePath(this.fragment.getActivity(), page));
				if (!tmpFile.exists()) {
					AppLog.info("ParentFragment", "JORTE: failed to image file");
					return null;
				} else {
					AppLog.info("ParentFragment", "JORTE: Succeeded to image file to " + tmpFile.toString());
				}
			}
			
			// Checked after each page, so a cancel takes effect only once the current page has
			// been rendered.
			if (fragment.showDialog) {
				return null;
			}
		}
		// Returns the input page list itself; the cache images are found again by path.
		return pages;
	}

	public void setOptions(ExportFormat format, boolean includeBackground) {
		this.format = format;
		this.includeBackground = includeBackground;
	}

	protected void showProgress(Integer... values) {
		if (fragment.progressDialog != null) {
			// With values[0] equal to 3 the dialog shows "3 page is saved".
			String msg = String.format("%d page is saved", new Object[] { (Integer) values[0] });
			this.fragment.progressDialog.setMessage(msg);
		}
	}

	protected void showResult(ArrayList param) {
		if (fragment.progressDialog != null) {
			// Dismissed before any other check, so the dialog closes on every outcome, including
			// cancel and failure.
			fragment.progressDialog.dismiss();
		}
		// A null activity means the fragment is no longer attached, so no toast or resource lookup
		// is attempted.
		if (fragment.getActivity() == null)
			return;
		// A cancel overrides any result.
		if (fragment.showDialog) {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.MSG_TOAST_CANCELLED), Toast.LENGTH_SHORT).show();
			return;
		}

		// Null covers empty input, a missing image and the cancel return, but a cancel has already
		// been handled above.
		if (param == null || param.size() < 1) {
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE), Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached only when the run was not cancelled and at least one page came back.
		fragment.shareToJorte(param);
	}

	/**
	 * These overrides hand the AsyncTask callbacks to the methods above.
	 */
	@Override
	protected ArrayList doInBackground(ArrayList... params) {
		return exportPages(params);
	}

	@Override
	protected void onPostExecute(ArrayList result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showProgress(values);
	}

}
