/*
 * Fires when no store answer comes within the 4-second window: it resends the current block and
 * its store request, then re-arms the timer while retries remain, or else reports an error. An
 * abort stops it before any send.
 */
package com.rallavio.lib.ota.firmware;

import com.rallavio.lib.log.AppLog;

import java.util.TimerTask;

class OtaTimeoutTask extends TimerTask {
    final OtaManager owner;

    OtaTimeoutTask(OtaManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.aborted) {
            return;
        }
        owner.sendBlocks(true);
        owner.sendDataStore();

        // Each firing resends before this check, so a run of timeouts from zero resends six times
        // and re-arms five before the error; the count is shared with the reject path.
        if(owner.retryCount++ < 5) {
            owner.startTimeout();
        } else {
            AppLog.debug(owner.tag, "OTA:SENDING - TIMEOUT - Reached to max try : " + owner.retryCount);
            OtaCallback cb = owner.callback;
            if(cb != null) {
                cb.onError();
            } else {
                AppLog.debug(owner.tag, "OTA:SENDING - TIMEOUT - Cannot notify error");
            }
        }
    }
}
