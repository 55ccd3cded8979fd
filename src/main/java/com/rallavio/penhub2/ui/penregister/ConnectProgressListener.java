/*
 * Callback given to requestOpMode after an ADP_612 connects; whatever progress value arrives, it
 * posts ConnectDoneRunnable to the fragment's handler to finish the screen.
 */
package com.rallavio.penhub2.ui.penregister;

import com.rallavio.pen.ShortListener;

class ConnectProgressListener implements ShortListener
{
    final PenRegisterFragment fragment;

    ConnectProgressListener( PenRegisterFragment fragment )
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onShort( short progress )
    {
        fragment.handler.post(new ConnectDoneRunnable(this));
    }
}
