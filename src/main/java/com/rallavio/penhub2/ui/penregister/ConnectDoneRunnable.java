/*
 * Runs on the fragment's handler once an ADP_612 op-mode request reports back: hides the progress
 * bar and, if the fragment still has an activity, presses back to leave registration.
 */
package com.rallavio.penhub2.ui.penregister;

import android.view.View;

class ConnectDoneRunnable implements Runnable
{
    final private ConnectProgressListener listener;

    ConnectDoneRunnable(ConnectProgressListener listener)
    {
        this.listener = listener;
    }

    
    @Override
    public void run()
    {
        listener.fragment.progressBar.setVisibility( View.GONE );
        if (listener.fragment.getActivity() != null) {
            listener.fragment.getActivity().onBackPressed();
        }
    }

}
