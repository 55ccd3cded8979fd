/*
 * Renders one page through fragment.createThumbnail, honouring the task's includeBackground
 * choice; exportPages posts it and then looks for the page's cache image.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class ImageExportRunnable implements Runnable {
    final ShareOtherTask task;
    private final PageData pageData;

    ImageExportRunnable(ShareOtherTask task, PageData pageData) {
        this.task = task;
        this.pageData = pageData;
    }

    @Override
    public void run() {
        task.fragment.createThumbnail(task.fragment.getActivity(),
                task.fragment.containerView, pageData, task.includeBackground);
    }
}
