/*
 * Sleeps 500 ms and then posts FullScrollRunnable to the given handler, so the scroll runs on that
 * handler's thread; an interrupt only cuts the wait short.
 */
package com.rallavio.penhub2.ui.booklist;

import android.os.Handler;

class ScrollDelayRunnable implements Runnable {

    final BookListFragment fragment;
    private final Handler handler;

    ScrollDelayRunnable(BookListFragment fragment,
		Handler handler) {
        this.fragment = fragment;
	this.handler = handler;
    }

    @Override
    public void run() {
	try {
	    Thread.sleep(500);
	} catch (InterruptedException e) {
	}
	handler.post(new FullScrollRunnable(this));
    }

}
