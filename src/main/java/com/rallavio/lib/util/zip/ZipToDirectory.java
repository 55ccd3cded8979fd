/*
 * Ties one archive to one extraction folder: the constructor opens the archive and records the
 * folder, Extract unpacks into it, and Close deletes the folder with everything inside. A failed
 * extraction calls Close, so a partly filled folder is removed.
 */
package com.rallavio.lib.util.zip;

import com.rallavio.lib.device.PenDevice;

import java.io.File;

public class ZipToDirectory extends ZipArchieve 
{
    private static final String TAG = "com.tstudy.zip.ZipToDirectory";
    private String m_szDirectoryPath = null;

    public ZipToDirectory(String szZipPath, String szDirectoryPath) 
    {
        m_szDirectoryPath = szDirectoryPath;
        // Open's result is ignored; a missing archive surfaces only when Extract runs.
        Open(szZipPath);
    }

    public void Close() 
    {
        if (m_szDirectoryPath != null)
            DeleteFiles(new File(m_szDirectoryPath));
    }

    public boolean Extract(PenDevice device) 
    {
        return Extract(true, device);
    }

    public boolean Extract(boolean bForce, PenDevice device) 
    {
        boolean bRet = false;
        bRet = Extract(m_szDirectoryPath, bForce, device);

        if (!bRet)
            Close();
        
        return bRet;
    }

    public String GetExractPath() 
    {
        return m_szDirectoryPath;
    }

    public boolean IsValid() 
    {
        if (m_szDirectoryPath != null) 
        {
            File file = new File(m_szDirectoryPath);
            if (file.exists())
                return true;
        }

        return false;
    }
 }
