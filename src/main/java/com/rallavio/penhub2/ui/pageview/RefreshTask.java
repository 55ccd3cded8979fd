package com.rallavio.penhub2.ui.pageview;

class RefreshTask implements Runnable {

    final RefreshClickListener listener;

    RefreshTask(RefreshClickListener listener) {

        this.listener = listener;

    }

    @Override
    public void run() {

        // Opens the tag dialog on viewHandler's thread.
        listener.fragment.showPageDialog(null);

    }
}
