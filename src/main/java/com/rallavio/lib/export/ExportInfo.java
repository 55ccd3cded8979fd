/*
 * Describes an export package as a small XML document that holds only a version entry, set to 1.
 * XMLize writes the XML header, an ExportInfo element carrying that entry, and its closing tag.
 * saveToFile passes this object to XmlWriter.Save for the given path and returns false for a null
 * path.
 */
package com.rallavio.lib.export;

import com.rallavio.lib.pen2.PenOutputStream;
import com.rallavio.lib.util.xml.XMLizeObject;
import com.rallavio.lib.util.xml.XmlDom;
import com.rallavio.lib.util.xml.XmlWriter;

import java.io.File;
import java.io.IOException;

public class ExportInfo extends XmlDom implements XMLizeObject
{
	private int					version	= 1;

	public ExportInfo()
	{

	}

	@Override
	public boolean XMLize(PenOutputStream writer) throws IOException
	{
		writer.writeString(GetXmlHeader());
		writer.writeString(String.format("<%s%s>\r\n", "ExportInfo", GetEntryString("Version", version)));
		writer.writeString(String.format("</%s>\r\n", "ExportInfo"));
		
		return false;
	}

	@Override
	public boolean XMLize(String filePath, PenOutputStream writer)
	{
		return false;
	}
	
	public boolean saveToFile(String filePath)
	{
		if (filePath == null)
			return false;
		
		return XmlWriter.Save(new File(filePath), this);
	}
}
