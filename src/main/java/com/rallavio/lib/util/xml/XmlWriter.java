package com.rallavio.lib.util.xml;

import com.rallavio.lib.pen2.PenOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an XMLizeObject to a file.
 */
public class XmlWriter {

	/**
	 * Creates the parent folder when missing, then replaces the file with the object's XML.
	 * Returns false when the file cannot be written.
	 */
	public static boolean Save(File file, XMLizeObject object) {
		File dir = file.getParentFile();
		if(dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		PenOutputStream writer = null;
		try {
			writer = new PenOutputStream(new FileOutputStream(file));
			object.XMLize(writer);
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
}
