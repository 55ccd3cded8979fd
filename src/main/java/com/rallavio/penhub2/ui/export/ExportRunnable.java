/*
 * Renders one page's thumbnail through the fragment held by an EvernoteUploadTask, always passing
 * false for the flag that ExportTaskRunnable fills from includeBackground.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class ExportRunnable implements Runnable {
	final EvernoteUploadTask fragmentRef;
	private final PageData page;

	ExportRunnable(EvernoteUploadTask fragmentRef2, PageData page2) {
		this.fragmentRef = fragmentRef2;
		this.page = page2;
	}

	public void run() {
		this.fragmentRef.fragment.createThumbnail(this.fragmentRef.fragment.getActivity(), this.fragmentRef.fragment.containerView, this.page, false);
	}
}
