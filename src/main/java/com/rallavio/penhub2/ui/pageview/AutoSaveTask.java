/*
 * Timer job that saves the fragment's current page at most once each time autoSaveEnabled is set.
 * Each run first copies the fragment's currentPage into pageData, then saves only if the flag is
 * set. Saving clears the flag, so the caller must set autoSaveEnabled again to get the next save.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.log.AppLog;

import java.util.TimerTask;

public class AutoSaveTask extends TimerTask {
    final PageViewFragment fragment;
    public boolean autoSaveEnabled = false;
    public PageData pageData;

    public AutoSaveTask(PageViewFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * Null is ignored, so pageData keeps the last non-null page.
     */
    public void setPageData(PageData pageData) {
        if (pageData != null) {
            this.pageData = pageData;
            AppLog.debug("BasePageViewFragment", "[AutoSaveTask] setPageData: PA: " + pageData.pageAddress);
        }
    }

    /**
     * Clears the flag before saving, so one enabling yields one save. Returns true once a non-null
     * page was handed to the fragment, whether or not savePageData reported success.
     */
    protected boolean savePage(PageData pageData) {
        boolean ret = false;
        if (this.autoSaveEnabled) {
            this.autoSaveEnabled = false;

            if (pageData == null) {
                AppLog.debug("BasePageViewFragment", "[AutoSave] PG_Page_AutoSave() - Invalid parameter: pageData is null");
            } else {
                // save page
                boolean result = this.fragment.savePageData(pageData);
                if (result) {
                    AppLog.debug("BasePageViewFragment", "[AutoSave] PG_Page_AutoSave() - save successfully");
                }
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void run() {
        AppLog.verbose("BasePageViewFragment", "[AutoSaveTask] Run() ");
        setPageData(this.fragment.currentPage);
        if (autoSaveEnabled && pageData != null) {
            AppLog.info("BasePageViewFragment", "[AutoSaveTask] Run() - save() - page of " + pageData.pageAddress);
            savePage(pageData);
        } else {
            AppLog.info("BasePageViewFragment", "[AutoSaveTask] Run() - save() - skipped saving page: mbAutoSave: " + autoSaveEnabled);
        }
    }
}
