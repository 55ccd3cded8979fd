package com.rallavio.pen;

//Posts a scan stop action with the scan done state
class ScanStopTask implements Runnable
{
	PenManager manager;
	ScanStopTask(PenManager penManager)
	{
		manager=penManager;
	}
	public void run()
	{
		// Holds only the manager, so one instance can be run again for each stop.
		manager.postStateUpdate(PenAction.SCAN_STOP, ManagerState.STATE_SCAN_DONE, null);
	}
}
