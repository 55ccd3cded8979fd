package com.rallavio.lib.util.xml;

import com.rallavio.lib.pen2.PenOutputStream;

import java.io.IOException;

/**
 * An object that writes itself as XML text; XmlWriter.Save puts it in a file.
 */
public interface XMLizeObject {

	boolean XMLize(PenOutputStream writer) throws IOException;

	boolean XMLize(String filePath, PenOutputStream writer);
}
