/*
 * Device callback passed to penScan2; each reported device is handed to the fragment's
 * sendDeviceFound so the list is updated in handleUiMessage.
 */
package com.rallavio.penhub2.ui.penregister;

import android.bluetooth.BluetoothDevice;

import com.rallavio.pen.DeviceListener;

class ScanDeviceListener implements DeviceListener
{
    private final PenRegisterFragment fragment;

    ScanDeviceListener( PenRegisterFragment fragment )
    {
        this.fragment = fragment;
    }

    
    @Override
    public void onDevice( BluetoothDevice device )
    {
        fragment.sendDeviceFound( device );
    }

}
