/*
 * Renders one page with the same createThumbnail call as image export; exportPages then merges the
 * resulting cache images into one PDF.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class PdfExportRunnable implements Runnable {
    final ShareOtherTask task;
    private final PageData pageData;

    PdfExportRunnable(ShareOtherTask task, PageData pageData) {
        this.task = task;
        this.pageData = pageData;
    }

    @Override
    public void run() {
        task.fragment.createThumbnail(task.fragment.getActivity(),
                task.fragment.containerView, pageData, task.includeBackground);
    }
}
