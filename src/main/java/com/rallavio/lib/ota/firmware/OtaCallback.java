/*
 * Receives upgrade events: start with size and block figures, progress, completion time, or
 * failure.
 */
package com.rallavio.lib.ota.firmware;

public interface OtaCallback {
    public void onStart(int length, int blockSize, int blocksCount);
    public void onProgress(int percent, int blockIndex, int elapsedTime);
    public void onComplete(int elapsedTime);
    public void onError();
}
