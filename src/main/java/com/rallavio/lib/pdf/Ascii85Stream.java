package com.rallavio.lib.pdf;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ASCII85 encoder: every 4 bytes written become 5 characters from '!' to 'u', and an all-zero
 * group becomes 'z'. close() writes the last partial group and the "~>" end marker.
 */
public class Ascii85Stream extends FilterOutputStream {
	private long group = 0;
	private int count = 0;

	public Ascii85Stream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		group = (group << 8) | (b & 0xFF);
		count++;
		if (count == 4) {
			if (group == 0) {
				out.write('z');
			} else {
				writeGroup(5);
			}
			group = 0;
			count = 0;
		}
	}

	// Writes the first n characters of the current group.
	private void writeGroup(int n) throws IOException {
		char[] chars = new char[5];
		long value = group;
		for (int i = 4; i >= 0; i--) {
			chars[i] = (char) ('!' + value % 85);
			value /= 85;
		}
		for (int i = 0; i < n; i++) {
			out.write(chars[i]);
		}
	}

	@Override
	public void close() throws IOException {
		// A partial group of n bytes is padded with zeros and written as n + 1 characters.
		if (count > 0) {
			int n = count;
			for (int i = count; i < 4; i++) {
				group <<= 8;
			}
			writeGroup(n + 1);
			count = 0;
		}
		out.write('~');
		out.write('>');
		super.close();
	}
}
