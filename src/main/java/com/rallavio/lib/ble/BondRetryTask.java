/*
 * Polls the owner's bonding state for the pen's device once a second, up to twenty times, on
 * whatever thread runs it. Once the device is bonded, it reports a connecting state and opens a
 * new GATT connection through the owner's callback. If the checks run out, it reports a connect
 * failure with a bonding-failed reason.
 */
package com.rallavio.lib.ble;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pen2.ConnectionCode;
import com.rallavio.lib.pen2.PenSettingMessage;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;

/**
 * Waits for the pen to be bonded, then reconnects GATT or reports a bonding failure.
 */
class BondRetryTask implements Runnable {
    final BleInterface owner;

    BondRetryTask(BleInterface owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean isBonded = false;
        int retryCount = 0;
        // With the post-increment check, isBonded is called with counts 1 to 20. That makes twenty
        // checks and up to about twenty seconds, counting the sleep after the last failed check.
        int retryTimes = 20;

        // retry to check the pairing state.
        while (retryCount++ < retryTimes) {
            AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - check pairing status - retry --> " + retryCount);
            if (owner.isBonded(owner.device)) {
                isBonded = true;
                AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - re-bonded success");
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // Bonding process is completed, call connectGatt(...)
        if (isBonded) {
            AppLog.debug("PGBLEInterface", "PEN:CONNECT:BOND - reconnect after being paired");
            // The connecting state is sent before connectGatt, so listeners hear it before any
            // callback from the new connection.
            owner.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(owner, ManagerState.STATE_CONNECTING, ConnectionReason.REASON_NONE));
            owner.gatt = owner.device.connectGatt(owner.context, false, owner.gattCallback);

        } else {
            AppLog.error("PGBLEInterface", "PEN:CONNECT:BOND ---------------------------");
            AppLog.error("PGBLEInterface", "PEN:CONNECT:BOND - Bonding failed");
            AppLog.error("PGBLEInterface", "PEN:CONNECT:BOND ---------------------------");
            owner.notifyConnection(ConnectionCode.NC_CONNECT_STATE, new PenSettingMessage(owner, ManagerState.STATE_CONNECT_FAILED,
                    ConnectionReason.REASON_BONDING_FAILED));
        }

    }
}
