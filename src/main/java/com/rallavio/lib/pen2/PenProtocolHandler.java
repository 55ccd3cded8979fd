/*
 * Decodes the pen's binary packets into listener callbacks and builds the host's command replies,
 * leaving transport, connection and session control to subclasses through the abstract methods.
 * dispatchPacket slices a received packet's payload by its length byte and routes it by type. Data
 * handlers check the sequence number with checkAckSeq before calling notifyStreaming, and device
 * messages go to handleDeviceMessage, which may answer through sendPacket. Connecting runs as
 * device RTS, host PEN_INFO_REQ, device pen info, then host CTS, after which the session counts as
 * started and the listener hears of the new session and the connected state. Sequence state lives
 * in static fields shared by every instance; the device's ACK request compares its end seq with
 * the last accepted one and gets an ACK, or a NAK that rewinds the expected seq.
 */
package com.rallavio.lib.pen2;

import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.ByteUtils;
import com.rallavio.lib.util.PGUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Instance fields track the handshake (RTS, pen info, session) and the pen's operation mode. The
 * sequence fields below are static, so all instances of every subclass read and write one shared
 * copy, and state left by one instance is seen by the next.
 */
abstract public class PenProtocolHandler {
    final short headerSize = 5;
    final short tailSize = 6;
    private final int protocolVersion  = 1;

    private boolean penDown = false;
    /**
     * When true, the next sequenced packet checked by checkAckSeq rebases the expected sequence on
     * that packet's seq; only checkAckSeq clears it.
     */
    protected static boolean ackPending = false;
    /**
     * Pen operation mode, taken from the RTS payload and from mode-change responses. checkAckSeq
     * skips all sequence checks when it is 1, and parsePenInfo copies it into the pen info.
     */
    protected byte operationMode;

    /**
     * Next expected sequence number. It is set from the RTS payload, advanced after each accepted
     * packet, moved to seq + 1 under forceAck, rewound to the start of a NAK'd range, and zeroed
     * when the pen reports memory erased. As a byte it wraps from 127 to -128, and all comparisons
     * use byte arithmetic, so the wrap stays consistent.
     */
    protected static byte currentSeq = 0;
    /**
     * First out-of-order seq seen since the last ACK reply. 0 means none is recorded, and an ACK
     * reply clears it. It is only written to logs.
     */
    protected static byte errorSeq = 0;
    /**
     * Outcome of the latest sequence check. The ACK-request handling also reads it, so if the most
     * recent check failed, the next ACK request is answered with a NAK even when the end seq
     * matches.
     */
    protected static boolean seqOk = true;
    /**
     * Counts NAK replies. On the fourth one counted since it was last zeroed, it switches on
     * forceAck and zeroes itself. An ACK reply leaves it unchanged.
     */
    protected static byte nackCount = 0;
    protected PGUtils utils = null;
    /**
     * While true, checkAckSeq accepts any seq and resyncs to it, so the stream moves on after
     * repeated NAKs. The next ACK reply clears it.
     */
    protected static boolean forceAck = false;
    protected int retryLimit = 3;
    /**
     * Length of the current run of rejected packets, zeroed on each accepted one. Handlers send a
     * synthetic pen-up only when it equals 1, so a run produces one pen-up rather than one per
     * dropped packet.
     */
    protected int mismatchCount = 0;
    /**
     * Set once any pen info packet has arrived. Together with rtsReceived, it lets a repeated RTS
     * be answered with CTS at once.
     */
    protected boolean penInfoReceived = false;
    /**
     * Guards the one-time CTS reply, pen-info parse and new-session notice in handlePenInfo.
     */
    protected boolean sessionStarted = false;
    protected boolean rtsReceived = false;
    /**
     * Picks the CTS value sent after pen info: 0x02 when set, 0x00 otherwise.
     */
    protected boolean hostLowLatency = false;
    public boolean ready = false;
    /**
     * Receives every callback. While it is null, both notify methods drop their events.
     */
    protected PenProtocol listener = null;
    /**
     * Raw little-endian page-address bytes of the last full coordinate packet, reused by buffered
     * packets that carry no page of their own.
     */
    private byte[] coordCache = new byte[8];

    /**
     * Receives an unframed payload whose first byte is a HostParamId ordinal. In every call here,
     * len equals the array length, at most 3.
     */
    abstract protected void sendPacket(byte[] ar, byte len);
    abstract protected void onDisconnected2(ConnectionReason r);
    abstract public void onReset();
    abstract public void connect2(String address, PenProtocol listener, boolean debug, int idle);
    abstract public boolean updateSeq(byte seq, boolean error_seq);
    abstract public boolean setOpMode(byte seq);
    abstract protected void onConnectFailed2(ConnectionReason r);
    abstract public boolean isReady();
    abstract public boolean isConnecting();
    abstract public void resetSession();
    abstract public boolean isSessionOpen();
    abstract public void stopSession();
    abstract public boolean isActive();

    /**
     * Turns connection-level messages into listener calls. data must be the message subtype that
     * matches action, since each case casts it. A mismatch in NC_CONNECT_STATE throws
     * ClassCastException out of this method, while NC_NEW_SESSION catches it and logs it.
     */
    public void notifyConnection(ConnectionCode action, PenMessage data) {
        if(listener == null) {
            return;
        }
        switch (action) {
            case NC_CONNECT_STATE:
                PenSettingMessage set = (PenSettingMessage) data;
                AppLog.debug("PGPenInterface", "BLE:CONNECT:DEBUG - " + set.state.toString() + " REASON: " + set.reason.toString());
                // The listener hears each state before the subclass hook runs for a disconnect or
                // a connect failure.
                listener.sendEvent(set.state, set.reason);
                if (set.state == ManagerState.STATE_CONNECTED) {
                    AppLog.debug("PGPenInterface", "BLE:PROTOCOL:    |<------- CONNECTED |                   | ");
                } else if (set.state == ManagerState.STATE_DISCONNECTED) {
                    AppLog.debug("PGPenInterface", "BLE:PROTOCOL:    |<------- DISCONNEC |                   | ");
                    onDisconnected2(set.reason);
                } else if (set.state == ManagerState.STATE_CONNECT_FAILED) {
                    AppLog.debug("PGPenInterface", "BLE:PROTOCOL:    |<------- CONN FAIL |                   | ");
                    onConnectFailed2(set.reason);
                }
                break;

            case NC_NEW_SESSION:
                if(listener == null) {
                    break;
                }

                // The session timestamp is the host clock at notification time, not a time
                // reported by the pen.
                long time = System.currentTimeMillis();
                try {
                    AppLog.debug("PGPenInterface", "BLE:PROTOCOL:    |<------ NEWSESSION |                   | ");
                    PenInfoMessage info = (PenInfoMessage) data;
                    listener.sendPenInfo(time, info.vendorId, info.productId,
                            info.penId, info.firmwareVersion, info.mode);
                } catch (Exception ex) {
                    AppLog.debug("PGPenInterface", "BLE:CONNECT:DEBUG - NotifyNewSession - " + ex.getMessage());
                }
                break;

            case NC_SCAN_RESULT:
                AppLog.verbose("PGPenInterface", "BLE:CONNECT:DEBUG - onScanResult()");
                break;
            default:
                break;
        }// switch(action)
    }

    /**
     * Maps decoded stream messages to listener calls, casting data to the subtype each action
     * carries. While muted, coordinates, no-coordinate reports and pen down/up are withheld, but
     * battery, memory, mode and settings replies still reach the listener.
     */
    protected void notifyStreaming(NotificationType action, PenBaseMessage data) {
        if (listener == null) {
            AppLog.debug("PGPenInterface", "NotifyStreaming() - OnPenStreamListener is null. don't notify stream event");
            return;
        }
        PenStatusMessage state;
        switch (action) {
            case NS_COORDINATE:
                PenCoordinateMessage coord = (PenCoordinateMessage) data;
                // The last coordinate is stored even when muted.
                lastStreamEvent = coord;
                if(muted == false) {
                    listener.sendCoordinate(coord.timestamp, coord.pageAddress, coord.x, coord.y, coord.pressure, coord.messageType, false);
                    // penDown goes true on a pen-down event and back to false after each delivered
                    // coordinate.
                    penDown = false;
                }
                break;
            case NS_NO_COORDINATE:
                PenShortMessage press = (PenShortMessage) data;
                if(muted == false)
                listener.onNoCoordinate(press.value, press.messageType);
                break;
            case NS_BATTERY:
                PenByteMessage bat = (PenByteMessage) data;
                listener.onBatteryLevel(bat.mode);
                break;
            case NS_MEMORY:
                PenByteMessage mem = (PenByteMessage) data;
                listener.onMemoryUsed(mem.mode);
                // While muted, each memory report toggles the DummyPenThread: the first starts
                // one, the next asks it to stop and drops the reference, and so on alternately.
                if(muted == true) {
                    if(responseTimer == null) {
                        responseTimer = new DummyPenThread(this);
                        responseTimer.start();
                    } else {
                        responseTimer.requestStop();
                        responseTimer = null;
                    }
                }
                break;
            case NS_OPMODE:
                PenByteMessage mode = (PenByteMessage) data;
                // Storing the new mode changes sequence handling at once, since checkAckSeq reads
                // operationMode.
                operationMode = mode.mode;
                listener.onPenModeChanged((short)operationMode);
                break;
            case NS_EVENT:
                state = (PenStatusMessage) data;
                if (state.status == 5) { // pen down
                    penDown = true;
                    if(muted == false)
                    listener.onPenDown(data.messageType);
                } else if (state.status == 6) { // pen up
                    if(muted == false)
                    listener.onPenUp(data.messageType);
                }
                break;
            case NS_CLEAR_MEMORY:
                // Erasing memory restarts numbering, so the shared expected seq is zeroed before
                // the listener hears of it.
                currentSeq = 0;
                listener.onMemoryCleared();
                break;
            case NS_FLOW_CTROL:
                PenByteMessage ctrl = (PenByteMessage) data;
                // A mode of 0 means paused; any other value means resumed.
                if(ctrl.mode == 0) {
                    listener.onStreamPaused();
                } else {
                    listener.onStreamResumed();
                }
                break;
            case NS_SOUND_CTRL:
                PenByteMessage sound = (PenByteMessage) data;
                listener.onSoundControl(sound.mode, sound.level);
                break;
            case NS_IDLE_SLEEP:
                PenByteMessage idle = (PenByteMessage) data;
                // As with connect sleep, the level byte goes through ByteUtils.UNSIGNED16 before
                // reaching the listener.
                listener.onIdleSleep(idle.mode, ByteUtils.UNSIGNED16(idle.level));
                break;
            case NS_CONNECT_SLEEP:
                PenByteMessage connect_sleep = (PenByteMessage) data;
                listener.onConnectSleep(connect_sleep.mode, ByteUtils.UNSIGNED16(connect_sleep.level));
                break;
            case NS_NO_CONNECT_ALARM:
                PenByteMessage no_connect_alarm = (PenByteMessage) data;
                // Only mode 1 enables the alarm; any other value reports it as off.
                listener.onNoConnectAlarm((no_connect_alarm.mode == 1) ? true : false);
                break;
            case NS_SLEEP_NOTI:
                PenByteMessage sleep = (PenByteMessage) data;
                // Modes 1 and 2 both report whether level equals 1. Mode values not tested here
                // are ignored.
                if(sleep.mode == 0) {
                    listener.onSleepNotifyStart();
                } else if(sleep.mode == 1) {
                    listener.onSleepNotify((sleep.level == 1) ? true : false);
                } else if(sleep.mode == 2) {
                    listener.onSleepNotify((sleep.level == 1) ? true : false);
                } else if(sleep.mode == -52) {
                    listener.onSleepNotifyEnd();
                }
                break;
            case NS_HOVER_MODE:
                AppLog.info("PGPenInterface", ">>>>>>>>>>>>>>>>>>> NS_HOVER_MODE ");
                PenByteMessage hover = (PenByteMessage) data;
                listener.onHoverMode(hover.mode);
                break;
            default:
                break;
        } // switch(action)
    }

    /**
     * Routes a received packet by its type byte. Unknown types and packets shorter than three
     * bytes are dropped silently. Checksums are not checked here; verifyPacketChecksum does that
     * separately.
     */
    protected void dispatchPacket(byte[] pkt) {
        // pkt[1]: packet type, pkt[2]: payload length, payload starts at pkt[3]
        if(pkt == null || pkt.length < 3) {
            return;
        }
        // The length byte is signed, so a value of 0x80 or more reads as negative and is rejected,
        // which caps payloads at 127 bytes. Example: a 10-byte packet allows lengths 0 to 7; a
        // length of 8 would reach past the end.
        int payloadLength = (int)pkt[2];
        if(payloadLength < 0 || payloadLength > pkt.length - 3) {
            AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL: invalid payload length --> " + payloadLength);
            return;
        }
        // The payload is copied out, so handlers index it from 0, and bytes after it, such as a
        // trailing checksum, are not passed on.
        byte[] data = new byte[payloadLength];
        System.arraycopy(pkt, 3, data, 0, payloadLength);
        switch (pkt[1]) {
            case 17: // pen down / pen up
                handlePenEvent(data);
                break;
            case 20: // pen information
                handlePenInfo(data);
                break;
            case 18: // coordinate
                handleCoordinate(data);
                break;
            case 22: // buffered coordinates
                handleCoordinateBuffered(data);
                break;
            case 19: // no coordinate
                handleNoCoordinate(data);
                break;
            case 16: // device message
                handleDeviceMessage(data);
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether a sequenced packet is the expected one and advances the shared expected seq.
     * action only picks a log label (0 coordinate, 1 no coordinate, 5 pen down, 6 pen up).
     * Example: with currentSeq 10, seq 10 returns true and the next expected seq becomes 11. Seq
     * 12 returns false, counts a mismatch, records errorSeq if none is stored, and leaves
     * currentSeq at 10. If forceAck is set, currentSeq becomes 13 and the packet is accepted.
     */
    protected boolean checkAckSeq(int action, byte seq) {
        // Low-latency mode touches no sequence state, so currentSeq and mismatchCount stay as they
        // were.
        if(operationMode == 1) {
            // NO SEQUENCE IN LOW_LATENCY MODE. RETURN TRUE!
            return true;
        }
        String msg = null;
        if (action == 0) {
            msg = "[onCoord  ] ";
        } else if (action == 1) {
            msg = "[onNoCoord] ";
        } else if (action == 5) {
            msg = "[onPenDown] ";
        } else if (action == 6) {
            msg = "[onPenUp  ] ";
        }
        // Rebases on the incoming seq and resets seqOk and the mismatch count before the
        // comparison below runs.
        if (ackPending) {
            currentSeq = seq;
            ackPending = false;
            seqOk = true;
            mismatchCount = 0;
            currentSeq++; // Resync current SEQ to the received SEQ + 1.
            AppLog.verbose("PGPenInterface", "PEN:CMD:PROTOCOL:ACK - Reset CurSeq to " + ByteUtils.UNSIGNED16(seq));
        }
        // This is a byte comparison, so wrapped values still match: after 127 the next expected
        // seq is -128, which equals a received 0x80.
        if (currentSeq == seq) {
            AppLog.verbose("PGPenInterface", "PEN:CMD:PROTOCOL:ACK " + msg + " OK !!! CurSEQ: " + ByteUtils.UNSIGNED16(seq)
                    + " Expected Seq: " +  ByteUtils.UNSIGNED16(currentSeq));
            currentSeq++;
            mismatchCount = 0;
            return true;
        } else {
            AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK " + msg + " NOK!!! CurSeq: "
                    + ByteUtils.UNSIGNED16(seq) + " Expected Seq: " + ByteUtils.UNSIGNED16(currentSeq));
            // Only the first mismatch after a clean ACK is kept, because the ACK reply resets
            // errorSeq to 0.
            if (errorSeq == 0)
                errorSeq = seq;
            mismatchCount++;

            // Under forceAck the expected seq jumps to seq + 1, but mismatchCount stays raised
            // until the next in-order packet.
            if(forceAck) {
                currentSeq = seq;
                currentSeq++;
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a host command payload whose first byte is the HostParamId ordinal, so the order of
     * that enum's constants fixes the wire codes. len starts at 2 for one-argument commands and is
     * lowered to 1 or raised to 3 per case. val_1 and val_2 are ignored where the payload has no
     * room for them. Returns true after handing the payload to sendPacket, and false without
     * sending for the undefined ids or any id with no case here.
     */
    protected boolean sendCommand(HostParamId param, byte val_1, byte val_2) {
        byte[] packet;
        int len = 2;
        boolean supported = true;

        switch (param) {
            case HOST_PARAMID_BAT_INFO_REQ : // send Battery request.
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | BAT_INFO ---------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_BAT_INFO_REQ.ordinal()
                };
                len = 1;
                break;
            case HOST_PARAMID_MEM_INFO_REQ : // send memory usage request
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | MEM_INFO ---------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_MEM_INFO_REQ.ordinal()
                };
                len = 1;
                break;
            case HOST_PARAMID_PEN_INFO_REQ : // get pen information (Vendor/Product ID, etc)
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | PEN_INFO ---------------------------->|  ");
                AppLog.debug("PGPenInterface", "PEN:CONNECT:PROTOCOL:    | PEN_INFO ---------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_PEN_INFO_REQ.ordinal()
                };
                len = 1;
                break;
            case HOST_PARAMID_CTS:
                AppLog.debug("PGPenInterface", "PEN:CONNECT:PROTOCOL:    |                   | CTS (" + val_1 + "       -->|  ");
                packet = new byte[] {
                        (byte)HostParamId.HOST_PARAMID_CTS.ordinal(),
                        val_1
                };
                break;
            case HOST_PARAMID_OP_MODE_REQ : // set operation mode. 0: reliable, 1:Low latency, 2:storeOnly.
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | MOD_CHG ----------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_OP_MODE_REQ.ordinal(),
                        (byte)val_1
                };
                break;
            case HOST_PARAMID_ERASE_MEM_REQ :
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | ERASE_REQ --------------------------->|  ");
                packet = new byte[] {
                        (byte)HostParamId.HOST_PARAMID_ERASE_MEM_REQ.ordinal()
                };
                len = 1;
                break;
            // ACK and NAK replies echo the start and end seq passed in val_1 and val_2.
            // handleDeviceMessage builds its own ACK/NAK payload instead of calling this.
            case HOST_PARAMID_ACK_RSP:
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_ACK_RSP.ordinal(),
                        val_1,
                        val_2
                };
                len = 3;
                break;
            case HOST_PARAMID_NAK_RSP:
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_NAK_RSP.ordinal(),
                        val_1,
                        val_2
                };
                len = 3;
                break;
            case HOST_PARAMID_HOVER_ENABLE_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | HOVER_REQ --------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_HOVER_ENABLE_REQ.ordinal(),
                        (byte)val_1,
                };
                break;
            case HOST_PARAMID_PEN_EXT_INFO_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | EXT_PEN_REQ ------------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_PEN_EXT_INFO_REQ.ordinal(),
                };
                len = 1;
                break;
            case HOST_PARAMID_FLOW_CTRL_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | FLOW_CTRL ---[ " + val_1 + " ]------------------->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_FLOW_CTRL_REQ.ordinal(),
                        (byte)val_1,
                };
                break;
            case HOST_PARAMID_SOUND_CONTROL_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | SOUND_CTRL -----[" + val_1 + "][" + val_2 + "]->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_SOUND_CONTROL_REQ.ordinal(),
                        (byte)val_1,
                        (byte)val_2,
                };
                len = 3;
                break;
            case HOST_PARAMID_IDLE_SLEEP_CONTROL_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | IDLE_SLEEP_CTRL -[" + val_1 + "][" + val_2 + "]->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_IDLE_SLEEP_CONTROL_REQ.ordinal(),
                        (byte)val_1,
                        (byte)val_2,
                };
                len = 3;
                break;
            case HOST_PARAMID_CONNECTION_SLEEP_CONTROL_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | CONN_SLEEP_CTRL -[" + val_1 + "][" + val_2 + "]->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_CONNECTION_SLEEP_CONTROL_REQ.ordinal(),
                        (byte)val_1,
                        (byte)val_2,
                };
                len = 3;
                break;
            case HOST_PARAMID_NOCONNECTION_ERROR_NOTI_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | NO CONN ALARM -[" + val_1 + "][ Reserved ]->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_NOCONNECTION_ERROR_NOTI_REQ.ordinal(),
                        (byte)val_1,
                };
                break;
            case HOST_PARAMID_SLEEP_NOTI_CONTROL_REQ:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | SLEEP NOTI -[" + val_1 + "][" + val_2 + "]->|  ");
                packet = new byte[]{
                        (byte)HostParamId.HOST_PARAMID_SLEEP_NOTI_CONTROL_REQ.ordinal(),
                        (byte)val_1,
                        (byte)val_2,
                };
                len = 3;
                break;
            // These ids are refused without sending anything; only the second pair logs.
            case HOST_PARAMID_UNDEFINED1:
            case HOST_PARAMID_UNDEFINED2:
                return false;
            case HOST_PARAMID_UNDEFINED3:
            case HOST_PARAMID_UNDEFINED4:
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    | INVALID MSG ------------------------->|  ");
                return false;
            default:
                return false;
        }
        sendPacket(packet, (byte)len);
        return supported;
    }
    /**
     * Checks a packet that starts at offset. Byte offset+2 is the payload length, and the checksum
     * is the byte sum, modulo 256, of the type byte, the length byte and the payload; it sits
     * right after the payload. Example: at offset 0, bytes [s, 0x10, 0x02, 0x03, 0x04, 0x19] give
     * length 2 and payloadSize 4; the sum of bytes 1 to 4 is 0x19, which matches byte 5, so the
     * method returns true. The byte at offset itself is not covered.
     */
    protected boolean verifyChecksum(byte[] data, int offset) {
        boolean valid = false;
        // Rejects offsets whose length byte would lie outside the array.
        if(offset < 0 || offset + 2 >= data.length) {
            return false;
        }
        int payloadSize = ((int)data[offset + 2] + 2); // LENGTH + 2
        // A negative length byte gives a payloadSize below 2. The second test makes sure the
        // checksum byte at offset+payloadSize+1 exists.
        if(payloadSize < 2 || offset + payloadSize + 1 >= data.length) {
            return false;
        }
        byte cksum = 0;
        for(int i = 0; i < payloadSize; i++) {
            // Byte addition wraps, so the sum stays modulo 256 and compares directly with a
            // one-byte checksum, negative values included.
            cksum += data[i + offset + 1];
        }
        if(cksum == data[offset + payloadSize + 1]) {
            valid = true;
        }
        return valid;
    }
    /**
     * Maps a command byte to DevParamId by ordinal, so the enum's constant order is the wire
     * mapping. A negative byte (0x80 and up), or one past the last constant, throws
     * ArrayIndexOutOfBoundsException, which is caught and logged and yields RHC_DEV_UNKNOWN.
     */
    protected DevParamId parseDeviceCommand(byte ptype) {
        DevParamId command = DevParamId.RHC_DEV_UNKNOWN;
        try {
            DevParamId[] values = DevParamId.values();
            command = values[ptype];
        } catch(Exception e) {
            AppLog.info("PGPenInterface", "RequestHandler CommandRequestHandlerCommand() Exception : Wrong index ---> " + ptype);
        }
        return command;
    }
    /**
     * Handles a device message whose byte 0 is the command. Each case checks the minimum length it
     * reads and otherwise breaks without acting. Cases that need a reply fill cmd_data and len,
     * and the single send after the switch transmits it; other cases only log or notify. Every
     * call with a non-empty payload ends with a 10 ms sleep on the calling thread, even for
     * ignored commands; an interrupt during it is only printed.
     */
    protected void handleDeviceMessage(byte[] data) {
        DevParamId command = DevParamId.RHC_DEV_UNKNOWN;
        if(data.length < 1) {
            return;
        }
        AppLog.debug("PGPenInterface", "PEN:CMD: Device Message raw --> " + data[0]);
        byte[] cmd_data = null;
        int len = 0;

        switch ((command = parseDeviceCommand(data[0]))) {
            case DEV_PARAMID_ERASE_ALL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:ERASE - PROTOCOL:    |                   | <------------- ERASE |  ");
                notifyStreaming(NotificationType.NS_CLEAR_MEMORY, new PenByteMessage(this, ((byte)0), ((byte)0)));
                break;
            case DEV_PARAMID_MEM_INFO_RSP: // Got a memory Usage.
                AppLog.debug("PGPenInterface", "PEN:CMD:MEMINFO - PROTOCOL:    |                   | <----------- MEM_RSP |  ");
                if(data.length < 2) {
                    break;
                }
                AppLog.info("PGPenInterface", "PEN:CMD:MEMINFO - Memory Fill Level : " + data[1]);
                notifyStreaming(NotificationType.NS_MEMORY, new PenByteMessage(this, (byte)data[1],(byte)0));
                break;
            case DEV_PARAMID_RTS: // Got Remote-To-Send Packet.
                AppLog.debug("PGPenInterface", "PEN:CONNECT:PROTOCOL:    |                   | <-----------  RTS |  ");
                // A repeated RTS after the handshake has finished is answered with CTS 0 right
                // away, without re-reading mode or seq and without asking for pen info again.
                if(rtsReceived == true && penInfoReceived == true) {
                    AppLog.debug("PGPenInterface", "PEN:CONNECT: just return mbGotRTS & penInfo is received");
                    cmd_data = new byte[] {(byte)HostParamId.HOST_PARAMID_CTS.ordinal(), (byte)0};
                    len = 2;
                    break;
                }
                if(data.length < 3) {
                    break;
                }
                rtsReceived = true;
                // Byte 1 is the operation mode and byte 2 the starting seq. modeString is only
                // used for the log, so unknown modes are logged as RELIABLE but stored unchanged.
                operationMode = data[1];
                String modeString = "RELIABLE";
                if(operationMode == 0) { // reliable.
                    modeString = "RELIABLE";
                } else if(operationMode == 1) { // Low latency.
                    modeString = "LOW LATENCY";
                } else if(operationMode == 2) { // storage only.
                    modeString = "STORE";
                } else if(operationMode == 6) { // download.
                    modeString = "DOWNLOAD";
                } else {
                    modeString = "RELIABLE";
                }
                currentSeq = data[2];
                seqOk = true; // first sequence. checkSeq is allways true.
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: ----------------------------------");
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: ");
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: Pen operation Mode : " + modeString);
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: Initial SEQ: " + ByteUtils.UNSIGNED16(currentSeq));
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: ");
                AppLog.verbose("PGPenInterface", "PEN:CONNECT:RTS: ----------------------------------");
                // send pen-information request.
                sendCommand(HostParamId.HOST_PARAMID_PEN_INFO_REQ, (byte) 0,(byte) 0);
                break;
            case DEV_PARAMID_BATINFO_RSP: // Got a Battery Level Report.
                AppLog.debug("PGPenInterface", "PEN:CMD:BATTERY - PROTOCOL:    |                   | <----------- BAT_RSP |  ");
                if(data.length < 2) {
                    break;
                }
                AppLog.info("PGPenInterface", "PEN:CMD:BATTERY - Batter Capacity : " + data[1]);
                notifyStreaming(NotificationType.NS_BATTERY, new PenByteMessage(this, (byte)data[1],(byte)0));
                break;
            case DEV_PARAMID_OP_MODE_RSP: // Mode Change Response.
                AppLog.debug("PGPenInterface", "PEN:CMD:OPMODE - PROTOCOL:    |                   | <---------- MODE_RSP |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:OPMODE - PROTOCOL:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_OPMODE, new PenByteMessage(this, (byte)data[1],(byte)0));
                break;
            case DEV_PARAMID_ACK: // ACK REQUEST FROM DEVICE.
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK    |                   | <-------- ACK REQ |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.verbose("PGPenInterface", "PEN:CMD:PROTOCOL:ACK - Start SEQ NUM :" + ByteUtils.UNSIGNED16(data[1]));
                AppLog.verbose("PGPenInterface", "PEN:CMD:PROTOCOL:ACK - End   SEQ NUM :" + ByteUtils.UNSIGNED16(data[2]));
                AppLog.verbose("PGPenInterface", "PEN:CMD:PROTOCOL:ACK - Cur   SEQ NUM :" + ByteUtils.UNSIGNED16(currentSeq));
                cmd_data = new byte[3];
                // Bytes 1 and 2 give the start and end seq of the range the pen wants
                // acknowledged. The host's last accepted seq is currentSeq - 1, cast to byte so
                // that 0 wraps to -1 just as the pen's seq does. Example: currentSeq 21 with end
                // 20 agrees; any other end value sets seqOk false.
                if((byte)(currentSeq -1) != data[2]) {
                    seqOk = false;
                }
                // seqOk may already be false from a packet rejected since the last check, which
                // turns this reply into a NAK even when the end seq matches.
                if (seqOk) {
                    AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK:    | ACK_RSP --------->|                   |  ");
                    cmd_data[0] = (byte) HostParamId.HOST_PARAMID_ACK_RSP.ordinal();
                    cmd_data[1] = data[1];
                    cmd_data[2] = data[2];
                    // A successful ACK clears errorSeq and lifts forceAck, so sequence checks
                    // become strict again.
                    errorSeq = 0;
                    forceAck = false;
                    len = 3;
                } else { // Device CurrentSeq is bigger or smaller
                    AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK:    | NAK_RSP --------->|                   |  ");
                    AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK:    | Expected : " + ByteUtils.UNSIGNED16(currentSeq) + " Error Seq: " + ByteUtils.UNSIGNED16(errorSeq));
                    cmd_data[0] = (byte) HostParamId.HOST_PARAMID_NAK_RSP.ordinal();
                    // send NACK(Start SEQ and End SEQ)
                    cmd_data[1] = data[1];
                    cmd_data[2] = data[2];
                    // reset error sequence.
                    currentSeq = data[1];
                    // With currentSeq rewound to the start seq, a range resent from there passes
                    // checkAckSeq. nackCount is compared before it is incremented, so values 0, 1
                    // and 2 pass; the fourth NAK sees 3, sets forceAck and zeroes the counter.
                    if(nackCount++>2) {
                        AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK: NackCount is over than " + nackCount + " Send ACK in force!!!");
                        AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK:    | ACK_RSP --------->|                   |  ");
                        forceAck = true;
                        nackCount = 0;
                    }
                    AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:ACK - Reset seq to start seq : " + ByteUtils.UNSIGNED16(currentSeq) + "Continues NAK --> " + nackCount);
                    len = 3;
                }

                break;
            case DEV_PARAMID_UNUSED_1: // unknown command
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    |                   | <------ UNUSED(0x04) |  ");
                break;
            case DEV_PARAMID_UNUSED_2: // unknown command
                AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    |                   | <------ UNUSED(0x05) |  ");
                break;
            case DEV_PARAMID_HOVER_MODE_RSP:
                if(data.length < 2) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:HOVER - PROTOCOL:    |                   | <------ HOVER_RSP(" + data[1] + ") | ");
                notifyStreaming(NotificationType.NS_HOVER_MODE, new PenByteMessage(this, (byte)data[1],(byte)0));
                break;
            case DEV_PARAMID_UNUSED_3: // unknown command
                AppLog.debug("PGPenInterface", "PEN:CMD:UNUSED_3 - PROTOCOL:    |                   | <------ UNUSED(0x09) |  ");
                break;
            case DEV_PARAMID_FLOW_CONTROL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:FLOW - PROTOCOL:    |                   | <---------- FLOW_RSP |  ");
                if(data.length < 2) {
                    break;
                }
                notifyStreaming(NotificationType.NS_FLOW_CTROL, new PenByteMessage(this, (byte)data[1],(byte)0));
                break;
            case DEV_PARAMID_UNUSED_4:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <------ UNUSED(0x0B) |  ");
                break;
            case DEV_PARAMID_UNUSED_5:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <------ UNUSED(0x0C) |  ");
                break;
            case DEV_PARAMID_SOUND_CONTROL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <-------- SOUND CTRL |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_SOUND_CTRL, new PenByteMessage(this, (byte)data[1],(byte)data[2]));
                break;
            case DEV_PARAMID_IDLE_SLEEP_CONTROL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <--- IDLE SLEEP CTRL |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_IDLE_SLEEP, new PenByteMessage(this, (byte)data[1],(byte)data[2]));
                break;
            case DEV_PARAMID_CONNECTION_SLEEP_CONTROL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <---- CON SLEEP CTRL |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_CONNECT_SLEEP, new PenByteMessage(this, (byte)data[1],(byte)data[2]));
                break;
            case DEV_PARAMID_UNDEFINED3: // unknown command
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <------ UNUSED(0x10) |  ");
                break;
            case DEV_PARAMID_UNDEFINED4: // unknown command
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <------ UNUSED(0x11) |  ");
                break;
            case DEV_PARAMID_NOCONNECTION_ERROR_NOTI_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <----- NO CONN ALARM |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_NO_CONNECT_ALARM, new PenByteMessage(this, (byte)data[1],(byte)data[2]));
                break;
            case DEV_PARAMID_SLEEP_NOTI_CONTROL_RSP:
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | <-------- SLEEP_NOTI |  ");
                if(data.length < 3) {
                    break;
                }
                AppLog.debug("PGPenInterface", "PEN:CMD:    |                   | [ " + data[1] + " ] [ " + data[2] + " ]");
                notifyStreaming(NotificationType.NS_SLEEP_NOTI, new PenByteMessage(this, (byte)data[1],(byte)data[2]));
                break;
            case RHC_DEV_UNKNOWN:
            default:
                AppLog.debug("PGPenInterface", "PEN:CMD:   <--------------------- X.UNKNOWN  ");
                break;
        }
        // len is nonzero only for the repeated-RTS CTS reply and the ACK/NAK reply, whose cmd_data
        // was filled above.
        if(len > 0) {
            sendPacket(cmd_data, (byte) len);
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Byte 0 is the status, also used as checkAckSeq's log label (5 down, 6 up); byte 1 is the
     * seq. A rejected event is dropped, and the first rejection in a run is replaced by a
     * synthetic pen-up (status 6), which ends any stroke in progress for the listener.
     */
    protected void handlePenEvent(byte[] data) {
        if(data.length < 2) {
            return;
        }
        seqOk = checkAckSeq(data[0], data[1]);
        if (seqOk) { // seq_ok, so notify the pen event.
            notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, data[0], data[1]));
        } else {
            if(mismatchCount == 1) {
                notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, (short) 6, (byte) 0));
            }
        }
    }
    int state = 0;
    int shortPacketSize = 13;
    int longPacketSize = 30;
    /**
     * Last coordinate passed to notifyStreaming, whether muted or not.
     */
    private PenCoordinateMessage lastStreamEvent = null;
    /**
     * When true, notifyStreaming withholds pen positions and pen up/down, and memory reports
     * toggle responseTimer.
     */
    private boolean muted;
    /**
     * Started by one muted memory report and stopped by the next.
     */
    private DummyPenThread responseTimer;
    /**
     * Decodes a coordinate payload of at least 14 bytes with little-endian fields: bytes 0..7 page
     * address, 8..9 x, 10..11 y, 12 pressure, 13 seq. Copying them into a big-endian ByteBuffer in
     * reverse byte order lets getLong and getShort read the values. Example: data[8] = 0x34 and
     * data[9] = 0x12 land at buffer positions 9 and 8, so getShort(8) gives x = 0x1234.
     */
    protected void handleCoordinate(byte[] data) {
        if(data.length < 14) {
            return;
        }
        ByteBuffer buf = ByteBuffer.allocate(data.length);
        ((Buffer) buf).position(0);
        buf.put(data[7]);
        buf.put(data[6]);
        buf.put(data[5]);
        buf.put(data[4]);
        buf.put(data[3]);
        buf.put(data[2]);
        buf.put(data[1]);
        buf.put(data[0]);
        buf.put(data[9]);
        buf.put(data[8]);
        buf.put(data[11]);
        buf.put(data[10]);
        buf.put(data[12]);
        // Save for next Buffered coordinate.
        System.arraycopy(data, 0, coordCache, 0, 8);
        // The cache is filled before the seq check, so even a rejected packet sets the page that
        // later buffered packets use.
        long page     = buf.getLong(0);
        short x       = buf.getShort(8);
        short y       = buf.getShort(10);
        // Pressure and seq are single bytes read straight from data. x and y are signed shorts, so
        // raw values from 0x8000 up come out negative.
        byte pressure = data[12];
        byte seq      = data[13];

        seqOk = checkAckSeq(0, seq);
        if (seqOk) {
            notifyStreaming(NotificationType.NS_COORDINATE, new PenCoordinateMessage(this, 0, page, x, y, pressure, seq));
        } else {
            if(mismatchCount == 1) {
                notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, (short) 6, (byte) 0));
            }
        }
    }
    /**
     * Decodes a payload holding two samples that carry no page address. The first sample delivered
     * uses bytes 8..9 x, 10..11 y, 12 pressure and 13 seq; the second uses bytes 0..1 x, 2..3 y, 4
     * pressure and 5 seq. Bytes 6 and 7 are copied into the buffer but never read. Both samples
     * take their page from coordCache, which holds the last full coordinate packet's page.
     */
    protected void handleCoordinateBuffered(byte[] clone) {
        if(clone.length < 14) {
            return;
        }
        ByteBuffer buf = ByteBuffer.allocate(clone.length);
        ((Buffer) buf).position(0);
        // Positions 0..3 receive the second sample's x and y byte-swapped, so getShort(0) and
        // getShort(2) read them. Positions 4..7 keep their original order.
        buf.put(clone[1]);
        buf.put(clone[0]);
        buf.put(clone[3]);
        buf.put(clone[2]);
        buf.put(clone[4]);
        buf.put(clone[5]);
        buf.put(clone[6]);
        buf.put(clone[7]);
        buf.put(clone[9]);
        buf.put(clone[8]);
        buf.put(clone[11]);
        buf.put(clone[10]);
        buf.put(clone[12]);
        // The page address comes from the last full coordinate.
        short x = 0;
        short y = 0;
        byte pressure = 0;
        byte seq = 0;
        x        = buf.getShort(8);
        y        = buf.getShort(10);
        pressure = clone[12];
        seq      = clone[13];
        seqOk = checkAckSeq(0, seq);
        if(seqOk) {
            // The cached page bytes are reversed the same way handleCoordinate does it, and the
            // buffer is rebuilt for each accepted sample.
            ByteBuffer recev = ByteBuffer.allocate(coordCache.length);
            ((Buffer) recev).position(0);
            recev.put(coordCache[7]);
            recev.put(coordCache[6]);
            recev.put(coordCache[5]);
            recev.put(coordCache[4]);
            recev.put(coordCache[3]);
            recev.put(coordCache[2]);
            recev.put(coordCache[1]);
            recev.put(coordCache[0]);
            long page = recev.getLong(0);
            notifyStreaming(NotificationType.NS_COORDINATE, new PenCoordinateMessage(this, 0,page, x, y, pressure, seq));
        } else {
            if(mismatchCount == 1) {
                notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, (short) 6, (byte) 0));
            }
            // After a rejected first sample, the second is never checked, so its seq does not
            // count toward mismatchCount.
            return;
        }

        // Next normalized coordinate.
        x        = buf.getShort(0);
        y        = buf.getShort(2);
        pressure = clone[4];
        seq      = clone[5];
        // Outside low-latency mode, this seq must follow the first sample's, because accepting the
        // first already advanced currentSeq.
        seqOk = checkAckSeq(0, seq);
        if(seqOk) {
            ByteBuffer recev = ByteBuffer.allocate(coordCache.length);
            ((Buffer) recev).position(0);
            recev.put(coordCache[7]);
            recev.put(coordCache[6]);
            recev.put(coordCache[5]);
            recev.put(coordCache[4]);
            recev.put(coordCache[3]);
            recev.put(coordCache[2]);
            recev.put(coordCache[1]);
            recev.put(coordCache[0]);
            long page = recev.getLong(0);
            notifyStreaming(NotificationType.NS_COORDINATE, new PenCoordinateMessage(this, 0,page,
                    x, y, pressure, seq));
        } else {
            if(mismatchCount == 1) {
                notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, (short) 6, (byte) 0));
            }
        }
    }
    /**
     * Bytes 0 and 1 go into the PenShortMessage, and byte 1 is the seq, checked with action 1 for
     * its log label. Rejected reports are logged and dropped; the first rejection in a run becomes
     * a synthetic pen-up.
     */
    protected void handleNoCoordinate(byte[] data) {
        if(data.length < 2) {
            return;
        }
        seqOk = checkAckSeq(1, data[1]);
        if (seqOk) {
            notifyStreaming(NotificationType.NS_NO_COORDINATE, new PenShortMessage(this, data[0], data[1]));
        } else {
            AppLog.debug("PGPenInterface", "[BLE:PROTOCOL:SEQ] discard NoCoordinate. SEQ: " + ByteUtils.UNSIGNED16(data[1]));
            if(mismatchCount == 1) {
                notifyStreaming(NotificationType.NS_EVENT, new PenStatusMessage(this, (short) 6, (byte) 0));
            }
        }
    }
    /**
     * Completes the handshake. On the first pen info of a session, it replies CTS, parses the
     * info, announces the new session, and waits 100 ms before marking the session started. Every
     * pen info, first or repeated, reports STATE_CONNECTED and sets penInfoReceived. Payloads
     * under 14 bytes are dropped, which matches the highest index parsePenInfo reads.
     */
    protected void handlePenInfo(byte[] data) {
        PenInfoMessage penInfo = null;
        AppLog.debug("PGPenInterface", "PEN:CMD:PROTOCOL:    |                   |<-------- PEN_INFO |  ");
        if(data.length < 14) {
            return;
        }
        if(sessionStarted == false) {
            // If parsing throws, CTS has already gone out but sessionStarted stays false, so the
            // next pen info repeats all three steps.
            sendCommand(HostParamId.HOST_PARAMID_CTS, hostLowLatency? (byte) 0x02 : (byte) 0x00, (byte) 0);
            penInfo = parsePenInfo(data);
            notifyConnection(ConnectionCode.NC_NEW_SESSION, penInfo);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sessionStarted = true;
        }
        this.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(this, ManagerState.STATE_CONNECTED,ConnectionReason.REASON_NONE));
        AppLog.debug("PGPenInterface", "BLE:DEBUG: GOT A PENIFNO");
        penInfoReceived = true;
    }
    /**
     * Applies verifyChecksum's rule at offset 0: byte 2 holds the payload length, and byte
     * length+3 holds the sum of bytes 1 through length+2.
     */
    protected boolean verifyPacketChecksum(byte[] data) {
        boolean valid = false;
        if(data.length < 3) {
            return false;
        }
        int payloadSize = ((int)data[2] + 2); // LENGTH + 2
        if(payloadSize < 2 || payloadSize + 1 >= data.length) {
            return false;
        }
        byte cksum = 0;
        for(int i = 0; i < payloadSize; i++) {
            cksum += data[i + 1];
        }
        if(cksum == data[payloadSize + 1]) {
            valid = true;
        }
        return valid;

    }

    /**
     * Every field is little-endian, so the high byte's hex text is written first. Layout: 0..1
     * firmware version (kept as text), 2..9 pen id, 10..11 vendor id, 12..13 product id. The ids
     * are parsed in base 16. The vendor and product ids keep their 16-bit pattern, so text from
     * 8000 is stored as a negative short; Long.parseLong throws NumberFormatException for a pen id
     * above 7FFFFFFFFFFFFFFF, which is no valid serial number.
     */
    protected PenInfoMessage parsePenInfo(byte[] data) { // pen information
        PenInfoMessage penInfo;
        String productId;
        String vendorId;
        String penId;
        String firmwareVersion;

        // utils must be assigned before this runs, because the field starts out null.
        AppLog.info("PGPenInterface", "BLE:DEBUG:PENINFO: PenInfo Size : " + data.length);
        firmwareVersion = new StringBuilder(
                String.valueOf(utils.bytesToHex(data[1])))
                .append(utils.bytesToHex(data[0])).toString();

        penId = new StringBuilder(
                String.valueOf(utils.bytesToHex(data[9])))
                .append(utils.bytesToHex(data[8])).append(utils.bytesToHex(data[7]))
                .append(utils.bytesToHex(data[6])).append(utils.bytesToHex(data[5]))
                .append(utils.bytesToHex(data[4])).append(utils.bytesToHex(data[3]))
                .append(utils.bytesToHex(data[2])).toString();

        vendorId = new StringBuilder(
                String.valueOf(utils.bytesToHex(data[11]))).append(
                utils.bytesToHex(data[10])).toString();

        productId = new StringBuilder(
                String.valueOf(utils.bytesToHex(data[13])))
                .append(utils.bytesToHex(data[12])).toString();

        // mode is whatever operationMode the last RTS or mode-change response stored.
        penInfo = new PenInfoMessage(this, Long.parseLong(penId, 16), (short) Integer.parseInt(vendorId, 16), (short) Integer.parseInt(productId, 16), firmwareVersion, operationMode);

        return penInfo;
    }
}
