/*
 * Drives a firmware upgrade as a request/answer exchange over a BLE channel. sendReset feeds a
 * synthetic init command through dispatch, and each device answer, delivered via OtaPacketHandler,
 * is handled by handleResponse on its own thread. The init answer and each stored block lead to
 * the next block's data chunks, a 4-second resend timer and a store request carrying the block's
 * CRC; the last stored block leads to the done request. Rejections and timeouts resend the current
 * block, sharing retryCount, until the budget is spent and onError is raised; abort closes the
 * image and drops the callback.
 */
package com.rallavio.lib.ota.firmware;

import android.content.Context;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ble.BleInterface;
import com.rallavio.lib.util.PGUtils;

import java.util.Timer;

public class OtaManager {
    final String tag = "OTAManager";

    /**
     * Set by abort(). Once true, OtaPacketHandler stops dispatching incoming packets and nothing more
     * is sent.
     */
    volatile boolean aborted = false;
    /**
     * Counts resends of the current block. The reject path in handleResponse and OtaTimeoutTask
     * share it, and a stored block or a new upload clears it.
     */
    int retryCount = 0;

    /**
     * Whole seconds since the epoch when the init answer arrived; progress and completion times
     * are measured from it.
     */
    private long startTime = 0;
    /**
     * Counts stored blocks that were followed by another block; reported as the second onProgress
     * argument.
     */
    private int completedBlocks = 0;

    /**
     * Always 0, written as header byte 2 of every packet.
     */
    private final int reserved = 0;
    /**
     * Counts data chunks sent since initialize, across blocks and resends alike.
     */
    private int blockIndex = 0;

    private Context context;
    private BleInterface channel;
    /**
     * Holds only the most recently started receive thread.
     */
    private OtaReceiveThread workerThread = null;
    private PGUtils utils = null;
    /**
     * Package-visible so OtaTimeoutTask can raise onError; abort sets it to null, so
     * handleResponse and OtaTimeoutTask copy it to a local before the null check.
     */
    OtaCallback callback = null;
    private FirmwareImage firmware = null;

    /**
     * Registered on the BLE channel by initialize, so incoming packets reach dispatch through it.
     */
    private OtaPacketListener listener = new OtaPacketHandler(this);

    /**
     * Replaced on every startTimeout, since a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    /**
     * Context must be set before initialize, which needs it for both the BLE channel and the
     * firmware image.
     */
    public OtaManager(Context appContext, OtaCallback otaCallback, String mFilePath) {
        context = appContext;
        callback = otaCallback;
        initialize(mFilePath);
    }

    // Header: command code, length, reserved, CRC-8 of the payload
    private byte[] buildPacket(OtaRequestCode request, byte[] payload) {
        byte payloadLength = 0;
        byte crc8 = 0;

        if(payload != null) {
            payloadLength = (byte)payload.length;
        }

        int packetLength = payloadLength + 4;

        byte packet[] = new byte[packetLength];

        packet[0] =(byte)request.code;
        // The length byte counts the payload plus 2, so a 12-byte chunk gives 14 in a 16-byte
        // packet and an empty payload gives 2 in a 4-byte packet.
        packet[1] = (byte)(payloadLength + 2);
        packet[2] = (byte)reserved;

        if(payloadLength > 0) {
            crc8 = PGUtils.crc8(payload, payloadLength, (byte)0);
            packet[3] = crc8;
            System.arraycopy(payload, 0, packet, 4, payloadLength);
        } else {
            // Without a payload the CRC byte is 0; sendDataStore and sendDone then overwrite it
            // with a block CRC.
            packet[3] = 0;
        }

        return packet;
    }

    final void startTimeout() {
        // Arming again cancels the old timer with its pending task, then schedules one new
        // OtaTimeoutTask 4 seconds out.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new OtaTimeoutTask(this), 4000L);
    }

    /**
     * Cancels the whole timer, not only the pending task. The retry budget is left as it is.
     */
    private void stopTimeout() {
        timer.cancel();
    }

    public int findRequestIndex(byte code) {
        // Linear search over the enum; -1 means no command has this code.
        int index =  -1;

        for(int i = 0; i < OtaRequestCode.values().length; i++) {
            if(OtaRequestCode.values()[i].code == code) {
                index = i;
                break;
            }
        }

        return index;
    }

    public OtaRequestCode requestAt(int position) {
        return OtaRequestCode.values()[position];
    }

    public OtaResultCode handleResponse(byte[] payload) {
        // Byte 1 holds the command code and byte 3 the result code; a payload under 4 bytes, or a
        // code in neither enum, makes a lookup throw and ends the receive thread.
        OtaRequestCode request = requestAt(findRequestIndex(payload[1]));
        OtaResultCode result = resultAt(findResultIndex(payload[3]));

        switch (request) {
            // Reached through sendReset's synthetic packet; the result byte is ignored here, and
            // the channel is switched to mode 7 before the init packet goes out.
            case FW_UPGRADE_REQ_INIT: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_REQ_INIT ---------------------->");
                channel.setOpMode((byte) 7);
                sendInit();
            }
            break;

            case FW_UPGRADE_RSP_INIT: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_INIT----------------------->");
                // Elapsed times count whole seconds from this answer, and the retry budget starts
                // fresh for the first block.
                startTime = System.currentTimeMillis() / 1000;
                retryCount = 0;
                if(isSuccess(result)) {
                    // Order matters: the block's chunks go first, then the resend timer, then the
                    // store request carrying its CRC, whose answer may come before this thread
                    // goes on and must find the timer to stop.
                    sendBlocks(false);
                    startTimeout();
                    sendDataStore();
                } else {
                    AppLog.error(tag, "OTA:SENDING - FW_UPGRADE_RSP_INIT : Error");
                    OtaCallback cb = callback;
                    if(cb != null) {
                        cb.onError();
                    }
                }
            }
            break;

            case FW_UPGRADE_REQ_SEND_DATA: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_SEND_DATA ----------------->");
            }
            break;

            case FW_UPGRADE_RSP_SEND_DATA: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_SEND_DATA ----------------->");
            }
            break;
            case FW_UPGRADE_REQ_SEND_DATA_STORE: {
                    AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_SEND_DATA ----------------->");
            }
            break;
            case FW_UPGRADE_RSP_SEND_DATA_STORE: {
                // Any store answer ends the pending resend timer before the next step arms a new
                // one.
                stopTimeout();
                if(isSuccess(result)) {
                    AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_SEND_DATA_SOTRE ------->  Success");
                    // After the last block is stored only the done request goes out; otherwise the
                    // next block runs the same chunks, timer and store sequence as after the init
                    // answer.
                    if(firmware.isComplete()) {
                        sendDone();
                    } else {
                        sendBlocks(false);
                        startTimeout();
                        sendDataStore();
                        completedBlocks++;
                    }
                    firmware.getFileSize();
                    retryCount = 0;

                    OtaCallback cb = callback;
                    if(cb != null) {
                        // Passes bytes processed so far in the first argument, then the
                        // stored-block count and seconds since the init answer.
                        cb.onProgress((int) firmware.getBytesProcessed(),
                                completedBlocks,
                                (int)((System.currentTimeMillis() / 1000 ) - startTime));
                    }
                } else {
                    try {
                        // Pauses 100 ms before resending the rejected block; an interrupt is
                        // printed and the resend still goes ahead.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Post-increment: rejections at counts 0 to 4 resend, five in all, and with no
                    // timeouts between, the sixth raises onError; timeouts add to the same count.
                    if((retryCount++) < 5) {
                        AppLog.debug(tag, "OTA::SENDING - retry sending block --------------> " + retryCount);
                        sendBlocks(true);
                        startTimeout();
                        sendDataStore();
                    } else {
                        AppLog.error(tag, "OTA:SENDING - FW_UPGRADE_RSP_SEND_DATA_SOTRE --------------> Error");
                        OtaCallback cb = callback;
                        if(cb != null) {
                            cb.onError();
                        }
                    }
                }
            }
            break;

            case FW_UPGRADE_REQ_DONE: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_REQ_DONE ---------------------->");
            }
            break;

            case FW_UPGRADE_RSP_DONE: {
                long duration = 0;
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_DONE ---------------------->");
                // This duration is only logged; onComplete recomputes it from the clock.
                duration = (System.currentTimeMillis() / 1000) - startTime;
                AppLog.debug(tag, "OTA:SENDING - FW Upgrade Done Time : " + duration);
                stopTimeout();
                if(isSuccess(result)) {
                    AppLog.debug(tag, "OTA::FW_UPGRADE_RSP_DONE : Success");
                    // A successful done answer is returned as the DONE result instead of the
                    // device's own code.
                    result = OtaResultCode.FW_UPGRADE_RESULT_DONE;
                    OtaCallback cb = callback;
                    if(cb != null) {
                        cb.onComplete((int)((System.currentTimeMillis() / 1000) - startTime));
                    }
                } else {
                    AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_RSP_DONE : Error");
                    OtaCallback cb = callback;
                    if(cb != null) {
                        cb.onError();
                    }
                }

            }
            break;

            case FW_UPGRADE_ERROR: {
                AppLog.debug(tag, "OTA:SENDING - FW_UPGRADE_ERROR ------------------------->");
            }
            break;

            default:
                AppLog.debug(tag, "OTA:SENDING - Invalid command -------------------------->");
                break;
        }

        return result;
    }

    public void abort() {
        // Setting aborted halts the chunk loop in sendBlocks and makes sendDataStore return early;
        // the null callback silences later events, and the timeout task logs instead.
        firmware.close();
        aborted = true;
        callback = null;
        stopTimeout();
    }

    /**
     * Splits one block into data packets of up to 12 bytes; a 30-byte block goes out as 12, 12 and
     * 6. With resend, the current block is sent again, still counted once in the bytes processed.
     * Otherwise the next block is fetched. A null block sends nothing.
     */
    public void sendBlocks(boolean resend) {
        int blockSize = 0;
        int totalSize = 0;

        byte[] fileBytes = null;

        // A resend reuses the block the image already holds; otherwise the image advances to its
        // next block.
        if (resend) {
            fileBytes = firmware.getCurrentBlock();
            if (fileBytes != null) {
                totalSize = fileBytes.length;
            }
        } else {
            fileBytes = firmware.readNextBlock();
            if (fileBytes != null) {
                totalSize = fileBytes.length;
            }
        }

        // An abort ends the block being sent, so a new run does not hear this one.
        for (int i = 0; i < totalSize && !aborted; i += blockSize) {
            // Chunks are 12 bytes except the last, which takes the remainder.
            if (totalSize - i >= 12) {
                blockSize = 12;
            } else {
                blockSize = totalSize - i;
            }

            byte[] temp = new byte[blockSize];
            System.arraycopy(fileBytes, i, temp, 0, blockSize);

            byte[] packet = buildPacket(OtaRequestCode.FW_UPGRADE_REQ_SEND_DATA, temp);

            // A failed send is only logged; the loop goes on with the next chunk.
            if (!channel.sendOtaPacket(packet, packet.length)) {
                AppLog.error(tag, "OTA:RSP -------------------------------------->  Sending block is error");
            }

            blockIndex++;
        }
    }

    boolean isSuccess(OtaResultCode result) {
        // Starts true, so a case that leaves it untouched counts as success, as
        // FW_UPGRADE_RESULT_WRITE_SUCCESS does.
        boolean success = true;

        switch(result) {
            case FW_UPGRADE_RESULT_SUCCESS: {
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_SUCCESS");
                success = true;
            }
            break;

            case FW_UPGRADE_RESULT_WRITE_SUCCESS: {
            }
            break;

            case FW_UPGRADE_RESULT_ERROR: {
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_STATE: {
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR_STATE");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_WRITE: {
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR_WRITE");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_FILE_SIZE: {
                AppLog.error(tag, "OTA:RSP - FW_UPGRADE_RESULT_ERROR_FILE_SIZE");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_FILE_CRC: {
                AppLog.debug(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR_FILE_CRC");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_BLOCK_CRC:{
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR_BLOCK_CRC");
                success = false;
            }
            break;

            case FW_UPGRADE_RESULT_ERROR_DATA_INVALIED: {
                AppLog.error(tag, "OTA:SENDING --------------------------------------------> FW_UPGRADE_RESULT_ERROR_DATA_INVALIED");
                success = false;
            }
            break;

            // Codes with no case here, FW_UPGRADE_RESULT_DONE included, count as failure.
            default: {
                success = false;
            }
            break;
        }

        return success;
    }

    public boolean initialize(String filePath) {
        AppLog.debug(tag, "OTA::Initialize()");

        channel = BleInterface.getInstance(context);
        channel.setListener(listener);

        // Its block reads feed sendBlocks, sendDataStore and sendDone.
        firmware = new FirmwareImage(context, filePath);

        utils = new PGUtils();
        blockIndex = 0;

        // Returns true on every call; no step here reports failure.
        return true;
    }

    public int findResultIndex(byte code) {
        // Linear search over the result enum; -1 means the byte matches no result.
        int index =  -1;

        for(int i = 0; i < OtaResultCode.values().length; i++) {
            if(OtaResultCode.values()[i].code == code) {
                index = i;
                break;
            }
        }

        return index;
    }

    public OtaResultCode resultAt(int position) {
        return OtaResultCode.values()[position];
    }

    public void sendInit()   {
        byte[] packet;
        long fwLength = 0;
        byte[] fwCrcBytes = new byte[2];

        // Six zero bytes only size the packet: 4 header plus 6 gives 10 bytes with length byte 8;
        // the real fields are written afterwards.
        byte payload[] = new byte[6];

        packet = buildPacket(OtaRequestCode.FW_UPGRADE_REQ_INIT, payload);

        fwLength = firmware.getFileSize();
        int fwCrc = firmware.getCrc();

        fwCrcBytes[0] = (byte) (fwCrc >> 0 & 0xff);
        fwCrcBytes[1] = (byte) (fwCrc >> 8 & 0xff);

        // File length goes out little-endian in bytes 4 to 7, so 0x00012345 becomes 45 23 01 00.
        packet[4] = (byte)((fwLength >> 0 ) & 0x000000ff);
        packet[5] = (byte)((fwLength >> 8 ) & 0x000000ff);
        packet[6] = (byte)((fwLength >> 16 ) & 0x000000ff);
        packet[7] = (byte)((fwLength >> 24 ) & 0x000000ff);

        // The 16-bit file CRC follows in bytes 8 and 9, low byte first.
        packet[8] = fwCrcBytes[0];
        packet[9] = fwCrcBytes[1];

        // buildPacket computed its CRC over zeros, so the filled fields are copied back and the
        // CRC-8 recomputed over them.
        System.arraycopy(packet, 4, payload, 0, 6);

        packet[3] = PGUtils.crc8(payload, 6, (byte)0);

        channel.sendOtaPacket(packet, packet.length);

        AppLog.debug(tag, "OTA::File Size : " + fwLength + ", File Crc : " + utils.getHex(fwCrcBytes));

        if(callback != null) {
            // Block count uses whole 900-byte blocks, so a 10000-byte file reports 11.
            callback.onStart((int)fwLength, 900, (int)(fwLength / 900L));
        }
    }

    public void dispatch(byte[] payload) {
        // Each packet gets a fresh thread, so handleResponse with its sleeps and sends runs off
        // the caller; packets arriving close together are not ordered against each other.
        workerThread = new OtaReceiveThread(this, payload);
        workerThread.start();
    }

    public void sendDataStore() {
        byte[] packet;
        byte[] fileBytes;

        if (aborted) {
            return;
        }
        // The store request has no payload; its CRC byte carries the CRC-8 of the current block,
        // or stays 0 when there is none.
        packet = buildPacket(OtaRequestCode.FW_UPGRADE_REQ_SEND_DATA_STORE, null);

        fileBytes = firmware.getCurrentBlock();

        if(fileBytes != null) {
            packet[3] =  PGUtils.crc8(fileBytes, fileBytes.length, (byte)0);
        }

        channel.sendOtaPacket(packet, packet.length);
    }

    public void sendDone() {
        AppLog.debug(tag, "OTA::SendOTADone] Enter");
        byte[] packet;
        byte[] fileBytes;
        byte fileCrc;

        packet = buildPacket(OtaRequestCode.FW_UPGRADE_REQ_DONE, null);

        // The CRC sent with done is that of the last block the image returned, not of the whole
        // file.
        fileBytes = firmware.getCurrentBlock();

        fileCrc = PGUtils.crc8(fileBytes, fileBytes.length, (byte)0);

        packet[3] = fileCrc;

        channel.sendOtaPacket(packet, packet.length);
    }

    // Feeds a synthetic FW_UPGRADE_REQ_INIT packet to the handler to start the upgrade
    public void sendReset() {
        byte[] dummy = new byte[4];

        dummy[0] = -2;
        // Byte 1 carries the init request code so handleResponse takes its init branch; byte 3
        // maps to FW_UPGRADE_RESULT_WRITE_SUCCESS, which that branch does not read, and the array
        // must reach index 3.
        dummy[1] = (byte)OtaRequestCode.FW_UPGRADE_REQ_INIT.code;
        dummy[2] = 1;
        dummy[3] = 1;

        dispatch(dummy);
    }
}
