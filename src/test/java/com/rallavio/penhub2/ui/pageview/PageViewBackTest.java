/*
 * Checks the order in which the back key acts on the page view while a pen is connected. Back
 * first closes an open sub menu. While the pen reports unsent memory, it then shows a warning
 * dialog and stays on the page. Only once the pen's memory is 0 does it leave the page view. The
 * PageViewWritingTest helpers connect the pen and write the strokes, and the last check reads the
 * shown page's file for both of its stroke lines.
 */
package com.rallavio.penhub2.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.info.PenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** The back key on the page view while the pen is connected. */
@RunWith(RobolectricTestRunner.class)
public class PageViewBackTest extends PenHost {
	static final long PAGE = PageViewWritingTest.PAGE;

	/**
	 * Idles the main looper for one second, so work posted with delays up to that long runs before
	 * the next check.
	 */
	void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void backClosesTheSubMenuThenWarnsOfUntransmittedPenDataThenLeavesWithThePageSaved() throws Exception {
		pen = PageViewWritingTest.connectPen(this);
		PageViewWritingTest.write(this, pen, PAGE + 2, 1, new int[] { 600, 600 }, new int[] { 700, 700 });
		// The page view returned here belongs to PAGE + 3, which then gets a second stroke, so its
		// file must end with two stroke lines.
		PageViewFragment2 view = PageViewWritingTest.write(this, pen, PAGE + 3, 1, new int[] { 800, 800 }, new int[] { 900, 900 });
		PageViewWritingTest.write(this, pen, PAGE + 3, 2, new int[] { 100, 100 }, new int[] { 200, 200 });
		activity.findViewById(R.id.page_view_action_menu_toggle_on).performClick();
		activity.findViewById(R.id.page_top_main_menu_pen).performClick();
		settle();
		assertNotNull(view.topSubMenuView);

		activity.onBackPressed();
		settle();
		assertNull("the pen menu is still open", view.topSubMenuView);
		assertSame(view, fragment("FRAGMENT_TAG_PAGE_VIEW"));

		// the pen still holds 35% of its memory unsent
		activity.onBackPressed();
		await("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("untransmitted"));
		// Confirming the warning keeps the same page view in place instead of leaving it.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSame(view, fragment("FRAGMENT_TAG_PAGE_VIEW"));

		// With the StandInPen's memory at 0 nothing is left unsent, so this back press leaves the
		// page view.
		pen.memory = 0;
		activity.onBackPressed();
		await("the book list", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") == null);
		assertEquals(2, PageViewWritingTest.strokeLines(new File(view.currentPage.tempPath)).size());
	}
}
