/*
 * Handles broadcasts carrying a Bluetooth bond state: it reads the state and the device from the
 * intent extras and writes the state to the debug log, leaving the manager it holds untouched.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.AppLog;

	class  BondStateReceiver extends BroadcastReceiver
	{
		PenManager manager;
		BondStateReceiver(PenManager penManager)
		{
			manager=penManager;
		}
		
		public void onReceive(Context context, Intent intent) 
		{
			// BOND_NONE is used when the extra is absent.
			int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
	        BluetoothDevice bluetoothDevice = ((BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
	        AppLog.debug("PenManager", "PEN:CONNECT:BOND:BR - BLUETOOTH_BONDING_STATE Receiver: Bond state ---> " + bondState);
	       
		}
	};
