package com.rallavio.lib.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy that reports failure as an IOException, unlike FileHelper, which returns null.
 */
public class FileUtil {

	/**
	 * Copies srcFile over dstFile, creating the destination folder when it is missing.
	 */
	public static void copyFile(File srcFile, File dstFile) throws IOException {
		File dir = dstFile.getParentFile();
		if(dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream is = new FileInputStream(srcFile);
		try {
			OutputStream os = new FileOutputStream(dstFile);
			try {
				byte[] byBuffer = new byte[1024];
				int nCnt = 0;
				while((nCnt = is.read(byBuffer)) != -1) {
					os.write(byBuffer, 0, nCnt);
				}
				os.flush();
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
