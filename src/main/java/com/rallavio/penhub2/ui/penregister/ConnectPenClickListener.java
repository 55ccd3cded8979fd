/*
 * Click handler for the registered pen's name and serial views: rebuilds selectedPen from
 * buildRegisteredPenInfo, replacing any pen picked from the list, then requests a connection to
 * it.
 */
package com.rallavio.penhub2.ui.penregister;

import android.view.View;
import android.view.View.OnClickListener;

class ConnectPenClickListener implements OnClickListener
{
    private final PenRegisterFragment fragment;

    ConnectPenClickListener( PenRegisterFragment fragment )
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick( View v )
    {
        fragment.selectedPen = fragment.buildRegisteredPenInfo();
        fragment.requestConnect( fragment.selectedPen );
    }
}
