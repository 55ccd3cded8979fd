package com.rallavio.lib.pdf;

/**
 * One indirect object of a PdfDocument: its dictionary entries and, if any, its stream data.
 * The object number is given when the document registers it.
 */
public class PdfContentStream {
	int objectNumber = 0;
	private StringBuilder dictionary = new StringBuilder();
	private StringBuilder stream = null;

	public void append(String dict) {
		dictionary.append(dict);
	}

	public void appendStream(String data) {
		if (stream == null) {
			stream = new StringBuilder();
		}
		stream.append(data);
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	String toPdf() {
		StringBuilder sb = new StringBuilder();
		sb.append(objectNumber).append(" 0 obj\n<<\n").append(dictionary).append(">>\n");
		if (stream != null) {
			sb.append("stream\n").append(stream).append("\nendstream\n");
		}
		sb.append("endobj\n");
		return sb.toString();
	}
}
