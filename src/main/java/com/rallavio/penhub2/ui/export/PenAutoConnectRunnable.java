/*
 * Body of the pen auto-connect thread: while connectThreadIdle stays false it sends a battery
 * request through the fragment and then waits on connectLock. stopConnectThread sets the flag and
 * notifies the lock, so the loop ends without waiting out the timeout.
 */
package com.rallavio.penhub2.ui.export;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ErrorListener;

class PenAutoConnectRunnable implements Runnable {
	final PenFragment fragment;
	private final ErrorListener request;

	PenAutoConnectRunnable(PenFragment fragment, ErrorListener request) {
		this.fragment = fragment;
		this.request = request;
	}

	public void run() {
		AppLog.info("PGPenFragment", "PEN:CONNECT - CONNECTED THREAD >>>>>>>>>>>> start auto connected thead ");
		while (!((PenFragment) this.fragment).connectThreadIdle) {
			AppLog.verbose("PGPenFragment", "PEN:CONNECT - CONNECTED THREAD - start auto connected - send battery info req");
			this.fragment.sendBatteryRequest(this.request);

			// wait connecting
			synchronized (this.fragment.connectLock) {
				try {
					// The 10000 ms timeout repeats the battery request every 10 seconds while no
					// notify arrives.
					this.fragment.connectLock.wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		AppLog.info("PGPenFragment", "PEN:CONNECT - CONNECTED THREAD <<<<<<<<<<< exit auto connected thead ");
	}
}
