/*
 * Renders one page's thumbnail on the handler's thread, where EmailSharingTask posts it in image
 * mode, using the task's includeBackground setting.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;

class ExportImageRunnable implements Runnable {

    final EmailSharingTask task;
    private final PageData page;

    ExportImageRunnable(EmailSharingTask task, PageData page) {
        this.task = task;
        this.page = page;
    }

    @Override
    public void run() {
        task.fragment.createThumbnail(task.fragment.getActivity(), task.fragment.containerView, page, task.includeBackground);
    }
}
