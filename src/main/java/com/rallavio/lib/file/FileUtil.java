package com.rallavio.lib.file;

import com.rallavio.lib.util.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * File copy that reports failure as an IOException, unlike FileHelper, which returns null.
 */
public class FileUtil {

	/**
	 * Copies srcFile over dstFile, creating the destination folder when it is missing.
	 */
	public static void copyFile(File srcFile, File dstFile) throws IOException {
		if(FileHelper.doFileCopy(srcFile, dstFile) == null) {
			throw new IOException("copy failed: " + srcFile + " to " + dstFile);
		}
	}
}
