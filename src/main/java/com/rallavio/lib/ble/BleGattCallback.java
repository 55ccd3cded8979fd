/*
 * Turns Android GATT client callbacks into connection-state notifications and data hand-offs for
 * the owning BleInterface, which passes this callback to connectGatt. A successful connect starts
 * service discovery, and onServicesDiscovered then asks BleInterface to enable its notify and
 * write characteristics, reporting a refused connection if either is missing. Incoming
 * notifications and reads go to BleInterface.handleCharacteristic, and successful writes set its
 * writeDone flag, which its OTA sender polls. On disconnect or error the callback closes the gatt,
 * clears the shared writeCharacteristic field and reports the new state.
 */
package com.rallavio.lib.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.ConnectionCode;
import com.rallavio.lib.pen2.PenSettingMessage;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

class BleGattCallback extends BluetoothGattCallback {
    /**
     * Every method reads or writes package-visible fields of this object (gatt, device, context,
     * writeCharacteristic, writeDone), so both classes share that state.
     */
    final private BleInterface bleInterface;

    BleGattCallback(BleInterface bleInterface) {
        this.bleInterface = bleInterface;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only a connected state looks at status; the connecting, disconnected and other branches
        // ignore it apart from logging.
        if (newState == BluetoothProfile.STATE_CONNECTING) {
            AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - ===================================================");
            AppLog.info("PGBLEInterface", "PEN:CONNECT:GATTCB - STATE_CONNECTING");

            // Each notifyConnection call is wrapped so that an exception from the notification
            // path is logged and does not propagate out of the callback.
            try {
                bleInterface.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(bleInterface, ManagerState.STATE_CONNECTING, ConnectionReason.REASON_NONE));
            } catch (Exception e) {
                AppLog.info("PGBLEInterface", "NotifyConnection(GATT_ERROR) - exception : " + e.getMessage());
            }
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - ===================================================");
            AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - Connection State Changed to: " + bleInterface.stateName(newState) + " status: " + status);

            // This first switch only logs a name for status; 133, 129 and 0x8D are written as bare
            // numbers and logged under the names shown. The second switch below is the one that
            // acts.
            switch (status) {
                case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_READ_NOT_PERMITTED");
                    break;
                case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_WRITE_NOT_PERMITTED");
                    break;
                case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_INSUFFICIENT_AUTHENTICATION");
                    break;
                case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_REQUEST_NOT_SUPPORTED");
                    break;
                case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_INSUFFICIENT_ENCRYPTION");
                    break;
                case BluetoothGatt.GATT_INVALID_OFFSET:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_INVALID_OFFSET");
                    break;
                case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_INVALID_ATTRIBUTE_LENGTH");
                    break;
                case BluetoothGatt.GATT_SUCCESS:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_SUCCESS");
                    break;
                case BluetoothGatt.GATT_FAILURE:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_FAILURE");
                    break;
                case 133:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_ERROR");
                    break;
                case 129:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_INTERNAL_ERROR");
                    break;
                case 0x8D:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT_ENCRYPED_NO_MITM");
                    break;
                default:
                    AppLog.verbose("PGBLEInterface", "PEN:CONNECT:GATTCB - Unknown status");
                    break;
            }

            // Only GATT_SUCCESS, 133 and GATT_FAILURE change anything; every other status on a
            // connected state is logged and the link is left as it is.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    AppLog.debug("PGBLEInterface", "PEN:CONNECT:GATTCB - Connected to remote GATT Server ");
                    AppLog.debug("PGBLEInterface", "PEN:CONNECT:GATTCB - Next, try discovering services from remote device ");

                    // A true result only means discovery was started; its outcome arrives later in
                    // onServicesDiscovered.
                    if (gatt.discoverServices()) {
                        AppLog.debug("PGBLEInterface", "PEN:CONNECT:GATTCB - the remote service discovery has been started ");
                    }

                    break;

                case 133:
                    AppLog.debug("PGBLEInterface", "PEN:CONNECT:GATTCB - disconnect to GATT Server");

                    // Disconnect then close releases this client. Clearing writeCharacteristic
                    // makes BleInterface.writeFrame and sendOtaPacket return false until a later
                    // discovery sets it again.
                    gatt.disconnect();
                    gatt.close();
                    bleInterface.writeCharacteristic = null;

                    try {
                        // Status 133 is reported as a failed connection with REASON_POWER_OFF, not
                        // as a plain disconnect.
                        bleInterface.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(bleInterface, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_POWER_OFF));
                    } catch (Exception e) {
                        AppLog.info("PGBLEInterface", "NotifyConnection(GATT_ERROR) - exception : " + e.getMessage());
                    }
                    break;

                case BluetoothGatt.GATT_FAILURE:
                    try {
                        // Unlike the 133 branch, GATT_FAILURE reports a disconnect with
                        // REASON_UNKNOWN but leaves this gatt open and writeCharacteristic set.
                        bleInterface.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(bleInterface, ManagerState.STATE_DISCONNECTED, ConnectionReason.REASON_UNKNOWN));
                    } catch (Exception e) {
                        AppLog.info("PGBLEInterface", "NotifyConnection(GATT_FAILURE) - exception : " + e.getMessage());
                    }

                    break;

                default:
                    AppLog.info("PGBLEInterface", "PEN:CONNECT:GATTCB - unHandled status " + status);
                    break;
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:GATTCB - STATE_DISCONNECTED, state? " + status);

            // Any disconnect, whatever its status, closes the client and clears the write
            // characteristic before reporting STATE_DISCONNECTED with REASON_NONE.
            gatt.disconnect();
            gatt.close();
            bleInterface.writeCharacteristic = null;

            try {
                bleInterface.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(bleInterface, ManagerState.STATE_DISCONNECTED, ConnectionReason.REASON_NONE));
            } catch (Exception e) {
                AppLog.info("PGBLEInterface", "NotifyConnection(NS_DISCONNECT) - exception : " + e.getMessage());
            }
        } else {
            // Any other state, such as STATE_DISCONNECTING, closes the client and at once opens a
            // new one with autoConnect false. It reuses the same callback object and replaces
            // bleInterface.gatt with the new handle.
            AppLog.info("PGBLEInterface", "PEN:CONNECT:GATTCB - GATT Servier unknown state? " + newState);
            gatt.disconnect();
            gatt.close();
            bleInterface.writeCharacteristic = null;

            // reconnection...

            bleInterface.gatt = bleInterface.device.connectGatt(bleInterface.context, false, bleInterface.gattCallback);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        AppLog.debug("PGBLEInterface", "PEN:CONNECT:GATTCB - Services Discovered, State:  " + status);

        // Discovery status is only logged; success is judged by whether both characteristics were
        // found, and a miss is reported as a failed connection with REASON_REFUSED.
        if (!bleInterface.enablePgCharacteristics(gatt)) {
            try {
                bleInterface.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(bleInterface, ManagerState.STATE_CONNECT_FAILED, ConnectionReason.REASON_REFUSED));
            } catch (Exception e) {
                AppLog.info("PGBLEInterface", "PEN:CONNECT:GATTCB - NotifyConnection(NC_CONNECT_FAIL 1111) - exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic penCharacteristics) {
        // Notifications and reads share one path, so a packet is checked and routed the same way
        // however it arrived.
        bleInterface.handleCharacteristic(penCharacteristics);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic penCharacteristics, int status) {
        // writeDone is set only on GATT_SUCCESS. A failed write leaves it false, so
        // BleInterface.waitForWriteDone times out and sendOtaPacket returns false.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bleInterface.writeDone = true;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic penCharacteristics, int status) {
        bleInterface.handleCharacteristic(penCharacteristics);
    }

    /**
     * The result of the descriptor write that enableCharacteristic starts for notifications is not
     * checked here.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }
}
