/*
 * Background poll started by notifySyncWaiter: checks the manager's state about once a second
 * until it reads STATE_DISCONNECTED or scanAborted is set elsewhere, then posts a scan start
 * through awaitSyncSignal. The scan start is posted in either case.
 */
package com.rallavio.penhub2.ui.penregister;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ManagerState;

class PendingScanRunnable implements Runnable
{

    private final PenRegisterFragment fragment;

    PendingScanRunnable( PenRegisterFragment fragment )
    {
        this.fragment = fragment;
    }

    
    @Override
    public void run()
    {
        AppLog.verbose(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN:X - penPendingScan() start!!!!");
        
        while( !fragment.scanAborted ) {
            AppLog.verbose(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN:X - penPendingScan() - check state: " + fragment.penManager.getPenState() );
            
            if( fragment.penManager.getPenState() == ManagerState.STATE_DISCONNECTED ) {
                // Setting the flag and continuing ends the loop without waiting another second.
                fragment.scanAborted = true;
                continue;
            }
            
            try {
                // An interrupt only cuts this sleep short; the loop then checks the flag again.
                Thread.sleep( 1000 );
            }
            catch ( InterruptedException e ) {
            }
        }
        
        AppLog.verbose(PenRegisterFragment.TAG, "PEN:CONNECT:SCAN:X - penPendingScan() end!!!!");
        fragment.awaitSyncSignal();
    }
}
