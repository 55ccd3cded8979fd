/*
 * Runs a GATT client link to a pen and frames commands and firmware data for it. connect2 either
 * starts bonding or calls connectGatt with a BleGattCallback; that callback drives service
 * discovery and calls back into enablePgCharacteristics and handleCharacteristic, and it writes
 * the package-visible gatt and writeCharacteristic fields. Outgoing bytes go through writeFrame,
 * or sendOtaPacket for firmware data, which wrap them in a 0xEF header, a length byte and an
 * additive checksum. Both need writeCharacteristic, which a completed discovery sets. Incoming
 * packets are routed by flag bits to the OTA listener or to the protocol dispatcher, and
 * onDisconnected2 tears the link down and resets the session flags that connect2 also clears.
 */
package com.rallavio.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ota.firmware.OtaPacketListener;
import com.rallavio.lib.pen2.ConnectionCode;
import com.rallavio.lib.pen2.HostParamId;
import com.rallavio.lib.pen2.PenProtocol;
import com.rallavio.lib.pen2.PenProtocolHandler;
import com.rallavio.lib.pen2.PenSettingMessage;
import com.rallavio.lib.util.PGUtils;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

import java.lang.reflect.Method;
import java.util.UUID;

public class BleInterface extends PenProtocolHandler {
    BluetoothGatt gatt = null;
    BluetoothDevice device = null;
    Context context = null;
    private String deviceAddress;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * This is the standard Bluetooth client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the pen to send notifications.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These are the flag bits tested against data[1] in handleCharacteristic. 0x30 is 0x10 and
     * 0x20 together, which is why it must be tested first.
     */
    final int maskFlag10 = 0x10;
    final int maskFlag20 = 0x20;
    final int maskFlag30 = 0x30;

    private OtaPacketListener eventListener = null;

    /**
     * BleGattCallback.onCharacteristicWrite sets this on success and waitForWriteDone polls it, so
     * it is volatile to let the polling loop see an update made from another thread.
     */
    volatile boolean writeDone = false;

    private static BleInterface instance = null;

    private BluetoothGattCharacteristic notifyCharacteristic = null;
    BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * The instance is created lazily. Only the Context from the first call is kept, and later
     * calls ignore their argument.
     */
    public static BleInterface getInstance(Context context) {
        if (instance == null) {
            instance = new BleInterface(context);
        }

        return instance;
    }

    /**
     * A single callback instance serves every connectGatt call on this object, including the
     * reconnect in BleGattCallback.
     */
    BluetoothGattCallback gattCallback = new BleGattCallback(this);

    public BleInterface(Context context) {
        this.context = context;
        this.utils = new PGUtils();
    }

    /**
     * Gives log text for a connection state. An unlisted value such as 9 comes back as its digits,
     * "9".
     */
    String stateName(int state) {
        String stateName;

        switch (state) {
            case BluetoothGatt.STATE_DISCONNECTED:
                stateName = "Disconnected";
                break;
            case BluetoothGatt.STATE_CONNECTING:
                stateName = "Connecting";
                break;
            case BluetoothGatt.STATE_CONNECTED:
                stateName = "Connected";
                break;
            case BluetoothGatt.STATE_DISCONNECTING:
                stateName = "Disconnecting";
                break;
            default:
                stateName = String.valueOf(state);
                break;
        }

        return stateName;
    }

    /**
     * Only packets that pass the checksum and start with -2 (0xFE as a signed byte) are routed, by
     * the flag bits in data[1]. Anything else is dropped. A null characteristic is ignored, and
     * so is a 0x30 packet while no listener is set.
     */
    void handleCharacteristic(BluetoothGattCharacteristic penCharacteristics) {
        byte[] data;

        if (penCharacteristics != null) {
            data = penCharacteristics.getValue();

            if (verifyPacketChecksum(data)) {
                // The flag tests below must keep this order. For example, data[1] = 0x31 goes to
                // the OTA listener, 0x21 is only logged as a command, 0x11 goes to dispatchPacket,
                // and 0x01 is logged as unsupported.
                if (data[0] == -2) {
                    if ((data[1] & maskFlag30) == maskFlag30) {
                        if (eventListener != null) {
                            eventListener.onPacket(data);
                        }
                    } else if ((data[1] & maskFlag20) == maskFlag20) {
                        AppLog.debug("PGBLEInterface", "BLE:EVENT - BT Command Mask] Enter");
                    } else if ((data[1] & maskFlag10) == maskFlag10) {
                        dispatchPacket(data);
                    } else {
                        AppLog.debug("PGBLEInterface", "data[0]:" + data[0] + ",data[1]:" + data[1] + ",data[2]:" + data[2]);
                        AppLog.debug("PGBLEInterface", "BLE:EVENT - Not support command");
                    }
                }
            } else {
                AppLog.info("PGBLEInterface", "BLE:EVENT - CRC Chehck ERROR");
                // CRC check error
            }
        }
    }

    /**
     * Only BOND_BONDED counts; a device still in BOND_BONDING returns false, so connect2 would
     * start pairing again.
     */
    boolean isBonded(BluetoothDevice device) {
        {
            boolean ret = false;

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                ret = true;
            }

            return ret;
        }
    }

    // For OTA
    private boolean waitForWriteDone() {
        // Polls every 2 ms. The counter is tested before each sleep, so the 101st test returns
        // false after 100 sleeps, roughly 200 ms. An interrupt is only printed and the loop keeps
        // waiting.
        int numTry = 0;
        boolean ret = false;

        while (writeDone != true) {
            if (numTry++ == 100) return ret;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        ret = true;

        return ret;
    }

    /**
     * Returns the characteristic whether or not enable is set. It returns null when the service or
     * the characteristic is missing, or when any exception is thrown, such as from a missing
     * descriptor.
     */
    BluetoothGattCharacteristic enableCharacteristic(BluetoothGatt gatt, UUID uuid, boolean enable) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            AppLog.debug("PGBLEInterface", "enableGetCharateristics]Enter");

            BluetoothGattService service = gatt.getService(UUID.fromString(GattUuids.SERVICE_UUID));

            if (service != null) {
                characteristic = service.getCharacteristic(uuid);

                if (characteristic != null) {
                    if (enable) {
                        // Android needs both the local notification flag and the descriptor write
                        // before the pen's notifications reach onCharacteristicChanged.
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                }
            }
        } catch (Exception e) {
            characteristic = null;
            AppLog.debug("PGBLEInterface", "[BLE] enableCharateristics]E] " + e.toString());
        }

        return characteristic;
    }

    @Override
    public synchronized void onReset() {
        AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC:BLE - penDisconnectReq");

        if (gatt != null) {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC:BLE    | DiscReq  -------->|                   |  ");
            gatt.disconnect();
        } else {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC:BLE - penDisconnectReq. mConnectedGatt is null");
        }
    }

    //-- command to the pen through client ------------------------------------------
    public void sendCommand(byte cmdId, byte p1, byte p2) {
        // Frame layout is command id, a zero length byte, then two parameters. writeFrame then
        // wraps these 4 bytes.
        byte[] buffer = new byte[4];
        buffer[0] = cmdId; // cmd
        buffer[1] = 0; // length of the data
        buffer[2] = p1;
        buffer[3] = p2;

        // Example: sendCommand(0x20, 1, 3) sends EF 01 04 20 00 01 03 29. The checksum is 0x01 +
        // 0x04 + 0x20 + 0x00 + 0x01 + 0x03 = 0x29.
        writeFrame(buffer, 4, 0);
    }

    public void pairDevice(BluetoothDevice device) {
        // Any existing bond is dropped first and then recreated after a 100 ms pause. A
        // SecurityException from setPairingConfirmation is only logged, so bonding still goes on.
        removeBond(device);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        device.createBond();
        try {
            device.setPairingConfirmation(true);
        } catch (SecurityException e) {
            AppLog.info("PGBLEInterface", e.toString());
        }
    }

    @Override
    public synchronized void onDisconnected2(ConnectionReason reason) {
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PROTOCOL:    | <----------onDisc |                   |  ");

        if (gatt != null) {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC - Close ConnectedGatt");
            gatt.disconnect();
            gatt.close();
            gatt = null;
        } else {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC - ConnectedGatt is null");
        }

        if (device != null) {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:DISC - SET mConnectDev to null");
            device = null;
        }

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }

        this.listener = null;

        penInfoReceived = false;
        sessionStarted = false;
        rtsReceived = false;
    }

    public void setListener(OtaPacketListener listener) {
        this.eventListener = listener;
    }

    /**
     * Session flags are reset before the link is started. A bonded device is connected directly
     * with autoConnect off. Otherwise bonding is started and BondRetryTask runs on its own
     * thread.
     */
    @Override
    public void connect2(String address, PenProtocol listener, boolean hostLowLatency, int initialDelay) {
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT: ");
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:   -------------------------------------------");
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:   Host                BLE                 Pen   ");
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:   -------------------------------------------");
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:    | ConReq  ---------->|                  |  ");

        // The adapter and remote device are looked up fresh on every connect, because
        // onDisconnected2 sets both to null.
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = mBluetoothManager.getAdapter();

        deviceAddress = address;

        this.listener = listener;
        this.hostLowLatency = hostLowLatency;
        this.ready = false;

        // The session flags are cleared before any connection work starts, so nothing from a
        // previous session carries over.
        sessionStarted = false;
        penInfoReceived = false;
        rtsReceived = false;

        device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - check for pairing state : " + deviceAddress);

        // Bonding and connecting are separate paths. BondRetryTask runs on its own thread, and
        // this call returns without waiting for it.
        if (!isBonded(device)) {
            AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - target device is not paired. try to pair");

            notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(BleInterface.this, ManagerState.STATE_BONDING, ConnectionReason.REASON_NONE));

            pairDevice(device);

            new Thread(new BondRetryTask(this)).start();
        } else {
            AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - target device is paired. try to connect");

            notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(BleInterface.this, ManagerState.STATE_CONNECTING, ConnectionReason.REASON_NONE));

            // autoConnect is false, so this is a direct connection attempt. From here on
            // BleGattCallback drives discovery and the state notifications.
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    @Override
    public void sendPacket(byte[] data, byte length) {
        // The frame is a 0x10 marker, the length and the payload, and writeFrame adds its own
        // header around it. Because length is a signed byte, a payload holds at most 127 bytes.
        byte[] packet = new byte[length + 2];

        packet[0] = 0x10;
        packet[1] = length;

        for (int i = 0; i < length; i++) {
            packet[i + 2] = data[i];
        }

        writeFrame(packet, length + 2, 0);
    }

    @Override
    public boolean setOpMode(byte validate) {
        // Mode 0 sends raw command 0x20 with parameters 1 and 3. Modes 1 and 7 send
        // HOST_PARAMID_OP_MODE_REQ with the mode as the first parameter, and only mode 7 records
        // operationMode. Any other value returns false without sending anything.
        boolean ret = false;

        if (validate == 0) {
            AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:    |                   | SET_RL_MODE --------->|  ");
            sendCommand((byte) 0x20, (byte) 0x01, (byte) 0x03);
        } else if (validate == 1) { // low latency
            AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:    |                   | SET_LL_MODE --------->|  ");
            sendCommand(HostParamId.HOST_PARAMID_OP_MODE_REQ, validate, (byte) 0);
        } else if (validate == 7) { // download mode
            AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:    |                   | SET_DL_MODE --------->|  ");
            sendCommand(HostParamId.HOST_PARAMID_OP_MODE_REQ, validate, (byte) 0);
            operationMode = 7;
        }
        else {
            AppLog.info("PGBLEInterface", "SDK - penSetOpMode() - invalid operation mode : " + validate);

            return ret;
        }

        try {
            // The calling thread is blocked for 300 ms after any accepted mode. The true that
            // follows does not reflect whether the write succeeded.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ret = true;

        return ret;
    }

    @Override
    public boolean updateSeq(byte index, boolean value) {
        return sendCommand(HostParamId.HOST_PARAMID_SOUND_CONTROL_REQ, index, (byte) (value ? 1 : 0));
    }

    boolean enablePgCharacteristics(BluetoothGatt gatt) {
        AppLog.debug("PGBLEInterface", "enablePGCharateristics] Enable Characteristic");

        // Only the notify characteristic gets notifications enabled. The write characteristic is
        // only looked up and stored for writeFrame and sendOtaPacket.
        notifyCharacteristic = enableCharacteristic(gatt, UUID.fromString(GattUuids.NOTIFY_CHAR_UUID), true);
        writeCharacteristic = enableCharacteristic(gatt, UUID.fromString(GattUuids.WRITE_CHAR_UUID), false);

        return notifyCharacteristic != null && writeCharacteristic != null;
    }

    public boolean writeFrame(byte[] data, int length, int dataOffset) {
        int i = 0;
        byte checkSum = 0;
        // The packet is 0xEF, 0x01, the length, the data and then a checksum, so it is 4 bytes
        // longer than the data. Only the first length bytes of data are copied, and dataOffset is
        // not used.
        byte[] packet = new byte[length + 4];

        packet[0] = (byte) 0xef;
        packet[1] = 0x1;
        packet[2] = (byte) length;
        System.arraycopy(data, 0, packet, 3, length);

        // The checksum adds every byte after 0xEF up to the checksum slot, wrapping within a
        // signed byte, so 0x01 and the length byte are included.
        for (i = 1; i < packet.length - 1; i++) {
            checkSum += packet[i];
        }

        packet[packet.length - 1] = checkSum;

        if (writeCharacteristic != null) {
            try {
                writeCharacteristic.setValue(packet);
                // The result only says whether Android accepted the write request. Completion
                // arrives later in BleGattCallback.onCharacteristicWrite.
                return gatt.writeCharacteristic(writeCharacteristic);
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void removeBond(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection on the device object. Any failure, including a
            // missing method, is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            AppLog.info("PGBLEInterface", e.getMessage());
        }
    }

    @Override
    public void onConnectFailed2(ConnectionReason reason) {
        AppLog.info("PGBLEInterface", "PEN:CONNECT:PT:    | <-onConnectFailed |                   |  ");

        penInfoReceived = false;
        sessionStarted = false;
        rtsReceived = false;
    }

    @Override
    public boolean isReady() {
        boolean ret = false;

        ret = sendCommand(HostParamId.HOST_PARAMID_BAT_INFO_REQ, (byte) 0, (byte) 0);

        return ret;
    }

    /**
     * Uses the same framing as writeFrame but waits for each write to complete, so firmware
     * packets are sent one at a time. It returns false when there is no write characteristic or
     * the wait times out.
     */
    public boolean sendOtaPacket(byte[] data, int length) {
        boolean ret = true;

        int i;
        byte checkSum = 0;
        byte[] packet = new byte[length + 4];

        packet[0] = (byte) 0xef;
        packet[1] = 0x1;
        packet[2] = (byte) length;
        System.arraycopy(data, 0, packet, 3, length);

        for (i = 1; i < packet.length - 1; i++) {
            checkSum += packet[i];
        }

        packet[packet.length - 1] = checkSum;

        if (writeCharacteristic != null) {
            // writeDone is cleared before the write so that a true left by an earlier write cannot
            // satisfy this wait.
            writeDone = false;

            try {
                writeCharacteristic.setValue(packet);
                gatt.writeCharacteristic(writeCharacteristic);
            } catch (Exception e) {
                AppLog.debug("PGBLEInterface", e.toString());
            }

            // After a confirmed write there is a further 3 ms pause before the next packet can be
            // sent. An exception from the write is only logged, and the wait then decides the
            // result.
            if (waitForWriteDone()) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.info("PGBLEInterface", "OTA:RSP --------------- Sendign OTA Packet Error Transfer");

                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean isActive() {
        // Sends a pen-info request to the pen rather than reading any local state.
        return sendCommand(HostParamId.HOST_PARAMID_PEN_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public void stopSession() {
        // stop session
        sendCommand((byte) 0x22, (byte) 0, (byte) 0);
    }

    @Override
    public boolean isConnecting() {
        // Sends a memory-info request to the pen rather than reading any local state.
        return sendCommand(HostParamId.HOST_PARAMID_MEM_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public boolean isSessionOpen() {
        // Sends HOST_PARAMID_SOUND_CONTROL_REQ with both parameters zero, the same command
        // updateSeq uses.
        return sendCommand(HostParamId.HOST_PARAMID_SOUND_CONTROL_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public void resetSession() {
    }

}
