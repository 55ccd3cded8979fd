/*
 * Drives the main activity's left drawer, the action-bar tag search and the back key on the book
 * list, and checks which fragment each action leaves on screen. Tests that need tags first call
 * taggedPages, which saves one notebook of three pages through PenhubDataHelper and tags them with
 * TagManager; only then do they call launch. The helpers drawer, rowOf and tapRow find a drawer
 * row by its Tag name and click it the way a user would. pageListResults reads back the page ids
 * handed to PageListFragment in its arguments, so a search is judged by the ids it delivers and
 * not by what the grid draws.
 */
package com.rallavio.penhub2.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.evernote.client.android.EvernoteSession;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.tag.Tag;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;
import com.rallavio.penhub2.ui.guide.UserGuideFragment;
import com.rallavio.penhub2.ui.importer.ImportFragment;
import com.rallavio.penhub2.ui.info.PenhubInfoFragment;
import com.rallavio.penhub2.ui.pagelist.PageListFragment;
import com.rallavio.penhub2.ui.penregister.PenRegisterFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The side menu (drawer) of the book list, the tag search in the action bar, and back on the book list.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHost {
	/**
	 * Same base value as PenhubDataHelperTest; taggedPages adds 0, 1 and 2 to it, so each of the
	 * three pages gets its own value.
	 */
	static final long START = PenhubDataHelperTest.START;

	/**
	 * Set by taggedPages; tests compare their pageIdx values with the ids the page list receives.
	 */
	PageData first;
	PageData second;
	PageData third;

	/** Three pages of one notebook: "여행" on the first two, "work" on the third. */
	void taggedPages() throws Exception {
		PenhubDataHelper helper = PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication());
		// The document and its DocumentData are made once, so all three pages belong to the same
		// notebook.
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
		DocumentData note = helper.createDocumentData(doc, START);
		first = PenhubDataHelperTest.newPage(helper, doc, note, START);
		second = PenhubDataHelperTest.newPage(helper, doc, note, START + 1);
		third = PenhubDataHelperTest.newPage(helper, doc, note, START + 2);
		// Two pages share the Hangul tag and one gets "work", so a correct filter returns two ids
		// for one tag and one id for the other, while a filter that returns every page fails both
		// checks.
		TagManager tags = TagManager.getInstance(RuntimeEnvironment.getApplication());
		tags.addTag2(first.pageIdx, "여행", TagCategory.NORMAL, null, null);
		tags.addTag2(second.pageIdx, "여행", TagCategory.NORMAL, null, null);
		tags.addTag2(third.pageIdx, "work", TagCategory.NORMAL, null, null);
	}

	/**
	 * Looked up anew on each call, so callers always see the list the activity currently holds.
	 */
	ListView drawer() {
		return (ListView) activity.findViewById(R.id.menu_left_drawer);
	}

	/**
	 * Compares each adapter item's Tag name in a linear scan. A missing row throws an
	 * AssertionError instead of returning -1, so the failure appears at the lookup and not as a
	 * click on position -1. A bare call therefore also works as an assertion that the row exists.
	 */
	int rowOf(String name) {
		for (int i = 0; i < drawer().getAdapter().getCount(); i++) {
			if (name.equals(((Tag) drawer().getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		throw new AssertionError("no drawer row " + name);
	}

	/** Opens the drawer with the menu button and taps the row. */
	void tapRow(int position) {
		// The drawer is opened with the menu button first, as a user would, and idle lets that run
		// before the row is clicked.
		activity.findViewById(R.id.iv_main_menu).performClick();
		idle();
		ListView drawer = drawer();
		// The row view is built from the adapter for this position instead of being taken from the
		// list's children, so the click does not depend on the ListView having laid that row out.
		View row = drawer.getAdapter().getView(position, null, drawer);
		// performItemClick calls the list's item click listener with this position and the
		// adapter's id; the idle after it lets the work posted by the click run before the test
		// checks the result.
		drawer.performItemClick(row, position, drawer.getAdapter().getItemId(position));
		idle();
	}

	/**
	 * Fails unless a PageListFragment is registered under its tag; returns the int array stored
	 * under BUNDLE_KEY_SEARCH_RESULT_LIST_DATA, unsorted, or null when there is none.
	 */
	int[] pageListResults() {
		Fragment list = fragment("FRAGMENT_TAG_PAGE_LIST");
		assertTrue(list instanceof PageListFragment);
		return list.getArguments().getIntArray("BUNDLE_KEY_SEARCH_RESULT_LIST_DATA");
	}

	@Test
	public void eachHomeMenuRowOpensItsScreen() throws Exception {
		launch();
		// Tags and fragment classes are paired by index with the first four entries of
		// R.array.home_menu, so all three arrays must stay in the same order.
		String[] tags = { "FRAGMENT_TAG_PEN_REGSITER", "FRAGMENT_TAG_FILE_IMPORT", "FRAGMENT_TAG_PENHUBINFO_LIST",
				"FRAGMENT_TAG_USER_GUIDE" };
		Class<?>[] screens = { PenRegisterFragment.class, ImportFragment.class, PenhubInfoFragment.class,
				UserGuideFragment.class };
		String[] home = activity.getResources().getStringArray(R.array.home_menu);

		for (int i = 0; i < tags.length; i++) {
			tapRow(rowOf(home[i]));
			assertTrue(tags[i], screens[i].isInstance(fragment(tags[i])));
			assertFalse(tags[i] + " left the drawer open", activity.mMainLayout.isDrawerOpen(drawer()));

			// Back must pop the opened screen, so the next pass starts again from the book list
			// with the home rows in the drawer.
			activity.onBackPressed();
			idle();
			assertNull(fragment(tags[i]));
		}
	}

	@Test
	public void tagRowsOpenThePageListOfTheirPages() throws Exception {
		taggedPages();
		launch();

		tapRow(rowOf("여행"));
		// Sorted because only the set of the two ids counts and not the order in which the list
		// receives them; a single id, as below, needs no sorting.
		assertArrayEquals(new int[] { first.pageIdx, second.pageIdx }, sorted(pageListResults()));

		// over the page list the drawer lists the tags only, and a tag row opens its pages there too
		tapRow(rowOf("work"));
		assertArrayEquals(new int[] { third.pageIdx }, pageListResults());
	}

	@Test
	public void overThePageListTheDrawerStaysTagsOnlyAfterPauseAndResume() throws Exception {
		taggedPages();
		launch();
		tapRow(rowOf("여행"));
		// The row count is taken while the page list is shown, to compare it after the activity is
		// paused and resumed.
		int rows = drawer().getAdapter().getCount();

		// Runs the activity through onPause and onResume; the drawer must keep the same number of
		// rows and must not bring back any home menu entry.
		main.pause().resume();

		assertEquals(rows, drawer().getAdapter().getCount());
		// Every home menu entry is checked against every row, so any home row that reappears fails
		// the test.
		for (String home : activity.getResources().getStringArray(R.array.home_menu)) {
			for (int i = 0; i < rows; i++) {
				assertNotEquals(home, ((Tag) drawer().getAdapter().getItem(i)).name);
			}
		}
	}

	@Test
	public void theHomeDrawersFavoriteRowOpensTheFavouritePages() throws Exception {
		taggedPages();
		// The FAVORITE tag is added before launch, so the drawer holds that row when first shown
		// and rowOf can find it by name.
		TagManager.getInstance(RuntimeEnvironment.getApplication()).addTag2(second.pageIdx, "FAVORITE", TagCategory.FAVORITE, null, null);
		launch();

		tapRow(rowOf("FAVORITE"));

		assertArrayEquals(new int[] { second.pageIdx }, pageListResults());
	}

	@Test
	public void tagSearchSuggestsTagsWhileTypingAndOpensThePageListOfTheChosenTag() throws Exception {
		taggedPages();
		launch();
		SearchView search = (SearchView) activity.findViewById(R.id.sv_tag_search);
		ListView suggestions = activity.mTagFilterListView;

		// Expands the SearchView and focuses it; the suggestion list must then hang under
		// mTagFilterListViewContainer.
		search.setIconified(false);
		search.requestFocus();
		idle();
		assertEquals(activity.mTagFilterListViewContainer, suggestions.getParent());

		search.setQuery("WO", false);
		// Matching ignores case here: "WO" must yield exactly one row, the "work" tag.
		await("the suggestions for WO", () -> suggestions.getAdapter().getCount() == 1);
		assertEquals("work", ((Tag) suggestions.getAdapter().getItem(0)).name);

		// Hangul initial consonants: ㅇㅎ are the initials of 여행
		search.setQuery("ㅇㅎ", false);
		await("the suggestions for ㅇㅎ", () -> suggestions.getAdapter().getCount() == 1
				&& "여행".equals(((Tag) suggestions.getAdapter().getItem(0)).name));

		View row = suggestions.getAdapter().getView(0, null, suggestions);
		// Clicks the first suggestion at position 0 with id 0. This must open the page list with
		// both Hangul-tagged pages, put the tag in the query text and detach the suggestion list.
		suggestions.performItemClick(row, 0, 0);
		idle();

		assertArrayEquals(new int[] { first.pageIdx, second.pageIdx }, sorted(pageListResults()));
		assertEquals("여행", fragment("FRAGMENT_TAG_PAGE_LIST").getArguments().getString("BUNDLE_KEY_SEARCH_QUERY_TEXT"));
		assertNull(suggestions.getParent());
	}

	@Test
	public void searchingATagNoPageHasSaysSo() throws Exception {
		taggedPages();
		launch();
		SearchView search = (SearchView) activity.findViewById(R.id.sv_tag_search);
		search.setIconified(false);
		search.requestFocus();

		// With submit set to true the query is sent as a submission; "holiday" is on no page, so
		// the result is a toast and no page ids.
		search.setQuery("holiday", true);
		idle();

		assertEquals("No page founded", ShadowToast.getTextOfLatestToast());
		assertNull(pageListResults());
	}

	@Test
	public void evernoteLoginAndLogoutFromTheDrawer() throws Exception {
		// The Evernote session is application-wide state, so it is logged out first and the drawer
		// then offers home[4], the row that logs in.
		EvernoteSession session = EvernoteSession.getInstance(RuntimeEnvironment.getApplication());
		if (session.isLoggedIn()) {
			session.logOut(RuntimeEnvironment.getApplication());
		}
		launch();
		String[] home = activity.getResources().getStringArray(R.array.home_menu);

		// home[4] is the login row and home[5] the logout row. The bare rowOf calls throw when the
		// expected row is missing, so they assert which of the two rows the drawer shows after
		// each step.
		tapRow(rowOf(home[4]));
		assertTrue(session.isLoggedIn());
		// back from the sign-in, the row offers the logout
		main.pause().resume();
		rowOf(home[5]);

		tapRow(rowOf(home[5]));
		assertFalse(session.isLoggedIn());
		assertEquals("Successfully logout", ShadowToast.getTextOfLatestToast());
		rowOf(home[4]);
	}

	@Test
	public void backOnTheBookListAsksForASecondPressToExit() throws Exception {
		launch();

		activity.onBackPressed();
		assertEquals("Press 'Back' to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Toast count after the first press, so the check below can prove that exactly one more
		// toast appears.
		int toasts = ShadowToast.shownToastCount();

		// the second press must come within 3 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The full 3 s have passed, so this press counts as a first press again: it shows one more
		// toast and does not finish the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// Comes right after the previous press, inside the window, so it finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sorts a clone and returns it, leaving the array passed in unchanged.
	 */
	static int[] sorted(int[] values) {
		int[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}
}
