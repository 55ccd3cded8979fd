/*
 * Bluetooth SPP (RFCOMM) transport for the pen protocol: connect2 stores the target and starts
 * SppConnectTask on a new thread, which opens the socket, then calls openStreams and
 * startReadThread so SppReadThread feeds received bytes to onDataReceived. onDataReceived
 * reassembles frames starting with 0xFE in a static 1024-byte buffer shared by every instance and
 * routes them by type bits to the packet handler or dispatchPacket. sendPacket and writeFrame wrap
 * outgoing bytes in a 0xEF header and an additive checksum. abortConnect, onDisconnected2 and
 * onConnectFailed2 reset the cancelled flag, references and session flags that the tasks read.
 */
package com.rallavio.lib.transport.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.DevParamId;
import com.rallavio.lib.pen2.HostParamId;
import com.rallavio.lib.pen2.PenProtocol;
import com.rallavio.lib.pen2.PenProtocolHandler;
import com.rallavio.lib.ota.firmware.OtaPacketListener;
import com.rallavio.lib.util.PGUtils;
import com.rallavio.pen.ConnectionReason;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class SppConnection extends PenProtocolHandler {

    /**
     * The standard Serial Port Profile service UUID, used by SppConnectTask when creating the
     * RFCOMM socket.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static SppConnection instance = null;

    BluetoothDevice remoteDevice = null;

    BluetoothAdapter adapter;

    BluetoothSocket socket = null;
    InputStream inputStream = null;

    private OutputStream outputStream = null;
    private byte lineEnd = '\r';
    String address = "00:00:00:00:00:00";
    Context context = null;


    /**
     * Packet type flags.
     */

    final int typeResponse = 0x10;
    final int typeEvent = 0x20;
    final int typeCommand = 0x30;

    /**
     * Receive buffer, its fill level and the count of calls that left data unconsumed; all three
     * are static, so every SppConnection instance shares them.
     */
    private static byte[] buffer = new byte[1024];
    private static int bufferLength = 0;
    private static int stallCount = 0;

    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private OtaPacketListener packetHandler = null;

    /**
     * Creates one instance on the first call and returns it afterwards; context arguments of later
     * calls are ignored.
     */
    public static SppConnection getInstance(Context context) {
        if (instance == null) {
            instance = new SppConnection(context);
        }

        return instance;
    }

    public SppConnection(Context context) {

        this.context = context;

        utils = new PGUtils();

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Frames are 0xFE, type, payload length, payload and a checksum byte; each complete one
     * passing verifyChecksum is copied out, routed, and removed. Bytes before a frame start are
     * kept, so leftovers build up until a frame arrives or the stall limit drops them.
     */
    final void onDataReceived(byte[] data, int length) {

        if (data == null || length <= 0) {
            return;
        }
        // Clamps to the array sizes, so one call never copies more than 1024 bytes; any excess in
        // a larger chunk is lost.
        length = Math.min(length, Math.min(data.length, buffer.length));

        // Drop the buffered data if the incoming data does not fit
        if (length > buffer.length - bufferLength) {
            // Example: with 1000 bytes buffered, a 100-byte chunk exceeds the 24 free bytes, so
            // the old bytes are discarded and the chunk lands at index 0.
            stallCount = 0;
            bufferLength = 0;
            Arrays.fill(buffer, 0, buffer.length, (byte) 0);
        }

        System.arraycopy(data, 0, buffer, bufferLength, length);
        bufferLength += length;

        int packetLength = 0;
        byte[] packet = null;

        int i = 0;
        while (i < bufferLength) {

            if (buffer[i] == (byte) 0xFE && (i + 0x02) < bufferLength) {

                // The length byte is signed, so 0x80 or more comes out negative and the frame
                // start is passed over; a payload of 5 needs 9 bytes from i (STX, type, length, 5
                // payload bytes, checksum).
                int payloadLength = buffer[i + 0x02];

                // Verify Length and Checksum.
                if (payloadLength >= 0 && (bufferLength - i) >= (payloadLength + 0x04)) {

                    if (verifyChecksum(buffer, i)) {
                        // Data Length = STX + type + length + payload + checksum
                        packetLength = payloadLength + 4;
                        packet = new byte[packetLength];
                        System.arraycopy(buffer, i, packet, 0, packetLength);

                        // Order matters. 0x30 contains both the 0x20 and 0x10 bits, so the command
                        // test must come first. A type byte with neither bit set is dropped, and so
                        // is a command while no packet handler is set.
                        if ((packet[1] & typeCommand) == typeCommand) {
                            if (packetHandler != null) {
                                packetHandler.onPacket(packet);
                            }
                        } else if ((packet[1] & typeEvent) == typeEvent) {
                            dispatchReply(packet);
                        }
                        else if ((packet[1] & typeResponse) == typeResponse) {
                            dispatchPacket(packet);
                        }
                    }
                }
            }

            // Shift data
            if (packetLength > 0) {
                // After removing a frame the index stays put, so the bytes shifted into position i
                // are scanned next; the vacated tail is zeroed.
                bufferLength -= packetLength;
                System.arraycopy(buffer, i + packetLength, buffer, i, bufferLength - i);
                Arrays.fill(buffer, bufferLength, (bufferLength + packetLength), (byte) 0);
                packetLength = 0;
            } else {
                i++;
            }
        }

        // Drop the buffered data if it has not been consumed for too long
        if (bufferLength > 0) {
            // Leftover bytes survive at most 21 consecutive calls; the 21st call that still leaves
            // data clears the whole buffer.
            stallCount++;
            if (stallCount > 20) {
                stallCount = 0;
                bufferLength = 0;
                Arrays.fill(buffer, 0, 1024, (byte) 0);
            }
        } else {
            stallCount = 0;
        }
    }

    /**
     * Forwards a packet to packetHandler only when its type byte is exactly 0x03; any other type
     * is ignored.
     */
    private void dispatchReply(byte[] packet) {
        switch (packet[1]) {

            case 0x03:

                packetHandler.onPacket(packet);
                break;

            default:
                break;
        }
    }


    /**
     * Bluetooth socket close
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SppReadThread readThread;

    /**
     * Synchronized so two callers cannot both replace the reader; any previous reader is shut down
     * before a new one starts at maximum priority.
     */
    final synchronized void startReadThread() {

        if (readThread != null) {
            readThread.shutdown();
            readThread = null;
        }

        readThread = new SppReadThread(this);
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    @Override
    public void onReset() {
        closeSocket();
    }

    /**
     * OnDisconnect status
     */
    @Override
    public synchronized void onDisconnected2(ConnectionReason cause) {

        // Drops the device, streams, adapter, listener and read thread references and resets the
        // address to the all-zero value, so a later SppConnectTask run fails with
        // REASON_INVALID_ADDRESS until connect2 stores a new address.
        AppLog.e("PGSPPInterface", "SPP:PROTOCOL:    | <----------onDisc |                   |  ");
        AppLog.e("PGSPPInterface", "SPP:CONNECT:STATE ------------------------------------------");
        AppLog.e("PGSPPInterface", "SPP:CONNECT:STATE - onDisconnected, Reasone: " + cause);
        AppLog.e("PGSPPInterface", "SPP:CONNECT:STATE ------------------------------------------");
        AppLog.i("PGSPPInterface", "SPP:CONNECT:DISC - close connectDevice");

        if (remoteDevice != null) {
            remoteDevice = null;
        }
        inputStream = null;
        outputStream = null;

        if (adapter != null) {
            adapter = null;
        }
        address = "00:00:00:00:00:00";
        listener = null;
        readThread = null;

        penInfoReceived = false;
        rtsReceived = false;
        sessionStarted = false;
    }

    @Override
    public void connect2(String address, PenProtocol listener, boolean lowlatency, int retry) {

        // Refetches the adapter that onDisconnected2 may have cleared, then stores the target and
        // resets the session flags before the task starts.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        this.address = address;
        this.listener = listener;

        penInfoReceived = false;
        sessionStarted = false;
        rtsReceived = false;

        hostLowLatency = lowlatency;
        this.cancelled = false;
        connectRetries = retry;

        // Each call starts a new thread running the same SppConnectTask object created with this
        // instance.
        Thread connectTask = new Thread(this.connectTask);
        connectTask.start();
    }

    private Runnable connectTask = new SppConnectTask(this);

    /**
     * Wraps the payload with type and length bytes and sends it as a frame.
     */
    @Override
    public void sendPacket(byte[] packet, byte packetLen) {

        // Example: a 2-byte payload becomes 0x10, 0x02 and the two payload bytes, and writeFrame
        // then adds its own header and checksum.
        byte[] newPacket = new byte[packetLen + 2];
        newPacket[0] = typeResponse;
        newPacket[1] = packetLen;

        for (int i = 0; i < packetLen; i++) {
            newPacket[i + 2] = packet[i];
        }

        writeFrame(newPacket, newPacket.length, 0);
    }

    @Override
    public boolean setOpMode(byte mode) {

        boolean result = false;

        // Only modes 0, 1 and 7 send OP_MODE_REQ and return true after a 300 ms pause; mode 0 also
        // sets ackPending and seqOk, mode 7 records operationMode, and any other mode returns
        // false without sending.
        if (mode == 0) {
            sendCommand(HostParamId.HOST_PARAMID_OP_MODE_REQ, mode, (byte) 0);
            ackPending = true;
            seqOk = true;

        } else if (mode == 1) {
            sendCommand(HostParamId.HOST_PARAMID_OP_MODE_REQ, mode, (byte) 0);
        } else if (mode == 7) {
            sendCommand(HostParamId.HOST_PARAMID_OP_MODE_REQ, mode, (byte) 0);
            this.operationMode = 0x07;
        } else {
            return result;
        }

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        result = true;
        return result;
    }

    @Override
    public boolean updateSeq(byte param, boolean polling) {

        byte val = polling ? (byte) 1 : (byte) 0;
        return sendCommand(HostParamId.HOST_PARAMID_SOUND_CONTROL_REQ, param, val);
    }


    /**
     * Returns true only when both streams were obtained; the fields are overwritten with whatever
     * was fetched, nulls included.
     */
    boolean openStreams(BluetoothSocket socket) {

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        inputStream = tmpIn;
        outputStream = tmpOut;

        if (inputStream != null && outputStream != null)
            return true;

        return false;
    }


    /**
     * Frame: 0xEF, 0x01, the low 8 bits of packetLength, the packet bytes, then a checksum summing
     * every byte after 0xEF with byte wraparound. Example: packet 0x10, 0x00 gives 0xEF, 0x01,
     * 0x02, 0x10, 0x00 and checksum 0x01 + 0x02 + 0x10 + 0x00 = 0x13.
     */
    public boolean writeFrame(byte[] packet, int packetLength, int command) {

        final byte STX = (byte) 0xEF;

        final short frameSize = 4;
        byte[] frame = new byte[packetLength + frameSize];

        frame[0] = STX;
        frame[1] = 0x01;
        frame[2] = (byte) packetLength;

        // Write packet.
        System.arraycopy(packet, 0, frame, 3, packetLength);

        // Write checksum.
        byte checksum = 0;
        for (int i = 1; i < (frame.length - 1); i++) {
            checksum += frame[i];
        }
        frame[frame.length - 1] = checksum;


        // With no output stream the frame is silently not sent, and write errors are logged.
        if (outputStream != null) {
            try {
                outputStream.write(frame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public DevParamId parseDeviceCommand(byte param) {

        DevParamId id = null;

        try {
            // The byte indexes the enum values directly; a negative byte such as 0xFF (-1) or one
            // past the last constant throws and falls back to RHC_DEV_UNKNOWN.
            id = DevParamId.values()[param];
        } catch (Exception e) {
            id = DevParamId.RHC_DEV_UNKNOWN;
        }

        return id;
    }

    @Override
    protected void onConnectFailed2(ConnectionReason reason) {
        penInfoReceived = false;
        rtsReceived = false;
        sessionStarted = false;
    }

    @Override
    public boolean isReady() {
        // Like the neighbouring overrides, this only sends a request (battery info here) and
        // returns sendCommand's result.
        return sendCommand(HostParamId.HOST_PARAMID_BAT_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public boolean isActive() {
        return sendCommand(HostParamId.HOST_PARAMID_PEN_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public void stopSession() {
        sendCommand(HostParamId.HOST_PARAMID_ERASE_MEM_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public boolean isConnecting() {
        return sendCommand(HostParamId.HOST_PARAMID_MEM_INFO_REQ, (byte) 0, (byte) 0);
    }

    @Override
    public void resetSession() {

        abortConnect();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean isSessionOpen() {
        return sendCommand(HostParamId.HOST_PARAMID_SOUND_CONTROL_REQ, (byte) 0, (byte) 0);
    }


    final short replyTypeA = 0x05;
    final short replyTypeB = 0x06;
    private boolean connecting = false;
    boolean reading = false;
    /**
     * Volatile because SppConnectTask reads it on its own thread while abortConnect sets it from
     * another.
     */
    volatile boolean cancelled = false;

    int connectRetries = 1;

    /**
     * Closing the socket makes a connect blocked in SppConnectTask fail at once, and the cancelled
     * flag stops further attempts.
     */
    public void abortConnect() {
        cancelled = true;
        closeSocket();
    }

}
