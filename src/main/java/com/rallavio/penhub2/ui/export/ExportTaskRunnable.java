/*
 * Posted to the fragment's handler by exportPages; renders one page's thumbnail, passing the
 * task's current includeBackground setting.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class ExportTaskRunnable implements Runnable {
	final ExportTask task;
	private final PageData page;

	ExportTaskRunnable(ExportTask task, PageData page2) {
		this.task = task;
		this.page = page2;
	}

	public void run() {
		task.fragment.createThumbnail(task.fragment.getActivity(), this.task.fragment.containerView, this.page,  this.task.includeBackground);
	}
}
