/*
 * Static file utilities that delete directory trees, copy data from an InputStream or another file
 * to disk, move files by renaming, and read a whole file into memory. The copy overloads all lead
 * to the two stream-based versions. Those create missing parent folders, pump 1024-byte chunks and
 * close only the output they open. The file- and path-based overloads open the input stream
 * themselves and close it after delegating. Failures are printed and reported as a null File or
 * false rather than thrown.
 */
package com.rallavio.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
	/**
	 * Recurses depth-first. The directory delete inside the loop is tried after each child and
	 * only succeeds once the last child is gone. listFiles returning null is handled the same as
	 * an empty folder.
	 */
	public static void deleteWithSub(File f) {
		if(f.isDirectory()) {
			File[] files = f.listFiles();
			if(files == null || files.length <= 0) {
				f.delete();
				return;
			}
			for(File sub : files) {
				deleteWithSub(sub);
				f.delete();
			}
		}
		else {
			f.delete();
		}
	}

	public static void deleteWithSub(String path) {
		File f = new File(path);
		deleteWithSub(f);
	}

	/**
	 * Leaves is open, so the caller owns the input stream. Any exception is printed and turns the
	 * result into null, so null means either a null argument or a failed copy.
	 */
	public static File doFileCopy(InputStream is, File dstFile) {
		if(is == null || dstFile == null) {
			return null;
		}
		try {
			File dir = dstFile.getParentFile();
			if(!dir.exists()) {
				dir.mkdirs();
			}
			OutputStream os = new FileOutputStream(dstFile);
			try {
				byte[] byBuffer = new byte[1024];
				int nCnt = 0;
				// Stops when read returns -1 at end of stream; a read of 0 bytes would also end
				// the loop.
				while((nCnt = is.read(byBuffer)) > 0) {
					os.write(byBuffer, 0, nCnt);
				}
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dstFile = null;
		}
		return dstFile;
	}

	/**
	 * Builds the target from a folder and a name. mkdirs is called unconditionally because it just
	 * returns false when the folder already exists. Only IOException is caught, and is stays open
	 * for the caller.
	 */
	public static File doFileCopy(InputStream is, String dstFolderDir, String strFileName) {
		File f = null;
		try {
			File dir = new File(dstFolderDir);
			dir.mkdirs();
			f = new File(dir, strFileName);
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] byBuffer = new byte[1024];
				int nCnt = 0;
				while((nCnt = is.read(byBuffer)) > 0) {
					os.write(byBuffer, 0, nCnt);
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			f = null;
		}
		return f;
	}

	/**
	 * Returns null when the source is missing. The stream opened here is closed in finally after
	 * the copy, however the copy ends.
	 */
	public static File doFileCopy(File srcFile, File dstFile) {
		File rstFile = null;
		if(srcFile != null && srcFile.exists()) {
			try {
				File dstDir = dstFile.getParentFile();
				if(!dstDir.exists()) {
					dstDir.mkdirs();
				}
				InputStream is = new FileInputStream(srcFile);
				try {
					rstFile = FileHelper.doFileCopy(is, dstFile);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rstFile;
	}

	public static File doFileCopy(String srcFilePath, String dstFilePath) {
		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);
		return FileHelper.doFileCopy(srcFile, dstFile);
	}

	public static File doFileCopy(String strSrcFile, String strDstDir, String strDstName) {
		File rstFile = null;
		try {
			InputStream is = new FileInputStream(strSrcFile);
			try {
				rstFile = FileHelper.doFileCopy(is, strDstDir, strDstName);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			rstFile = null;
		}
		return rstFile;
	}

	/**
	 * The result is whatever File.renameTo reports. With bDeleteExist an existing destination is
	 * deleted first; otherwise an existing target is left for renameTo to deal with.
	 */
	public static boolean doFileMove(File srcFile, File dstFile, boolean bDeleteExist) {
		boolean bMoved = false;
		try {
			if(srcFile == null || dstFile == null || (srcFile != null && !srcFile.exists())) {
				return false;
			}
			File dstDir = dstFile.getParentFile();
			if(dstDir != null && !dstDir.exists()) {
				dstDir.mkdirs();
			}
			if(bDeleteExist && dstFile.exists()) {
				dstFile.delete();
			}
			bMoved = srcFile.renameTo(dstFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bMoved;
	}

	/**
	 * Always deletes an existing destination before renaming.
	 */
	public static boolean doMoveFile(File srcFile, File dstFile) {
		return FileHelper.doFileMove(srcFile, dstFile, true);
	}

	/**
	 * Sizes the buffer from f.length() and fills it with one read call. A missing file or any
	 * exception yields null.
	 */
	public static byte[] readFile(File f) {
		byte[] byData = null;
		if(!f.exists()) {
			return null;
		}
		byData = new byte[(int)f.length()];
		try {
			InputStream iptReader = new FileInputStream(f);
			try {
				iptReader.read(byData);
			} finally {
				iptReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			byData = null;
		}
		return byData;
	}
}
