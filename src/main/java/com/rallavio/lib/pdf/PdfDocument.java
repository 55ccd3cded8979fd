package com.rallavio.lib.pdf;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A small PDF writer: pages of one size holding bitmaps drawn as image XObjects. finish() returns
 * the whole file as a string of chars below 256, to be written as ISO-8859-1.
 */
public class PdfDocument {
	private int pageWidth;
	private int pageHeight;

	private ArrayList<PdfContentStream> objects = new ArrayList<PdfContentStream>();
	private PdfContentStream catalog;
	private PdfContentStream pageTree;
	private ArrayList<PdfContentStream> pages = new ArrayList<PdfContentStream>();

	// drawing operators and XObject references of the page being drawn
	private StringBuilder pageContent = null;
	private StringBuilder pageImages = null;

	public PdfDocument(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		catalog = createContentStream();
		registerObject(catalog);
		pageTree = createContentStream();
		registerObject(pageTree);
		nextPage();
	}

	public PdfContentStream createContentStream() {
		return new PdfContentStream();
	}

	public void registerObject(PdfContentStream object) {
		objects.add(object);
		object.objectNumber = objects.size();
	}

	/**
	 * Closes the current page and starts an empty one.
	 */
	public void nextPage() {
		closePage();
		pageContent = new StringBuilder();
		pageImages = new StringBuilder();
	}

	/**
	 * Draws the bitmap at its pixel size with its top-left corner at (x, y), measured from the
	 * top-left of the page.
	 */
	public void drawBitmap(int x, int y, Bitmap bitmap) {
		PdfImage image = new PdfImage(this, bitmap);
		image.writeXObject();
		pageImages.append(" ").append(image.getResourceReference()).append(" 0 R");
		pageContent.append("q\n").append(image.getWidth()).append(" 0 0 ").append(image.getHeight())
				.append(" ").append(x).append(" ").append(pageHeight - y - image.getHeight()).append(" cm\n")
				.append(image.getResourceName()).append(" Do\nQ\n");
	}

	private void closePage() {
		if (pageContent == null) {
			return;
		}
		PdfContentStream content = createContentStream();
		registerObject(content);
		content.append(" /Length " + pageContent.length() + "\n");
		content.appendStream(pageContent.toString());

		PdfContentStream page = createContentStream();
		registerObject(page);
		page.append(" /Type /Page\n /Parent " + pageTree.getObjectNumber() + " 0 R\n /MediaBox [0 0 " + pageWidth + " "
				+ pageHeight + "]\n /Resources << /XObject <<" + pageImages + " >> >>\n /Contents "
				+ content.getObjectNumber() + " 0 R\n");
		pages.add(page);
		pageContent = null;
	}

	/**
	 * Closes the last page and returns the PDF text. Call once.
	 */
	public String finish() {
		closePage();
		catalog.append(" /Type /Catalog\n /Pages " + pageTree.getObjectNumber() + " 0 R\n");
		StringBuilder kids = new StringBuilder();
		for (PdfContentStream page : pages) {
			kids.append(" ").append(page.getObjectNumber()).append(" 0 R");
		}
		pageTree.append(" /Type /Pages\n /Kids [" + kids + " ]\n /Count " + pages.size() + "\n");

		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(objects.get(i).toPdf());
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<<\n /Size ").append(objects.size() + 1).append("\n /Root ")
				.append(catalog.getObjectNumber()).append(" 0 R\n>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString();
	}
}
