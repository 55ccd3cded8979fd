package com.rallavio.penhub2.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.info.PenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The page view's tools, used from its menus while the pen writes. */
@RunWith(RobolectricTestRunner.class)
public class PageViewToolsTest extends PenHost {
	static final long PAGE = PageViewWritingTest.PAGE;

	void click(int id) {
		assertNotNull("no view " + id, activity.findViewById(id));
		activity.findViewById(id).performClick();
		// lets the menus' slide animations end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	PageViewFragment2 write(int strokes, int[]... points) {
		return PageViewWritingTest.write(this, pen, PAGE, strokes, points);
	}

	/** The strokes the selector has selected on the renderer stand-in's canvas. */
	static int selected(PageViewFragment2 view) {
		try {
			Field shapes = view.viewHelper.getClass().getDeclaredField("shapes");
			shapes.setAccessible(true);
			int count = 0;
			for (Object shape : (List<?>) shapes.get(view.viewHelper)) {
				Field selected = shape.getClass().getDeclaredField("selected");
				selected.setAccessible(true);
				count += selected.getBoolean(shape) ? 1 : 0;
			}
			return count;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void penTypeColourWidthEraserUndoRedoSelectorAndClearWorkFromTheMenus() throws Exception {
		pen = PageViewWritingTest.connectPen(this);
		PageViewFragment2 view = write(1, new int[] { 600, 600 }, new int[] { 700, 700 });
		click(R.id.page_view_action_menu_toggle_on);
		await("the page reloaded", () -> !view.viewHelper.canUndo());

		// highlighter, colour 3, one step wider, then the seek bar
		click(R.id.page_top_main_menu_pen);
		click(R.id.btn_pentype_highlighter);
		click(R.id.page_edit_color_type_3);
		click(R.id.page_edit_thicker_inc);
		PenhubPreferences preferences = PenhubPreferences.getInstance(activity);
		assertEquals(6f, preferences.getPenHlThickness(), 0f);
		((SeekBar) activity.findViewById(R.id.page_pentool_pen_thicker)).setProgress(8);
		write(2, new int[] { 2000, 2000 }, new int[] { 2100, 2100 });

		int colour = activity.getColor(R.color.high_lighter_color_item_3);
		List<String> strokes = PageViewWritingTest.strokes(view);
		assertTrue(strokes.get(0), strokes.get(0).startsWith("S tubes " + Color.BLACK + " 255 "));
		assertEquals("S splines " + colour + " " + (int) (Color.alpha(colour) * 0.2f) + " 56.0 2", strokes.get(1));
		assertEquals(colour, preferences.getPenHlColor());
		assertEquals(2, preferences.getPenHlColorIndex());
		assertEquals(8f, preferences.getPenHlThickness(), 0f);

		// the eraser takes the first stroke; undo brings it back, redo takes it again, a second redo has nothing to redo
		click(R.id.page_top_main_menu_eraser);
		write(1, new int[] { 640, 650 }, new int[] { 660, 650 });
		click(R.id.page_top_main_menu_undo);
		assertEquals(2, PageViewWritingTest.strokes(view).size());
		click(R.id.page_top_main_menu_redo);
		click(R.id.page_top_main_menu_redo);
		assertEquals(1, PageViewWritingTest.strokes(view).size());

		// a selector stroke selects and draws nothing
		click(R.id.page_top_main_menu_selector);
		pen.stroke(PAGE, 60, new int[] { 1900, 1900 }, new int[] { 2200, 2200 });
		await("the selector stroke handled", () -> selected(view) == 1);
		click(R.id.page_top_main_menu_pen);
		write(2, new int[] { 3000, 3000 }, new int[] { 3100, 3100 });

		// a second tap on the eraser offers "remove all", which clears and saves the page
		click(R.id.page_top_main_menu_eraser);
		click(R.id.page_top_main_menu_eraser);
		click(R.id.action_top_submenu_remove_all);
		assertEquals(0, PageViewWritingTest.strokes(view).size());
		assertEquals(0, PageViewWritingTest.strokeLines(new File(view.currentPage.tempPath)).size());
	}
}
