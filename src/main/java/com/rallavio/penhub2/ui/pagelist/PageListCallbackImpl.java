/*
 * Implements the empty PageListCallback and only keeps a reference to its PageListFragment.
 */
package com.rallavio.penhub2.ui.pagelist;

class PageListCallbackImpl implements PageListCallback {
    final PageListFragment fragment;

    PageListCallbackImpl(PageListFragment fragment) {
        this.fragment = fragment;
    }
}
