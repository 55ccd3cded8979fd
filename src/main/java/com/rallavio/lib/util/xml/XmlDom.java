package com.rallavio.lib.util.xml;

/**
 * Text pieces for objects that write their own XML, with CRLF line ends.
 */
public class XmlDom {

	public String GetXmlHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	}

	/**
	 * One attribute with a leading space, e.g. ("Version", 1) gives " Version=\"1\"".
	 */
	public String GetEntryString(String name, int value) {
		return String.format(" %s=\"%d\"", name, value);
	}
}
