/*
 * Wraps an OtaFileReader, which the constructor opens at once, and counts bytes as callers pull
 * the firmware block by block through readNextBlock. A null reader means opening failed, so getCrc
 * and getFileSize return -1, readNextBlock returns null and isComplete returns false.
 */
package com.rallavio.lib.ota.firmware;

import android.content.Context;

import com.rallavio.lib.log.AppLog;

public class FirmwareImage
{
	/**
	 * OtaFileReader also uses this as its log tag, through its owner reference.
	 */
	final String tag = "OTABlockManager";
    /**
     * OtaFileReader reads this for the cache directory and the asset manager, so it must be set
     * before openFirmware runs.
     */
    Context context = null;
    private OtaFileReader reader = null;
    byte[] currentBlock = null;
    long bytesProcessed = 0;
    int blockIndex = 0;
    public FirmwareImage(final Context context, String firmwareName)
    {
        this.context = context;
        openFirmware(firmwareName);
    }

	private void openFirmware(String firmwareName)
    {
        try {
            reader = new OtaFileReader(this, firmwareName);
            if (!reader.open()) {
                reader = null;
            }
        }
        catch(Exception e){
            AppLog.error(tag, "OTA::Exeption@Intialize() " + e.getMessage());
            reader = null;
        }

        bytesProcessed = 0;
	}



    public void close()
    {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    public int getCrc()
    {
        if (reader == null) return -1;
        return reader.getCrc();
    }

    public long getFileSize()
    {
        if (reader == null) return -1;
        return reader.getFileSize();
    }

    public byte[] getCurrentBlock() {
        return currentBlock;
    }

    public void unreadBlock() {
         // Only the byte count is rolled back; the stream position and currentBlock stay as they
         // are.
         bytesProcessed -= currentBlock.length;
    }

    public long getBytesProcessed() {
        return bytesProcessed;
    }


    public byte[] readNextBlock() {
        if (reader == null) return null;
        currentBlock = reader.readBlock();
        bytesProcessed += currentBlock.length;
        return currentBlock;
    }

    public boolean isComplete() {
        if (reader == null) return false;
        // For a 1024-byte payload, reads of 900 and then 124 bytes bring the count to 1024 and
        // make this true.
        return bytesProcessed >= reader.getFileSize();

    }
}
