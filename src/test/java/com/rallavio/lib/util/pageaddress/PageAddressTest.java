package com.rallavio.lib.util.pageaddress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these values need no app start-up
public class PageAddressTest {

	@Test
	public void splitsAddressAndWrapsPagesIntoNextBook() {
		// first DOTnote range start of DocInfo.isDotNoteDoc
		PageAddress addr = new PageAddress(1883466337767452L);
		assertEquals("1713.174.37.28", addr.toString());
		assertEquals(174, addr.getShelf());
		assertEquals(37, addr.getBook());
		assertEquals(28, addr.getPage());

		// DummyPenThread's base, book 38 page 99: 10 pages on is book 39 page 1
		long next = PageAddress.increaseAddress(1688849877196899L, 10);
		assertEquals("1536.1.39.1", new PageAddress(next).toString());
		assertEquals(1688849877196899L + 3, PageAddress.increaseAddress(1688849877196899L, 3));
	}
}
