/*
 * Builds and unpacks zip archives on disk with zip4j, with a java.util.zip stream reader
 * alongside. Writing needs Create first, which makes the ZipFile and ZipParameters that AddFile
 * and addDirectory share; setPassword, before or after Create, turns on encryption in those
 * parameters. Reading needs Open, which records the archive path only if the file exists; Extract
 * then opens that path with zip4j and walks its headers into a target folder. Each entry's
 * destination is checked against the target folder's canonical path before it is written, and the
 * extraction loops check the PenDevice between entries to decide whether to stop.
 */
package com.rallavio.lib.util.zip;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import android.text.TextUtils;

import com.rallavio.lib.device.PenDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchieve 
{
    /**
     * Chunk size in bytes for copying one entry's stream to its file in ExtractFile.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = "ZipArchieve";
    
    /**
     * Archive path set by Open and read by the extract methods and getZipHeader; it stays null
     * until an Open succeeds.
     */
    private String m_szZipPath = null;
    /**
     * Extract treats null or empty as no encryption, and Create copies it into new parameters.
     */
    private String m_szPassword = null;
    /**
     * Non-null only after Create succeeds; AddFile and addDirectory add nothing while it is null.
     */
    private ZipFile m_zipAddFile = null;
    /**
     * Reused by every add, each of which sets its root folder on it first.
     */
    private ZipParameters m_zipParam = null;

    public static final boolean DeleteFiles(File delFile) 
    {
        return DeleteFiles(delFile, false);
    }

    // 폴더와 파일을 모두 삭제 한다.
    public static final boolean DeleteFiles(File delFile, boolean onlyFiles) 
    {
        if (delFile.exists()) 
        {
            if (!delFile.isFile()) 
            {
                File[] files = delFile.listFiles();
                // Children go first because File.delete fails on a non-empty folder; the first
                // failure stops the walk and returns false, leaving the rest in place.
                for (int i = 0; i < files.length; i++) 
                {
                    if (!DeleteFiles(files[i], onlyFiles)) 
                        return false;
                }

                // With onlyFiles a folder holding a.txt and sub/b.txt loses both files but keeps
                // itself and sub.
                return onlyFiles ? true : delFile.delete();
            } 
            else 
            {
                // 파일 일 경우만 삭제.
                return delFile.delete();
            }
        } 
        else {
            // not exist file
            return true;
        }
    }

    /**
     * Copies the rest of the current entry of is into file, creating missing parent folders. An
     * existing file is returned untouched unless bForce, which deletes and rewrites it. The stream
     * is left open so the caller can move to the next entry; if device.isConnected() returns true,
     * copying stops and the file is deleted, yet the File is still returned.
     */
    public static final File ExtractFile(ZipInputStream is, File file, boolean bForce, PenDevice device) throws IOException 
    {
        File filepath = new File(file.getParent());

        if (!filepath.exists()) 
        {
            filepath.mkdirs();
        }

        if (file.exists()) 
        {
            if (bForce) 
                file.delete();
            else
                return file;
        }

        FileOutputStream out = null;

        try 
        {
            if (!file.exists()) 
                file.createNewFile();

            out = new FileOutputStream(file);
            byte [] buf = new byte[BUFFER_SIZE];
            int len = 0;
            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((len = is.read(buf)) != -1) 
            {
                if (device.isConnected())
                    break;

                out.write(buf, 0, len);
            }
        } 
        finally 
        {
            if (out != null) 
                out.close();
        }

        if (device.isConnected())
            file.delete();

        return file;
    }

    /**
     * Returns false when the loop stops because device.isConnected() became true, and entries
     * extracted before that stay on disk. A ZipException is rethrown as IOException with the entry name
     * appended.
     */
    private boolean _ExtractUsingLingala(ZipFile zipfile, String szExtractPath, boolean bForce, PenDevice device) throws ZipException, IOException
    {
        boolean bRet = true;
        // below is extracting using lingala library.
        List fileHeaderList = zipfile.getFileHeaders();
        // Checked before each entry, so an entry already extracted is finished before stopping.
        for (int i = 0; i < fileHeaderList.size(); i++) 
        {
            if (device.isConnected() )
            {
                bRet = false;
                break;
            }

            FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
            
            String szFileName = fileHeader.getFileName();
            
            try 
            {
                File file = new File(szExtractPath, szFileName);             
                // Rejects names like ../x that resolve outside the target; this IOException is not
                // caught below and ends the whole extraction.
                if (!_isInsideDirectory(new File(szExtractPath), file))
                    throw new IOException("Entry is outside of the target directory : " + szFileName);

                // Without bForce an existing file is kept and the entry skipped; with bForce it is
                // deleted so the check below lets zip4j write it again.
                if (bForce && file.exists())
                    file.delete();
                
                if (!file.exists())
                    zipfile.extractFile(fileHeader, szExtractPath);
            }
            catch(ZipException e)
            {
                throw new IOException(e.toString() + " : " + szFileName);
            }
        }

        return bRet;
    }

    /**
     * Opens the archive at m_szZipPath, creates the target folder and runs the header loop on its
     * absolute path. Any IOException, including one converted from ZipException, leaves through
     * sneakyThrow although nothing is declared, so Extract callers can receive it unannounced.
     */
    private boolean _ExtractUsingLingala(String szExtractPath, boolean bForce, String szPassword, PenDevice device)
    {
        boolean bRet = true;
        try
        {
            try 
            {
                ZipFile zipfile = new ZipFile(m_szZipPath);
                if (szPassword != null)
                    zipfile.setPassword(m_szPassword);

                File dir = new File(szExtractPath);
                if (!dir.exists())
                    dir.mkdirs();
    
                bRet = _ExtractUsingLingala(zipfile, dir.getAbsolutePath(), bForce, device);
            } 
            catch(ZipException e)
            {
                throw new IOException(e.toString());
            }
        }
        catch(IOException e)
        {
            // the IOException reaches the caller without being declared
            throw sneakyThrow(e);
        }

        return bRet;
    }
    
    private  boolean _ExtractUsingStd(String szExtractPath, boolean bForce, PenDevice device) throws IOException 
    {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        boolean bRet = true;
        File dir = new File(szExtractPath);
        if (!dir.exists())
            dir.mkdirs();

        try 
        {
            fis = new FileInputStream( new File(m_szZipPath));
            zis = new ZipInputStream(fis);
            ZipEntry zip = null;

            while ((zip = zis.getNextEntry()) != null ) 
            {
                if (device.isConnected()) 
                {
                    break;
                }

                String filePath = zip.getName();

                File file = new File(szExtractPath, filePath);
                if (!_isInsideDirectory(dir, file))
                    throw new IOException("Entry is outside of the target directory : " + filePath);

                if (zip.isDirectory()) 
                {
                    File d = new File(file.getAbsolutePath());
                    d.mkdirs();
                } 
                else 
                {
                    if (zip.getMethod() == ZipEntry.STORED) 
                        continue;
                    
                    ExtractFile(zis, file, bForce, device);
                    zis.closeEntry();
                }
            }
        } 
        finally 
        {
            if (zis != null) 
                zis.close();

            if (fis != null) 
                fis.close();
        }

        return bRet;
    }
    
    /**
     * Canonical paths resolve .. and symbolic links; with base /a/out, /a/out and /a/out/x pass
     * but /a/outside fails because the prefix tested is /a/out/ with its separator.
     */
    private static boolean _isInsideDirectory(File baseDir, File file) throws IOException
    {
        String szBase = baseDir.getCanonicalPath();
        String szPath = file.getCanonicalPath();
        String szPrefix = szBase.endsWith(File.separator) ? szBase : szBase + File.separator;
        return szPath.equals(szBase) || szPath.startsWith(szPrefix);
    }

    /**
     * A null zipParam, as before Create, is ignored; Create applies the stored password later.
     */
    private static void _setPassword(ZipParameters zipParam, String szPassword)
    {
        if (zipParam != null)
        {
            zipParam.setEncryptFiles(true);
            zipParam.setEncryptionMethod(0);
            zipParam.setPassword(szPassword);
        }
    }
    
    // Note : file(외부 파일)이 zip file 안에 root에 들어간다.  
    public boolean AddFile(File file) 
    {
        return AddFile(file, "");
    }
    
    /**
     * Adds file under folder filePath in the archive, and "" puts it at the root. Returns false
     * when the file is missing, when Create has not succeeded, or when the add throws ZipException, which
     * is swallowed.
     */
    public boolean AddFile(File file, String filePath) 
    {
    	boolean bRet = false;
    	if (file.exists()) 
        {
    	    try 
            {
                if (m_zipAddFile != null) 
                {
                    // Set right before the add because addDirectory rewrites the same shared
                    // field.
                    m_zipParam.setRootFolderInZip(filePath);
                    m_zipAddFile.addFile(file, m_zipParam);
                    bRet = true;
                }
            } 
    	    catch(ZipException e) {}
        }
    	 
        return bRet;
    }
    
    /**
     * On ZipException the writer is cleared, so later adds return false, and the error is rethrown as
     * IOException.
     */
    public boolean Create(String szZipPath) throws IOException 
    {
    	try 
        {
            m_zipAddFile = new ZipFile(szZipPath);
            m_zipParam = new ZipParameters();
            // compression method 8 (deflate), compression level 5
            m_zipParam.setCompressionMethod(8);
            m_zipParam.setCompressionLevel(5);
            
            // Applies a password set before Create; one set afterwards goes through setPassword
            // directly.
            _setPassword(m_zipParam, m_szPassword);
         
            return true;
        } 
    	catch(ZipException e) 
    	{
            m_zipAddFile = null;
            throw new IOException(e.toString());
        }
    }

    /**
     * Both branches extract with zip4j and differ only in whether a password is passed; a password
     * counts only when non-null and non-empty.
     */
    public boolean Extract(String szExtractPath, boolean bForce, PenDevice device) 
    {
        boolean bRet = false;
        boolean bPasswordProtected = (m_szPassword != null && m_szPassword.length() > 0);
        if (bPasswordProtected) 
        {
            // use lingala for supporting encrypted zip case
            bRet = _ExtractUsingLingala(szExtractPath, bForce, m_szPassword, device);
        } 
        else 
        {
            // use lingala also for non-encrypted case
            bRet = _ExtractUsingLingala(szExtractPath, bForce, null, device);
        }

        return bRet;
    }

    public String GetZipPath() 
    {
        return m_szZipPath;
    }
    
    /**
     * A failed Open leaves any earlier path in place.
     */
    public boolean Open(String szZipPath) 
    {
        boolean bRet = true;
        File file = new File(szZipPath);
        if (!file.exists())
            bRet = false;
        else
            m_szZipPath = szZipPath;

        return bRet;
    }

    /**
     * Adds the folder's contents, not the folder itself, under filePath in the archive, recursing
     * into subfolders. Returns false when the folder is missing or Create has not succeeded; a
     * plain file throws, and a ZipException becomes an IOException carrying only its message.
     */
    public boolean addDirectory(File file, String filePath) throws IOException 
    {
        boolean bRet = false;
        if (!file.exists())
            return bRet;
        
        if (!file.isDirectory())
        {
            throw new IOException(file.getAbsolutePath() + " is not Directory, file is used by AddFile");
        }
        
        try 
        {
            if (m_zipAddFile != null) 
            {
                String [] list = file.list();
                for (int i = 0; i < list.length; i++) 
                {
                    // Reset on each pass because the recursive call below leaves the shared
                    // parameters on the subfolder.
                    m_zipParam.setRootFolderInZip(filePath);
                    File tmpFile = new File(file, list[i]);
                    if (tmpFile.isFile()) 
                    {
                        m_zipAddFile.addFile(tmpFile, m_zipParam);
                    } 
                    else 
                    {
                        String [] subList = tmpFile.list(); 
                        // Empty subfolders are left out of the archive; a child folder named img
                        // goes to /img when filePath is empty and to docs/img when it is docs.
                        if (subList.length > 0)
                            addDirectory(tmpFile, ((TextUtils.isEmpty(filePath))? "" : filePath) + "/" + list[i]);
                    }
                }
                
                bRet = true;
            }
        } 
        catch(ZipException e) 
        {
            throw new IOException(e.getMessage());
        }
        
        return bRet;
    }
    
	public boolean addDirectory(String szDirPath, String destZipDirPath) throws IOException 
    {
        File file = new File(szDirPath);
        return addDirectory(file, destZipDirPath);
    }
    
    /**
     * These lower-case wrappers turn the path into a File and delegate to AddFile.
     */
    public boolean addFile(String szFilePath) 
    {
        File file = new File(szFilePath);
        return AddFile(file);
    }
    
    public boolean addFile(String szFilePath, String destZipDirPath) 
    {
        File file = new File(szFilePath);
        return AddFile(file, destZipDirPath);
    }

    /**
     * Reads the headers of the archive given to Open. Returns null when reading throws ZipException.
     */
    public List getZipHeader() 
    {
        List fileHeaderList = null;
        try 
        {
            ZipFile zipfile = new ZipFile(m_szZipPath);
            if (zipfile != null)
                fileHeaderList = zipfile.getFileHeaders();
        } 
        catch (ZipException e) 
        {
            e.printStackTrace();
        } 

        return fileHeaderList;
    }

    /**
     * If Create already ran, files added from now on are encrypted too.
     */
    public void setPassword(String szPassword) 
    {
        m_szPassword = szPassword;
        _setPassword(m_zipParam, m_szPassword);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the checked exception is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
