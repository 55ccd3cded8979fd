/*
 * Receives OtaManager callbacks for one UpdateTask and turns them into task counters, fragment
 * state and wake-ups of the task's waiting loop. onStart sizes the progress bar and enters
 * STARTED. onProgress records the bytes sent. onComplete marks the transfer done and enters
 * UPLOADED. onError flags an interrupt and hands the abort to the fragment's handler.
 */
package com.rallavio.penhub2.ui.firmware;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ota.firmware.OtaCallback;
import com.rallavio.penhub2.R;

class OtaStatusListener implements OtaCallback {
    final UpdateTask task;

    OtaStatusListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onError() {
        AppLog.c("FirmwareUpdateFragment", "OTA::Status::onOTAError()");
        // onError does not notify the lock. The waiting loop is woken when ErrorRunnable's
        // stopUpdateTask reaches stopTransfer.
        this.task.fragment.interruptRequested = true;
        this.task.fragment.handler.post(new ErrorRunnable(this));
    }

    @Override
    public void onStart(int totalSize, int blockSize, int blockCnt) {
        AppLog.c("FirmwareUpdateFragment", "OTA::Status::onOTAInitailze()::totalSize: " + totalSize + " blockSize: " + blockSize + " blockCnt: " + blockCnt);
        task.totalSize = totalSize;
        task.fragment.progressBar.setMax(totalSize);
        task.fragment.statusMessage = task.fragment.getResources().getString(R.string.MSG_UPLOADING_FIRMWARE);
        task.fragment.state = UpdateState.STATE_STARTED;
    }

    @Override
    public void onProgress(int transferSize, int cnt, int trasnferTime) {
        AppLog.c("FirmwareUpdateFragment", "OTA::Status::onOTATransferSize::size: " + transferSize + " cnt: " + cnt + " trasnferTime: " + trasnferTime);
        this.task.transferredSize = transferSize;
        this.task.progress = transferSize;
        // notify must be called while holding the same monitor the loop waits on; otherwise it
        // throws IllegalMonitorStateException.
        synchronized(this.task.lock) {
            this.task.lock.notify();
        }
    }

    @Override
    public void onComplete(int blockSize) {
        AppLog.c("FirmwareUpdateFragment", "OTA::Status::onOTADone()");
        this.task.fragment.transferDone = true;
        this.task.fragment.statusMessage = this.task.fragment.getResources().getString(R.string.MSG_WAIT_FOR_PEN_IS_OFF);
        this.task.fragment.state = UpdateState.STATE_UPLOADED;
        synchronized(this.task.lock) {
            this.task.lock.notify();
        }
    }
}
