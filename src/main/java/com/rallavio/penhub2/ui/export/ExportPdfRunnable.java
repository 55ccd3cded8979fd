/*
 * Used in PDF mode: renders the same per-page thumbnail as the image runnable, and exportPages
 * later joins those PNGs into one PDF.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class ExportPdfRunnable implements Runnable {

    final EmailSharingTask task;
    private final PageData page;

    ExportPdfRunnable(EmailSharingTask task, PageData page) {
        this.task = task;
        this.page = page;
    }

    @Override
    public void run() {
        task.fragment.createThumbnail(task.fragment.getActivity(), task.fragment.containerView, page, task.includeBackground);
    }
}
