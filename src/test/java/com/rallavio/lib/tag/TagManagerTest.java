/*
 * Robolectric test of TagManager over a notebook of two pages built through PenhubDataHelper. Tags
 * of the NORMAL, FAVORITE and BOOK categories are added, counted, listed per page, renamed and
 * removed. addTag2 and removeTag take an optional callback and a status string, and results
 * records each status a supplied callback receives.
 */
package com.rallavio.lib.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagManagerTest {
	PageData first;
	PageData second;
	TagManager tags;
	/**
	 * Status strings passed back through the callbacks, in the order they arrive.
	 */
	List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		DataTestReset.reset();
		Application app = RuntimeEnvironment.getApplication();
		PenhubDataHelper helper = PenhubDataHelper.getInstance2(app);
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, PenhubDataHelperTest.START);
		DocumentData note = helper.createDocumentData(doc, PenhubDataHelperTest.START);
		first = PenhubDataHelperTest.newPage(helper, doc, note, PenhubDataHelperTest.START);
		second = PenhubDataHelperTest.newPage(helper, doc, note, PenhubDataHelperTest.START + 1);
		tags = TagManager.getInstance(app);
	}

	@Test
	public void tagsAreAddedCountedRenamedAndRemoved() {
		// The callback receives the status string passed in with the call, "added".
		assertTrue(tags.addTag2(first.pageIdx, "trip", TagCategory.NORMAL, status -> results.add(status), "added"));
		// Adding the same tag to the same page a second time is refused.
		assertFalse(tags.addTag2(first.pageIdx, "trip", TagCategory.NORMAL, null, null));
		tags.addTag2(second.pageIdx, "trip", TagCategory.NORMAL, null, null);
		tags.addTag2(first.pageIdx, "FAVORITE", TagCategory.FAVORITE, null, null);
		tags.addTag2(first.pageIdx, "Standard Note 1", TagCategory.BOOK, null, null);
		assertEquals(Arrays.asList("added"), results);

		Map<String, String> counts = new HashMap<String, String>();
		for (Object tag : tags.listTags())
			counts.put(((Tag) tag).name, ((Tag) tag).countText);
		assertEquals("2", counts.get("trip"));
		assertEquals("1", counts.get("FAVORITE"));
		// trip counts both pages as "2", and there are exactly three names: trip, FAVORITE and the
		// book name.
		assertEquals(3, counts.size());

		// Only tags of the category asked for are listed, so FAVORITE and the book tag are left
		// out.
		assertEquals(Arrays.asList("trip"), tags.listPageTags(first.pageIdx, TagCategory.NORMAL));
		assertNotNull(tags.findPagesByTag(first.pageIdx, "FAVORITE"));
		// findPagesByTag gives a non-null result only for a page that carries the tag.
		assertNull(tags.findPagesByTag(second.pageIdx, "FAVORITE"));

		// Renaming to a name that the page already uses fails. The successful rename changes only
		// the first page and leaves trip on the second.
		assertFalse(tags.renameTag(first.pageIdx, "trip", "FAVORITE", first.pageAddress64));
		assertTrue(tags.renameTag(first.pageIdx, "trip", "travel", first.pageAddress64));
		assertEquals(Arrays.asList("travel"), tags.listPageTags(first.pageIdx, TagCategory.NORMAL));
		assertEquals(Arrays.asList("trip"), tags.listPageTags(second.pageIdx, TagCategory.NORMAL));

		tags.removeTag(first.pageIdx, "travel", status -> results.add(status), "removed");
		// listPageTags gives null, not an empty list, once the page has no NORMAL tag left.
		assertNull(tags.listPageTags(first.pageIdx, TagCategory.NORMAL));
		// removePageTags clears the second page's tags; with a null callback nothing is added to
		// results.
		tags.removePageTags(second.pageIdx, null, null);
		assertNull(tags.listPageTags(second.pageIdx, TagCategory.NORMAL));
		assertEquals(Arrays.asList("added", "removed"), results);
	}
}
