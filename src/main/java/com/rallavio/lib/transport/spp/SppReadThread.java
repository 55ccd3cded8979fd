/*
 * Reads the SPP input stream in a loop and hands each non-empty chunk to
 * SppConnection.onDataReceived while the shared spp.reading flag stays set. The loop ends on end
 * of stream, a read error, or closeStream, which clears the flag and closes the socket so a
 * blocked read fails; then STATE_DISCONNECTED with REASON_SOCKET_ERROR is sent.
 */
package com.rallavio.lib.transport.spp;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.ConnectionCode;
import com.rallavio.lib.pen2.PenSettingMessage;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

import java.io.IOException;

/**
 * SPP read stream thread
 */

class SppReadThread extends Thread {

    final SppConnection spp;

    SppReadThread(SppConnection spp) {
        this.spp = spp;
    }

    public void shutdown() {
        closeStream();
    }

    /**
     * Nulls spp.socket only after a successful close; this is the same field SppConnectTask and
     * abortConnect use.
     */
    public void closeStream() {
        spp.reading = false;
        try {
            if (spp.socket != null) {
                spp.socket.close();
                spp.socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        int bytes = 0; // this variable store read length value
        byte[] buffer = new byte[1024]; //read data store buffer
        int excepCount = 0;

        spp.reading = true;

        AppLog.i("PGSPPInterface", "SPP:CONNECT:READ THREAD - Running");

        while (spp.reading) {

            try {
                bytes = spp.inputStream.read(buffer);
                // A read of 0 bytes just loops again; only a negative count, meaning end of
                // stream, stops the loop.
                if (bytes > 0) {
                    spp.onDataReceived(buffer, bytes);
                } else if (bytes < 0) {
                    // End of stream: the remote side closed the connection.
                    spp.reading = false;
                }

            } catch (IOException e) {
                AppLog.e("PGSPPInterface", "SPP:CONNECT:READ THREAD - EXIT BY EXCEPTION " + e.getMessage() + " nExceptionCount:" + excepCount);
                e.printStackTrace();
                spp.reading = false;
            }

        }

        spp.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(spp, ManagerState.STATE_DISCONNECTED, ConnectionReason.REASON_SOCKET_ERROR));

        AppLog.i("PGSPPInterface", "SPP:CONNECT:THREAD - EXITED");
        AppLog.i("PGSPPInterface", "SPP:CONNECT:THREAD - ------------------------------------------");
    }
}
