/*
 * Renders one page from an SVG path on the handler's thread and logs whether that succeeded. After
 * a two-second pause, it notifies thumbLock, which wakes exportPages blocked waiting for this
 * page.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.log.AppLog;

class RawExportRunnable  implements Runnable {
    final ShareOtherTask task;
    private final PageData pageData;
    private final String svgPath;

    RawExportRunnable(ShareOtherTask task, PageData pageData, String imagePath) {
        this.task = task;
        this.pageData = pageData;
        this.svgPath = imagePath;
    }

    @Override
    public void run() {
        // The boolean is only logged; exportPages judges success by whether the SVG file exists.
        boolean result = task.fragment.createThumbnailFromSvg(task.fragment.getActivity(),
                task.fragment.containerView, pageData, svgPath);
        AppLog.log("ParentFragment", "EXPORT:BP_ExportPage2SVG() - result? " + result);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // notify requires holding the monitor. Because exportPages keeps thumbLock until it calls
        // wait, this block cannot notify before the waiter is waiting.
        synchronized (task.fragment.thumbLock)
        {
            task.fragment.thumbLock.notify();
        }
    }
}
