/*
 * Writes one page as SVG to the given path on the handler's thread, then wakes the exportPages
 * thread waiting on thumbLock.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;

class ExportSvgRunnable implements Runnable {

    final EmailSharingTask task;
    private final PageData page;
    private final String svgPath;

    ExportSvgRunnable(EmailSharingTask task, PageData page, String svgPath) {

        this.task = task;
        this.page = page;
        this.svgPath = svgPath;
    }

    @Override
    public void run() {
        AppLog.print("ParentFragment", "EXPORT:BP_ExportPage2SVG() - result? " + task.fragment.createThumbnailFromSvg(task.fragment.getActivity(), task.fragment.containerView, page, svgPath));
        try {
            // The notify comes only after this pause, so the export thread stays blocked at least
            // two more seconds per page.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // exportPages holds thumbLock until its wait releases it, so this notify cannot run before
        // the waiter is ready.
        synchronized (task.fragment.thumbLock) {
            task.fragment.thumbLock.notify();
        }
    }
}
