/*
 * Receives manager state changes and turns each into the matching MSG_ID_EVENT_* message on the
 * fragment, so all screen updates happen in handleUiMessage instead of inside this callback. Seven
 * states are mapped; any other, such as STATE_DISCONNECTING or STATE_BLUETOOTH_OFF, falls through
 * every branch and is only logged.
 */
package com.rallavio.penhub2.ui.penregister;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class PenStateListener implements StateReasonListener
{
    private final PenRegisterFragment fragment;

    PenStateListener( PenRegisterFragment penRegisterFragment )
    {
        this.fragment = penRegisterFragment;
    }
    
    @Override
    public void onStateChanged( ManagerState newState, ConnectionReason reason )
    {
        AppLog.debug(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN - ======================================");
        AppLog.debug(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN - onConnectState() - new State -------> " + newState );
        AppLog.debug(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN - ======================================");

        // Enum values are compared by identity, so at most one branch matches and the order of the
        // chain gives no priority.
        if( newState == ManagerState.STATE_CONNECTING ) {
            // On Connecting..
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_CONNECTING );
        }
        else if( newState == ManagerState.STATE_CONNECTED ) {
            // On Connected..
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_CONNECTED );
        }
        else if( newState == ManagerState.STATE_CONNECT_FAILED ) {
            // when connection is failed.
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_CONNECT_FAILED );
        }
        else if( newState == ManagerState.STATE_NEW_SESSION ) {
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_NEW_SESSION );
        }
        else if( newState == ManagerState.STATE_DISCONNECTED ) {
            // when the connection is broken.
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_DISCONNECTED );
        }
        
        else if( newState == ManagerState.STATE_SCAN_DONE ) {
            // SCAN_DONE and SCANNING map to the scan finished and scan started events, which hide
            // or show the progress bar.
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_SCAN_FINISHED );
        }
        else if( newState == ManagerState.STATE_SCANNING ) {
            fragment.postEmptyMessage( PenRegisterFragment.MSG_ID_EVENT_SCAN_STARTED );
        }
    }

}
