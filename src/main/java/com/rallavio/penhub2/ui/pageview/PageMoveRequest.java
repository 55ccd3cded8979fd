/*
 * Holds one page-change request for PageMoveThread: either an already loaded page or an address to
 * load.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.pagedata.PageData;

/**
 * this class is used for intermediate when page is loading
 */
public class PageMoveRequest {

    final PageViewFragment fragment;
    long address;
    PageData pageData;
    /**
     * Never set by these constructors, so it stays 0 unless assigned directly.
     */
    int dataIdx;

    public PageMoveRequest(PageViewFragment fragment, PageData pageData) {
        this.fragment = fragment;
        this.pageData = pageData;
    }

    public PageMoveRequest(PageViewFragment fragment, long address) {
        this.fragment = fragment;
        this.address = address;
        this.pageData = null;
    }
}
