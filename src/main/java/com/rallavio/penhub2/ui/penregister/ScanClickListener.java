/*
 * Tap handler for the scan image; each tap posts a scan start through the fragment's
 * awaitSyncSignal.
 */
package com.rallavio.penhub2.ui.penregister;

import android.view.View;
import android.view.View.OnClickListener;

class ScanClickListener implements OnClickListener
{
    
    private final PenRegisterFragment fragment;


    ScanClickListener( PenRegisterFragment fragment )
    {
        this.fragment = fragment;
    }

    
    @Override
    public void onClick( View v )
    {
        fragment.awaitSyncSignal();
    }
}
