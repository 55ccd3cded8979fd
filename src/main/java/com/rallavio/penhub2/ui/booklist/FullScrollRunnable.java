/*
 * Scrolls the fragment's note scroll view to its bottom; ScrollDelayRunnable posts it to a handler
 * once its delay ends.
 */
package com.rallavio.penhub2.ui.booklist;

import android.widget.ScrollView;

class FullScrollRunnable implements Runnable {

    final ScrollDelayRunnable task;

    FullScrollRunnable(ScrollDelayRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.noteScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

}
