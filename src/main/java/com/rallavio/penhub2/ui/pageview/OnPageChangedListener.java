package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.log.AppLog;

/**
 * On each page-data callback, logs the received page's index and address, then posts the
 * fragment's currentPage rather than the received data.
 */
class OnPageChangedListener implements PageDataListener {

    final PageViewFragment2 fragment;

    OnPageChangedListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onPageData(PageData data) {

        AppLog.debug("PageViewFragment", "PAGE::current page ----> " + data.pageIdx + " PageAddress ---> " + data.pageAddress);

        fragment.postPageData(fragment.currentPage);

    }
}
