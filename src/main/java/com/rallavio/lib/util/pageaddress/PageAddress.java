package com.rallavio.lib.util.pageaddress;

/**
 * A 64-bit page address split into its parts: page in bits 0-11, book in bits 12-23, shelf in
 * bits 24-39 and segment in bits 40 and up (the layout the HID decoder packs). A book holds 108
 * pages (0..107). The text form is "segment.shelf.book.page", e.g. 0x46000001200c is "70.0.18.12".
 */
public class PageAddress {

	private static final int PAGES_PER_BOOK = 108;

	private long address;

	public PageAddress(long address) {
		this.address = address;
	}

	private long getSegment() {
		return address >>> 40;
	}

	public int getShelf() {
		return (int)((address >>> 24) & 0xFFFF);
	}

	public int getBook() {
		return (int)((address >>> 12) & 0xFFF);
	}

	public int getPage() {
		return (int)(address & 0xFFF);
	}

	/**
	 * The address count pages after addr; past page 107 it goes on in the next book, e.g. book 38
	 * page 99 plus 10 gives book 39 page 1.
	 */
	public static long increaseAddress(long addr, int count) {
		PageAddress pAddr = new PageAddress(addr);
		int pages = pAddr.getPage() + count;
		long book = pAddr.getBook() + pages / PAGES_PER_BOOK;
		long page = pages % PAGES_PER_BOOK;
		return (addr & ~0xFFFFFFL) + (book << 12) + page;
	}

	@Override
	public String toString() {
		return getSegment() + "." + getShelf() + "." + getBook() + "." + getPage();
	}
}
