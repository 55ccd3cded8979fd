/*
 * Exercises PageListFragment, the thumbnail grid of one notebook, through taps, long presses, menu
 * clicks and synthetic pinch gestures. Each test builds a BookListFragmentTest.Shelf, launches the
 * app and opens the active notebook by clicking its cover on the book list. After that, list() and
 * pageView() read the fragment and its grid directly. Grid positions count the adapter's header
 * cells first, so a page's position is getHeaderCount() plus its index, and the pinch tests expect
 * the header count to equal the column count. Deletions are checked in the database through
 * shelf.helper and in the page numbers the grid shows.
 */
package com.rallavio.penhub2.ui.pagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.booklist.BookListFragment;
import com.rallavio.penhub2.ui.booklist.BookListFragmentTest;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageListFragmentTest extends AppHost {

	/**
	 * Made anew by each openActiveNotebook; holds the data helper and the notebook and pages the
	 * assertions compare against.
	 */
	BookListFragmentTest.Shelf shelf;

	/** Starts the app and taps the cover of the active notebook. */
	PageListFragment openActiveNotebook() throws Exception {
		shelf = new BookListFragmentTest.Shelf();
		launch();
		// The active notebook's cover is looked up by its idx inside the first row of the book
		// list container.
		View row = ((ViewGroup) activity.findViewById(R.id.note_list_container)).getChildAt(0);
		View cover = BookListFragmentTest.coverView(row, BookListFragmentTest.coverOf(row, shelf.active.idx));
		cover.findViewById(R.id.iv_note_header).performClick();
		// Ready only once the adapter reports header cells, because pageView's position arithmetic
		// needs them.
		await("the page list", () -> fragment("FRAGMENT_TAG_PAGE_LIST") != null
				&& ((PageListFragment) fragment("FRAGMENT_TAG_PAGE_LIST")).pageAdapter.getHeaderCount() > 0);
		return list();
	}

	PageListFragment list() {
		return (PageListFragment) fragment("FRAGMENT_TAG_PAGE_LIST");
	}

	/** The page numbers the grid shows, in order. */
	List<String> shownPages() {
		// Idles first, so pending adapter changes are drawn before the children are read.
		idle();
		GridView grid = list().gridView;
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Children without a page number view, such as header cells, are skipped, so the list
			// holds only labels like "1 Page".
			TextView number = (TextView) grid.getChildAt(i).findViewById(R.id.iv_page_number);
			if (number != null) {
				pages.add(number.getText().toString());
			}
		}
		return pages;
	}

	View pageView(int page) {
		GridView grid = list().gridView;
		// Turns a page index into a child view: adding the header count gives the adapter
		// position, and subtracting the first visible position is needed because getChildAt counts
		// only on-screen children. With 3 header cells and the grid at the top, page 1 is child 3
		// + 1 - 0 = 4.
		return grid.getChildAt(list().pageAdapter.getHeaderCount() + page - grid.getFirstVisiblePosition());
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void tappingACoverShowsOneThumbnailPerPageWithItsNumber() throws Exception {
		openActiveNotebook();

		assertEquals("[1 Page, 2 Page, 3 Page]", shownPages().toString());
		// each page's thumbnail replaces the loading image once rendered
		await("the thumbnails", () -> {
			for (int i = 0; i < 3; i++) {
				Drawable thumb = ((ImageView) pageView(i).findViewById(R.id.iv_page_item)).getDrawable();
				// Compares the exact class, so any other drawable, a subclass included, still
				// counts as not rendered.
				if (thumb == null || thumb.getClass() != BitmapDrawable.class) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void tappingAPageOpensItInThePageView() throws Exception {
		openActiveNotebook();

		View second = pageView(1);
		// Position is the header count plus 1 for the second page, and the id passed is 1.
		list().gridView.performItemClick(second, list().pageAdapter.getHeaderCount() + 1, 1);
		await("the page view", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") != null
				&& fragment("FRAGMENT_TAG_PAGE_VIEW").isResumed());

		// The page view must receive the database id of the tapped page and its position in the
		// list.
		assertEquals(shelf.activePages[1].pageIdx,
				fragment("FRAGMENT_TAG_PAGE_VIEW").getArguments().getInt("BUNDLE_KEY_PAGE_DATA_IDX"));
		assertEquals(1, fragment("FRAGMENT_TAG_PAGE_VIEW").getArguments().getInt("BUNDLE_KEY_NOTE_LIST_POSITION"));
	}

	@Test
	public void selectAllThenDeleteAfterTheConfirmationRemovesTheCheckedPages() throws Exception {
		openActiveNotebook();

		// a long press enters select mode and another leaves it
		pageView(0).performLongClick();
		idle();
		assertTrue(list().selectMode);
		assertEquals(View.VISIBLE, pageView(0).findViewById(R.id.mybox_row_item_chk).getVisibility());
		pageView(0).performLongClick();
		idle();
		assertFalse(list().selectMode);

		click(R.id.iv_page_list_menu_select);
		click(R.id.action_submenu_select_all);
		// Select all checks all three pages.
		assertEquals(3, list().pageAdapter.getCheckedCount());
		// the first page is tapped off again
		View first = pageView(0);
		// In select mode an item click toggles the check, so the first page ends up unchecked and
		// survives the delete.
		list().gridView.performItemClick(first, list().pageAdapter.getHeaderCount(), 0);
		click(R.id.iv_page_list_menu_remove);
		click(R.id.sub_menu_confirm_ok);

		// Nothing is removed until the confirm button; after it, the two checked pages are gone
		// from the database and the first remains.
		assertNull(shelf.helper.getPageDataById(shelf.activePages[1].pageIdx));
		assertNull(shelf.helper.getPageDataById(shelf.activePages[2].pageIdx));
		assertNotNull(shelf.helper.getPageDataById(shelf.activePages[0].pageIdx));
		assertEquals("[1 Page]", shownPages().toString());
		assertFalse(list().selectMode);
	}

	@Test
	public void deleteOutsideSelectModeDoesNothing() throws Exception {
		openActiveNotebook();

		// Outside select mode the remove button must not even open the confirm sub menu, so no
		// confirm button exists afterwards.
		click(R.id.iv_page_list_menu_remove);

		assertNull(activity.findViewById(R.id.sub_menu_confirm_ok));
		assertEquals(3, shelf.helper.getPageDataList(shelf.active.idx).size());
	}

	@Test
	public void sortByDateThenByPage() throws Exception {
		openActiveNotebook();
		// the second page is written last
		Thread.sleep(1100);
		PageData second = shelf.activePages[1];
		// Resizing the page with its own width and height changes nothing visible, but it makes
		// the second page the most recently written one.
		shelf.helper.resizePage(second.pageIdx, second.pageWidth, second.pageHeight);

		click(R.id.iv_page_list_menu_sorting);
		click(R.id.ll_page_list_sub_menu_desc_date);
		// Descending date puts the rewritten page 2 first while all three pages stay listed.
		assertEquals("2 Page", shownPages().get(0));
		assertEquals(3, shownPages().size());

		click(R.id.iv_page_list_menu_sorting);
		click(R.id.ll_page_list_sub_menu_asc_page);
		assertEquals("[1 Page, 2 Page, 3 Page]", shownPages().toString());
	}

	@Test
	public void pinchChangesTheNumberOfColumns() throws Exception {
		openActiveNotebook();
		GridView grid = list().gridView;
		assertEquals(3, grid.getNumColumns());

		// Spreading the fingers from 180 to 300 px must leave fewer columns, keep one header cell
		// per column and keep the thumbnail height at 1.5 times its width; for example a width of
		// 200 gives a height of 300.
		pinch(grid, 180, 300);
		assertTrue("columns " + grid.getNumColumns(), grid.getNumColumns() < 3);
		assertEquals(grid.getNumColumns(), list().pageAdapter.getHeaderCount());
		int wide = list().thumbWidth;
		assertEquals((int) (wide * 1.5), list().thumbHeight);

		// Pinching back from 300 to 180 returns to three columns of narrower thumbnails with the
		// pages in their old order.
		pinch(grid, 300, 180);
		assertEquals(3, grid.getNumColumns());
		assertTrue(list().thumbWidth < wide);
		assertEquals("[1 Page, 2 Page, 3 Page]", shownPages().toString());
	}

	/** Two fingers on the grid, moved from one distance apart to another. */
	static void pinch(View view, int fromSpan, int toSpan) {
		// All events share one down time, as the events of one gesture do; the centre of the view
		// is where both fingers are placed.
		long down = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan));
		// The second finger goes down: ACTION_POINTER_DOWN with pointer index 1 shifted into the
		// action bits by ACTION_POINTER_INDEX_SHIFT.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
		for (int step = 1; step <= 10; step++) {
			// Ten moves step the span linearly; from 180 to 300 the third step gives 180 + 120 * 3
			// / 10 = 216.
			int span = fromSpan + (toSpan - fromSpan) * step / 10;
			view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 2, cx, cy, span));
		}
		// The second finger lifts first with its own index, then the first finger with ACTION_UP,
		// which ends the gesture.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, cx, cy, toSpan));
		// a moment passes before the next touch, so it is no double tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Builds an event whose fingers lie on a horizontal line through (cx, cy): finger 0 at cx -
	 * span/2 and finger 1 at cx + span/2, so their distance is span. With cx 200 and span 180 they
	 * sit at 110 and 290; with one pointer only the left finger exists. Pointer ids equal their
	 * indexes.
	 */
	static MotionEvent event(long down, int action, int pointers, float cx, float cy, int span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -span / 2f : span / 2f);
			coords[i].y = cy;
			coords[i].pressure = 1f;
			coords[i].size = 1f;
		}
		// The event time is read now while the down time stays at the gesture's start; the source
		// marks it as touchscreen input.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void pagesCheckedBeforeAPinchAreTheOnesDeleted() throws Exception {
		openActiveNotebook();
		click(R.id.iv_page_list_menu_select);
		click(R.id.action_submenu_select_all);
		// The first page is unchecked before the pinch, so the delete below shows that the check
		// states survive the column change.
		list().gridView.performItemClick(pageView(0), list().pageAdapter.getHeaderCount(), 0);

		pinch(list().gridView, 180, 300);
		// Two columns after spreading, hence two header cells.
		assertEquals(2, list().pageAdapter.getHeaderCount());
		click(R.id.iv_page_list_menu_remove);
		click(R.id.sub_menu_confirm_ok);

		assertNotNull(shelf.helper.getPageDataById(shelf.activePages[0].pageIdx));
		assertNull(shelf.helper.getPageDataById(shelf.activePages[1].pageIdx));
		assertNull(shelf.helper.getPageDataById(shelf.activePages[2].pageIdx));
		assertEquals("[1 Page]", shownPages().toString());
	}

	@Test
	public void backFromThePageListReturnsToTheBookList() throws Exception {
		openActiveNotebook();

		activity.onBackPressed();
		// Back pops the page list; the book list must be resumed, shown, and still hold its two
		// rows.
		await("the book list", () -> fragment("FRAGMENT_TAG_PAGE_LIST") == null
				&& fragment("FRAGMENT_TAG_BOOK_LIST").isResumed());

		BookListFragment books = (BookListFragment) fragment("FRAGMENT_TAG_BOOK_LIST");
		assertTrue(books.getView().isShown());
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.note_list_container)).getChildCount());
	}
}
