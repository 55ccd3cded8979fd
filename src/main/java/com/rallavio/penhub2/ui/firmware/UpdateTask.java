/*
 * Runs one firmware transfer as an AsyncTask. onPreExecute has the fragment build an OtaManager
 * wired to this task's OtaStatusListener, and it clears the fragment's done and interrupt flags.
 * The background thread then loops, publishing progress and waiting on lock until a callback or
 * stopTransfer notifies it. The loop ends on transferDone, interruptRequested or cancelled, and
 * onPostExecute then makes the fragment abort the OtaManager. Progress updates run on the UI
 * thread and write the bar, the percentage and the guide text.
 */
package com.rallavio.penhub2.ui.firmware;

import android.os.AsyncTask;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.ota.firmware.OtaCallback;

public class UpdateTask extends AsyncTask<String, Integer, String> {
    final FirmwareUpdateFragment fragment;
    int progress = 0;
    int totalSize = 0;
    int transferredSize = 0;
    Object lock = new Object();
    private boolean cancelled = false;
    private OtaCallback otaCallback = new OtaStatusListener(this);

    public UpdateTask(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    protected String runTransfer(String... params) {
        AppLog.b("FirmwareUpdateFragment", "OTA::Status::doInbackground() >>>>>>>>>>>>>>>>>>>>>");

        // publish progress each time the OTA callback signals the lock, until done or interrupted
        while(!this.cancelled) {
            publishProgress(new Integer[]{Integer.valueOf(this.progress)});
            if(this.fragment.transferDone || this.fragment.interruptRequested) {
                break;
            }

            synchronized(this.lock) {
                try {
                    // The flags are checked again under the lock because onComplete and
                    // stopTransfer set theirs before notifying under it. A signal sent before this
                    // point is therefore not slept through.
                    if(!this.cancelled && !this.fragment.transferDone && !this.fragment.interruptRequested) {
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        AppLog.a("FirmwareUpdateFragment", "OTA::Status::doInbackground() <<<<<<<<<<<<<<<<<<<<<<");
        return null;
    }

    public void stopTransfer() {
        this.cancelled = true;
        synchronized(this.lock) {
            this.lock.notify();
        }
    }

    protected void onTransferFinished(String result) {
        this.fragment.updateScreenMetrics();
        super.onPostExecute(result);
    }

    protected void onTransferProgress(Integer... values) {
        this.fragment.progressBar.setProgress(values[0].intValue());
        // Example: 51200 of 204800 bytes gives 0.25 * 100 = 25, shown as "25 %". Before onStart
        // both values are 0, 0f/0f is NaN, and the int cast yields 0.
        int percent = (int)((float)this.transferredSize / (float)this.totalSize * 100.0F);
        this.fragment.progressText.setText(new StringBuilder(String.valueOf(percent)).append(" %").toString());
        this.fragment.guideText.setText(this.fragment.statusMessage);
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... strings) {
        return this.runTransfer(strings);
    }

    @Override
    protected void onCancelled() {
        AppLog.a("FirmwareUpdateFragment", "OTA::Status::onCancelled()");
    }

    @Override
    protected void onPostExecute(String s) {
        this.onTransferFinished(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.initOta(this.otaCallback);
        this.fragment.interruptRequested = false;
        this.fragment.transferDone = false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.onTransferProgress(values);
    }
}
