/*
 * Robolectric test that the text from StringHelper.GetDate converts back through
 * ConvertStringToDate to the same Date. Formatting that date again gives the same text, and a null
 * string gives null.
 */
package com.rallavio.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these values need no app start-up
public class StringHelperTest {

	@Test
	public void storedDateReadsBack() throws Exception {
		Date date = new Date(1700000000000L);
		String text = StringHelper.GetDate(date);
		assertEquals(date, StringHelper.ConvertStringToDate(text));
		assertEquals(text, StringHelper.GetDate(StringHelper.ConvertStringToDate(text)));
		assertNull(StringHelper.ConvertStringToDate(null));
	}
}
