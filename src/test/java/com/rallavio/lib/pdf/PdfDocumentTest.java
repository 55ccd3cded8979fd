/*
 * Robolectric test of PdfDocument: two bitmap pages are drawn into a PDF, and the text that finish
 * returns is checked. The checks cover the header, the page count, the trailer, the byte offsets
 * in the xref table and the image data. ascii85Decode undoes the text encoding of an image stream
 * and Inflater undoes the deflate under it, so the first page's pixels can be compared byte for
 * byte.
 */
package com.rallavio.lib.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {

	/**
	 * Each pixel gets an opaque colour from a fixed formula, so pages with different seeds differ
	 * and the expected bytes can be recomputed.
	 */
	static Bitmap page(int width, int height, int seed) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				bitmap.setPixel(x, y, 0xFF000000 | (seed * 7919 + x * 131 + y * 977) & 0xFFFFFF);
		return bitmap;
	}

	/**
	 * Decodes ASCII85 up to the ~> marker. z stands for four zero bytes, and each full group of
	 * five characters gives four bytes. A last group of n characters is padded with 'u' (value 84)
	 * and gives n - 1 bytes.
	 */
	static byte[] ascii85Decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		text = text.replace("\n", "");
		assertTrue("end marker", text.endsWith("~>"));
		text = text.substring(0, text.length() - 2).replace("z", "!!!!!");
		for (int i = 0; i < text.length(); i += 5) {
			int n = Math.min(5, text.length() - i);
			long value = 0;
			for (int j = 0; j < 5; j++)
				value = value * 85 + (j < n ? text.charAt(i + j) - '!' : 84);
			// Big-endian: the first byte comes from bits 24-31 of the group's value.
			for (int j = 0; j < n - 1; j++)
				out.write((int) (value >>> (24 - 8 * j)) & 0xFF);
		}
		return out.toByteArray();
	}

	@Test
	public void pagesOfBitmapsMakeReadablePdf() throws Exception {
		Bitmap first = page(7, 5, 1);
		PdfDocument pdf = new PdfDocument(7, 5);
		pdf.drawBitmap(0, 0, first);
		pdf.nextPage();
		pdf.drawBitmap(0, 0, page(7, 5, 2));
		String text = pdf.finish();

		assertTrue(text.startsWith("%PDF-"));
		assertTrue(text.contains("/Count 2"));
		assertTrue(text.trim().endsWith("%%EOF"));

		// every object sits at the offset the xref table gives
		String[] xref = text.substring(text.lastIndexOf("\nxref\n") + 1).split("\n");
		int objects = Integer.parseInt(xref[1].split(" ")[1]);
		// Object 0 is the head of the free list, so checking starts at 1.
		for (int i = 1; i < objects; i++)
			assertTrue(text.startsWith(i + " 0 obj", Integer.parseInt(xref[2 + i].substring(0, 10))));

		// the first image stream gives back the first bitmap's RGB bytes
		Matcher m = Pattern.compile("/Subtype /Image[^>]*/Length (\\d+)\n>>\nstream\n").matcher(text);
		assertTrue(m.find());
		String data = text.substring(m.end(), m.end() + Integer.parseInt(m.group(1)));
		Inflater inflater = new Inflater();
		inflater.setInput(ascii85Decode(data));
		// 7 × 5 pixels × 3 RGB bytes = 105 bytes; inflate must fill exactly this many and reach
		// the end of the stream.
		byte[] rgb = new byte[7 * 5 * 3];
		assertEquals(rgb.length, inflater.inflate(rgb));
		assertTrue(inflater.finished());
		byte[] expected = new byte[rgb.length];
		for (int i = 0; i < 7 * 5; i++) {
			int pixel = first.getPixel(i % 7, i / 7);
			// Alpha is dropped: the stream holds the red, green and blue bytes from bits 16, 8 and
			// 0 of each pixel, row by row.
			expected[3 * i] = (byte) (pixel >> 16);
			expected[3 * i + 1] = (byte) (pixel >> 8);
			expected[3 * i + 2] = (byte) pixel;
		}
		assertArrayEquals(expected, rgb);
	}
}
