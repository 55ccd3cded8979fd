/*
 * Starts bonding with manager.targetDevice, then polls its bond state once a second and turns the
 * outcome into STATE_BONDED or STATE_BOND_FAILED through postStateUpdate. It shares targetDevice,
 * classicScanRunning and PenManager.instance with other code, and the last two can end the wait
 * early.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothDevice;

import com.rallavio.lib.log.AppLog;

//Bonds with the target device and reports the result as a state update
class BondingTask implements Runnable
{
	PenManager manager;
	BondingTask(PenManager penManager)
	{
		manager=penManager;
	}
public void run() 
{
	int retryCount = 20;
	AppLog.debug("PenManager", "PEN:CONNECT:BOND:THREAD >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	AppLog.debug("PenManager", "PEN:CONNECT:BOND:THREAD > doBonding to " + manager.targetDevice.getAddress() + " Name : " + manager.targetDevice.getName());
	// Swaps in the adapter's device object for the same address, so bonding and every bond-state
	// read below use it.
	manager.targetDevice = manager. bluetoothAdapter.getRemoteDevice(manager.targetDevice.getAddress());
	manager.startBonding(manager.targetDevice);
	// Cleared after startBonding; if other code sets it back to true, polling stops at the next
	// check.
	manager. classicScanRunning = false;
	do
	{
		if (manager.targetDevice.getBondState() == BluetoothDevice.BOND_BONDED) 
		{
			AppLog.debug("PenManager", "PEN:CONNECT:BOND:THREAD > bonding succeeded" + manager.targetDevice.getAddress());
			break;
		}
		else
		{
			AppLog.debug("PenManager", "PEN:CONNECT:BOND:THREAD > bonding failed for " + manager.targetDevice.getAddress());
			
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}while ((--retryCount > 0) && (PenManager.instance != null) && (manager.classicScanRunning==false));
	// Read again after the loop, so a bond completing during the last sleep or after an early stop
	// still counts as success.
	if (manager.targetDevice.getBondState() == BluetoothDevice.BOND_BONDED) 
	{
	
		
		AppLog.info("PenManager", "PEN:CONNECT:BOND:THREAD > bonding succeeded");
		manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_BONDED, null);	
	}
	else
	{
		AppLog.info("PenManager", "PEN:CONNECT:BOND:THREAD > bonding failed lastly");
		manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_BOND_FAILED, null);
	}
}

}
