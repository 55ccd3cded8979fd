/*
 * Posted when a pen-up arrives without a usable recorded point; it shows a short toast asking for
 * another click.
 */
package com.rallavio.penhub2.ui.overlaycal;

import android.widget.Toast;

class InvalidPointTask implements Runnable {

    final OverlayCalFragment fragment;

    InvalidPointTask(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void run() {
        // The task runs later on the handler, when the fragment may already be detached and
        // getActivity may return null.
        if (null != fragment.getActivity()) {

            Toast.makeText(fragment.getActivity(),
                    "Invalid point. Please click again", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
