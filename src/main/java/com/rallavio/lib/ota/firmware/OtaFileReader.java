/*
 * Turns a bundled firmware asset into a plain payload file and serves it in chunks. Calling open
 * runs extractFirmware on a fixed file in the owner's cache directory. The asset's 16-byte header
 * is dropped, the CRC and size of the rest are stored, the rest is written to that file, and a
 * FileInputStream over it is kept. readBlock then returns up to 900 bytes per call from that
 * stream, and getCrc and getFileSize return 0 until open has run.
 */
package com.rallavio.lib.ota.firmware;

import android.content.res.AssetManager;
import android.util.Log;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.PGUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OtaFileReader
{
	final FirmwareImage owner;
    private FileInputStream stream = null;
    private final String downloadPath;
    private String firmwarePath = null;
    private int crc = 0;
    private int fileSize = 0;

	public OtaFileReader(FirmwareImage owner, String firmwareName){
        this.owner = owner;
        // Every instance uses the same cache path, so each open overwrites the file left by an
        // earlier one.
        downloadPath = new File(owner.context.getCacheDir(), "v023_temp.pg").getPath();
        firmwarePath = "firmware/V023.pg";
        firmwarePath = "firmware/" + firmwareName;
	}


    /**
     * Calculate crc for the file data
     *
     * @param baData : firmware data
     * @return crc 16
     */
    private int calculateCrc(byte[] baData, int nSizeDataRead, int nBlockSize)
    {
        // The running CRC starts at 0 and is passed back into each crc16Update call, so the chunks
        // chain into one value over the whole array.
        int crc16 = 0;
        new PGUtils();

        if (baData == null){
            Log.e(owner.tag, "CalculateFileCRC] baData NULL");
            return -1;
        }

        int nFileSize = baData.length;
        int nRest = baData.length;

        if (baData.length > 0 ){
            try{
                // For 30 bytes from offset 0 with 12-byte blocks, the loop handles bytes 0-11 and
                // 12-23, and the tail step handles the last 6.
                byte[] tempBuff = new byte[nBlockSize];

                // full blocks of nBlockSize bytes
                while(nRest - nSizeDataRead >= nBlockSize){
                    System.arraycopy(baData, nSizeDataRead, tempBuff, 0, nBlockSize);
                    nSizeDataRead = nBlockSize + nSizeDataRead;
                    crc16 = PGUtils.crc16Update(tempBuff, nBlockSize, crc16);
                }
                // remaining bytes if length isn't a multiple of the block size
                if(nRest - nSizeDataRead > 0){
                    // The tail is copied to the front of the reused buffer and only its length is
                    // passed on, so stale bytes left from the previous block are not included.
                    System.arraycopy(baData, nSizeDataRead, tempBuff, 0, nRest - nSizeDataRead);
                    crc16 = PGUtils.crc16Update(tempBuff, nRest - nSizeDataRead, crc16);
                }

                Log.d(owner.tag, "OTA::CalculatedFileCRC] File Szie : " + nFileSize + ", CRC : " + crc16);

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return crc16;
    }


    private InputStream openAsset(String asset){
        AssetManager mgr = owner.context.getResources().getAssets();
        InputStream inputStream = null;
        if(mgr!= null){
            try {
                // On an IOException the error is logged and null is returned, which getStreamSize
                // treats as size 0.
                inputStream = mgr.open(asset);
            } catch (IOException e) {
                AppLog.error(owner.tag, "OTA::failed to open file of " + asset);
                e.printStackTrace();
            }
        }

        return inputStream;
    }

    private void closeStream2(InputStream stream){
        if(stream != null){
            AppLog.error(owner.tag, "OTA::closeStream() ");
            try {
                stream.close();
            } catch (Exception e) {}
        }
    }

    public int getStreamSize(InputStream stream){
        int size = 0;
        if(stream == null){
            AppLog.error(owner.tag, "OTA::getSize() - inputStream is null");
        }else{
            try{
                // available() is taken as the asset's whole length; the result is 0 if the stream
                // is null or the call fails.
                size = stream.available();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Reads the firmware asset, skips its 16-byte header, computes the CRC of the rest,
     * writes that data to the target file and returns a stream over it.
     */
    public FileInputStream extractFirmware(String targetFilePath)
    {
        final int CRC_BLOCK_SIZE = 12;

        FileInputStream res = null;

        InputStream inputStream = openAsset(firmwarePath);

        File file = new File(targetFilePath);

        if(file.exists() == false)
        {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                closeStream2(inputStream);
                return res;
            }
        }
        else	// remove and recreate to clear old data
        {
            try {
                // An existing file is deleted and recreated so that no bytes from an earlier,
                // longer payload remain.
                file.delete();
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                closeStream2(inputStream);
                return res;
            }
        }

        int streamSize = getStreamSize(inputStream);

        // /////////////////////////////////////////
        // read original file (size - 16 bytes header)
        fileSize = streamSize - 16;
        // For a 1040-byte asset, 16 header bytes are skipped and 1024 payload bytes are read,
        // which is also what getFileSize reports.
        int nReadSize = fileSize;

        byte[] newFirmware = new byte[nReadSize];

        byte[] sync = new byte[16];

        BufferedInputStream bis;
        try {
            bis = new BufferedInputStream(inputStream);
            // The header bytes go into sync and are not used further; reading them only moves the
            // stream past them.
            bis.read(sync, 0, 16);
            bis.read(newFirmware, 0, nReadSize);
            // Closing the buffered stream also closes the asset stream it wraps, before
            // closeStream2 closes it again at the end.
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeStream2(inputStream);
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            closeStream2(inputStream);
            return res;
        }

        // The CRC covers only the payload, not the header, and matches the bytes written to the
        // file.
        crc = calculateCrc(newFirmware, 0, CRC_BLOCK_SIZE);



        // /////////////////////////////////////////////////////
        // write the pure data

        FileOutputStream outputStream = null;

        try {
            // Passing false opens the file for overwrite rather than append.
            outputStream = new FileOutputStream(file, false);
            outputStream.write(newFirmware, 0, newFirmware.length);
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return res;
        } finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
        }

        // ////////////////////////////////////////////////
        // use the file to create FileInputStream

        try {
            // A fresh stream over the just-written file starts at its first payload byte, which is
            // where readBlock begins.
            res = new FileInputStream(new File(targetFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = null;
        }



        closeStream2(inputStream);



        return res;
    }

    public boolean open(){
        // stream is null if extraction failed, so open returns false and FirmwareImage drops the
        // reader.
        stream = extractFirmware(downloadPath);
        return stream != null;
    };

    public void close(){
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    };


    public int getFileSize() {
        return fileSize;
    }

    public int getCrc() {
        return crc;
    }

    public byte[] readBlock(){
        if(stream == null){
            AppLog.error(owner.tag, "OTA::getSize() - inputStream is null");
        }else{
            // Each call returns a new array sized to the bytes actually read, at most 900.
            byte[] buffer =  new byte[900];
            int nRead = 0;
            try{
                nRead = stream.read(buffer);
            }catch(IOException ioe){
                ioe.printStackTrace();
            }

            byte[] res = new byte[nRead];
            System.arraycopy(buffer, 0, res, 0, nRead);

            return res;
        }

        return null;

    }
}
