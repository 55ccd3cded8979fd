/*
 * Opens the HID Bluetooth link on its own thread by calling HidBluetoothManager.setupConnection2
 * at most twice, stopping early on a true result or when the manager's cancelled flag is set.
 * Success is then judged by both manager streams being set, which marks the manager connected and
 * calls onConnected2; otherwise one failure is reported unless one was already sent.
 */
package com.rallavio.lib.hid.bluetooth;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;

import java.util.Hashtable;

class HidConnectTask implements Runnable {

    final HidBluetoothManager hid;

    HidConnectTask(HidBluetoothManager hid) {
        this.hid = hid;
    }

    @Override
    public void run() {
        // With two tries nLoop is 2 for the first, 1 for the second, then the pre-decrement to 0
        // ends the loop; setting nLoop to 0 on success makes the decrement reach -1 and stop at
        // once.
        final int loopMax = 2;
        int nLoop = loopMax;
        boolean failureReported = false;

        do {

            AppLog.i("PGHidManager", "HID:CONNECT ..... ReqBTConnect() start. retry count ----> " + nLoop);

            try {
                if (hid.setupConnection2()) {
                    nLoop = 0;
                }
            } catch (Exception e) {
                AppLog.e("PGHidManager", "HID:CONNECT ..... ..... Exception@setupConnection. Code : " + e.getMessage());

                try {
                    if (hid.interruptSocket != null) {
                        AppLog.e("PGHidManager", "HID:CONNECT ..... ..... socket close()");
                        hid.interruptSocket.close();
                        hid.interruptSocket = null;
                    }
                } catch (Exception e1) {
                }

                // Only an exception on the last try is reported, as REASON_UNKNOWN;
                // failureReported keeps the end of run from reporting a second failure.
                if (nLoop == 1) {
                    AppLog.e("PGHidManager", "HID:CONNECT ..... ..... throw exception...");
                    hid.onConnectFailed2(ConnectionReason.REASON_UNKNOWN);
                    failureReported = true;

                    try {
                        throw e;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } while (--nLoop > 0 && !hid.cancelled);

        if (hid.inputStream != null && hid.outputStream != null) {
            hid.inputBuffers = new Hashtable<>();
            AppLog.i("PGHidManager", "[SDK_601]ReqBTConnect] stop");
            hid.connected = true;
        } else
            hid.connected = false;

        if (hid.connected == true) {
            hid.onConnected2();
        } else if (!failureReported) {
            hid.onConnectFailed2(ConnectionReason.REASON_SOCKET_ERROR);
        }
    }
}
