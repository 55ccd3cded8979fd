/*
 * Callback that receives a page once PageMoveThread has finished loading it.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.pagedata.PageData;

public interface PageDataListener {
    public abstract void onPageData(PageData pageData);
}
