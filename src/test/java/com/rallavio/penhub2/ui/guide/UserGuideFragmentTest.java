/*
 * Checks that the user guide pager, opened from drawer row 6, holds 18 pages and moves one page
 * per swipe in either direction. The page in view must show the right image. swipe fakes a finger
 * drag with touch events, and shownGuide finds which drawable the visible page shows.
 */
package com.rallavio.penhub2.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideFragmentTest extends AppHost {

	/** Drags a finger across the pager from fromX to toX, as a swipe. */
	static void swipe(ViewPager pager, float fromX, float toX) {
		// All events share one down time t. The ten moves are 10 ms apart and evenly spaced: on a
		// pager 100 px wide, a swipe from 90 to 10 moves 8 px per step. The up comes at t + 110.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		// Lets the pager's settle scroll finish so that getCurrentItem and the child positions are
		// final.
		idle();
	}

	static int shownGuide(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page in view has its left edge at currentItem × width, e.g. 1 × 480 = 480 for
			// item 1 on a 480 px pager. The first ImageView found there gives the resource its
			// drawable was made from.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && page instanceof ImageView) {
				return shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no page in view");
	}

	@Test
	public void theGuidesPagesSwipe() throws Exception {
		launch();
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		activity.findViewById(R.id.iv_main_menu).performClick();
		drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
		idle();
		ViewPager pager = (ViewPager) fragment("FRAGMENT_TAG_USER_GUIDE").getView().findViewById(R.id.pager);
		assertEquals(18, pager.getAdapter().getCount());
		int width = pager.getWidth();

		// Two right-to-left swipes go from item 0 to item 2. One left-to-right swipe goes back to
		// item 1, which shows the second guide image.
		swipe(pager, width * 0.9f, width * 0.1f);
		swipe(pager, width * 0.9f, width * 0.1f);
		assertEquals(2, pager.getCurrentItem());

		swipe(pager, width * 0.1f, width * 0.9f);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.adp611_userguide_2, shownGuide(pager));
	}
}
