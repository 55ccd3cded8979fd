/*
 * Connects the SppConnection to its stored address on a worker thread and reports each stage
 * through notifyConnection as NC_CONNECT_STATE messages. Each attempt, up to connectRetries, gets
 * the remote device, cancels discovery and requires a bond on the first attempt, creates an RFCOMM
 * socket for the SPP UUID and blocks in connect, pausing one second after a failed connect. The
 * volatile spp.cancelled flag, set by abortConnect, is checked between these steps to stop early.
 * A connected socket is handed to openStreams and then startReadThread; otherwise a final failure
 * message carries the last reason recorded.
 */
package com.rallavio.lib.transport.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.ConnectionCode;
import com.rallavio.lib.pen2.PenSettingMessage;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

import java.io.IOException;

class SppConnectTask implements Runnable {

    final SppConnection spp;

    SppConnectTask(SppConnection spp) {
        this.spp = spp;
    }

    @Override
    public void run() {

        BluetoothSocket tempSocket = null;
        // Reason sent if no attempt connects; a connect error overwrites it only when its message
        // matches one of the keywords below, so the last matched reason wins.
        ConnectionReason reason = ConnectionReason.REASON_SOCKET_ERROR;

        AppLog.d("ConnectingThread", "SPP:CONNECT - ++++++++++++++++++++++++++++++++++++++++++");
        AppLog.d("ConnectingThread", "SPP:CONNECT - Enter connecting thread");
        AppLog.d("ConnectingThread", "SPP:CONNECT - ++++++++++++++++++++++++++++++++++++++++++");


        // Rejects a missing adapter or the all-zero address that onDisconnected2 leaves behind,
        // before any connecting state is sent.
        if (spp.adapter == null || spp.address.equals("00:00:00:00:00:00")) {

            AppLog.e("ConnectingThread", "SPP:CONNECT - Connect abort due to Bluetooth is nor ready or invalid bt address");
            spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_INVALID_ADDRESS));
            return;
        }


        if ((spp.adapter != null) && (spp.address != null)) {

            spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECTING, ConnectionReason.REASON_SOCKET_OPENING));

            final int nLoop = spp.connectRetries;
            // Cleared here as well as in connect2, so only a cancel arriving while this run is
            // underway stops it.
            spp.cancelled = false;

            for (int i = 0; i < nLoop; i++) {

                if (spp.cancelled) {
                    break;
                }

                AppLog.e("ConnectingThread", "SPP:CONNECT - ----------------------------------");
                AppLog.e("ConnectingThread", "SPP:CONNECT - Try to connect ----------> (" + (i + 1) + "/" + spp.connectRetries + ")");
                AppLog.e("ConnectingThread", "SPP:CONNECT - ----------------------------------");

                // Reattempt to get the Bluetooth Adapter if the connection has failed previously
                if (i > 0) {
                    // From the second attempt on the adapter is fetched again, so an adapter
                    // cleared by onDisconnected2 between attempts is restored before
                    // getRemoteDevice uses it.
                    AppLog.d("ConnectingThread", "SPP:CONNECT - get BluetoothAdapter againg");
                    spp.adapter = BluetoothAdapter.getDefaultAdapter();
                }

                spp.remoteDevice = spp.adapter.getRemoteDevice(spp.address);
                AppLog.d("ConnectingThread", "SPP:CONNECT - Get remote device address: " + spp.remoteDevice.getAddress());

                if (spp.cancelled) {
                    reason = ConnectionReason.REASON_CANCELLED;
                    break;
                }

                AppLog.d("ConnectingThread", "SPP:CONNECT - ----------------------------------");
                AppLog.d("ConnectingThread", "SPP:CONNECT - Check Bonding status");

                // Check for bonded state on first iteration, return if device is not bonded
                if (i == 0) {

                    // An ongoing discovery scan slows RFCOMM connections, so it is cancelled; this
                    // and the bond check run only on the first attempt.
                    if (spp.adapter.isDiscovering()) {
                        AppLog.d("ConnectingThread", "SPP:CONNECT - Cancel discovery..");
                        spp.adapter.cancelDiscovery();
                    }

                    // An unbonded device ends the task at once with REASON_DEVICE_IS_NOT_PAIRED,
                    // without retrying.
                    if (spp.remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        AppLog.e("ConnectingThread", "SPP:CONNECT -    device is not paired: return!!!");
                        spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_DEVICE_IS_NOT_PAIRED));
                        return;
                    }
                }

                // Unlike the other cancel checks this one also sends STATE_DISCONNECTING; the
                // failure notice after the loop still follows, with whatever reason was last set.
                if (spp.cancelled) {
                    spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_DISCONNECTING, ConnectionReason.REASON_CANCELLED));
                    break;
                }

                AppLog.d("ConnectingThread", "SPP:CONNECT - ----------------------------------");
                AppLog.d("ConnectingThread", "SPP:CONNECT - Create RFComm socket");

                try {
                    // API 17 and later use the secure (authenticated, encrypted) socket; older
                    // versions use the insecure variant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        AppLog.d("ConnectingThread", "SPP:CONNECT -    Create RFComm socket(Secure)" + " for " + spp.remoteDevice.getName());
                        tempSocket = spp.remoteDevice.createRfcommSocketToServiceRecord(SppConnection.SPP_UUID);
                    } else {
                        AppLog.i("ConnectingThread", "SPP:CONNECT -    Create RFComm socket(InSecure)" + " for " + spp.remoteDevice.getName());
                        tempSocket = spp.remoteDevice.createInsecureRfcommSocketToServiceRecord(SppConnection.SPP_UUID);
                    }

                    AppLog.d("ConnectingThread", "SPP:CONNECT -    RFComme socket for [" + spp.remoteDevice.getName() + "] is created");
                } catch (IOException e) {
                    AppLog.d("ConnectingThread", "SPP:CONNECT -    Failed to create RFcomm socket," + " Error of " + e.getMessage());
                    spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_REFUSED));
                    e.printStackTrace();
                    // A creation failure reports REASON_REFUSED right away and moves to the next
                    // attempt without the one-second pause, leaving spp.socket as it was.
                    continue;
                }

                if (spp.cancelled) {
                    reason = ConnectionReason.REASON_CANCELLED;
                    break;
                }

                AppLog.d("ConnectingThread", "SPP:CONNECT - ----------------------------------");
                AppLog.d("ConnectingThread", "SPP:CONNECT - Connect to RFComm socket");

                // Published before the blocking connect so abortConnect can close this socket from
                // another thread, which makes connect fail and lets the loop end.
                spp.socket = tempSocket;

                try {
                    tempSocket.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(tempSocket);

                    AppLog.e("ConnectingThread", "SPP:CONNECT -    +++++++++++++++++++++++++++");
                    AppLog.e("ConnectingThread", "SPP:CONNECT -    Socket connect error: " + e.getMessage());
                    AppLog.e("ConnectingThread", "SPP:CONNECT -    +++++++++++++++++++++++++++");

                    // Keyword checks run in order, so a message holding both timeout and refused
                    // yields REASON_TIMEOUT; a message with none leaves the previous reason in
                    // place.
                    if (e.getMessage().contains("timeout"))
                        reason = ConnectionReason.REASON_TIMEOUT;
                    else if(e.getMessage().contains("refused"))
                        reason = ConnectionReason.REASON_REFUSED;
                    else if(e.getMessage().contains("discovery"))
                        reason = ConnectionReason.REASON_SERVICE_DISCOVERY_FAILED;

                }

                // Break out of reconnect loop if we've connected successfully
                if (spp.socket != null && spp.socket.isConnected())
                    break;

                // Reached only after a connect that did not succeed; waits one second before the
                // next try, also after the last one.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A socket that exists but never connected ends the task with the last recorded reason,
        // skipping the stream setup below.
        if (spp.socket != null && spp.socket.isConnected() == false) {
            spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, reason));
            return;
        }

        AppLog.d("ConnectingThread", "SPP:CONNECT - ----------------------------------");
        AppLog.d("ConnectingThread", "SPP:CONNECT - Open RFComm socket Stream");

        // A null socket reaches the else branch, for example when every socket creation failed or
        // abortConnect cleared the field.
        if (spp.socket != null && spp.socket.isConnected() == true) {

            AppLog.d("ConnectingThread", "SPP:CONNECT -    Succeed to open RFComm Socket stream");

            // Open in/out put streams
            if (spp.openStreams(spp.socket)) {
                // Start Read Thread
                spp.startReadThread();
            } else {
                // Stream setup failure closes the connected socket and reports REASON_SOCKET_ERROR
                // without starting a read thread.
                closeQuietly(spp.socket);
                spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_SOCKET_ERROR));
            }

        } else {
            spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_CONNECT_FAILED, reason));
        }

        AppLog.d("ConnectingThread", "SPP:CONNECT - Exited connecting thread");
        AppLog.d("ConnectingThread", "SPP:CONNECT - ++++++++++++++++++++++++++++++++++++++++++");
    }

    /**
     * Closes a socket while only logging a close error; a null socket is ignored.
     */
    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
