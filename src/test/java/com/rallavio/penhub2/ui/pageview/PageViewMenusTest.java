/*
 * Tests the menus of PageViewFragment2: images from the gallery and camera, page moves by buttons
 * and finger flings, favourite, save and delete with their confirmations, and the tag dialog.
 * openPage builds one notebook of three pages, each saved with a single stroke by a pengencore
 * renderer, then launches the app, opens the page list and clicks the chosen page. Every click and
 * touch helper ends in settle, which waits until no PageMoveThread is still running and then idles
 * the main looper. Results are checked in the page files, read whole as text, and through
 * TagManager.
 */
package com.rallavio.penhub2.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pengen.pengencore.IViewHelper;
import com.pengen.pengencore.ViewFactory;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.tag.Tag;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;
import com.rallavio.penhub2.ui.main.AppHost;

import host.media.StandInGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageViewMenusTest extends AppHost {

	static final long START = PenhubDataHelperTest.START;

	/**
	 * pages[i] is the i-th page of the notebook; the number shown on screen is index + 1.
	 */
	PageData[] pages = new PageData[3];
	PageViewFragment2 view;
	TagManager tags;

	/** A notebook of three pages of one stroke each, made through the data layer, opened from its page list. */
	void openPage(int index) throws Exception {
		PenhubDataHelper helper = PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication());
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
		DocumentData data = helper.createDocumentData(doc, START);
		for (int i = 0; i < pages.length; i++) {
			pages[i] = PenhubDataHelperTest.newPage(helper, doc, data, START + i);
			// Each page gets one stroke from (100 + i, 100) to (900, 700), so the files differ
			// from page to page. It is saved to the page's tempPath, the file the assertions later
			// read.
			IViewHelper renderer = ViewFactory.buildHelper(RuntimeEnvironment.getApplication(), null);
			renderer.beginCoord();
			renderer.dragCoord(100 + i, 100, 60, false);
			renderer.dragCoord(900, 700, 60, false);
			renderer.endCoord();
			renderer.saveToFile(pages[i].tempPath);
		}
		launch();
		tags = TagManager.getInstance(activity);
		// The notebook header on the book list opens its page list.
		activity.findViewById(R.id.iv_note_header).performClick();
		await("the page list", () -> activity.findViewById(R.id.gv_pageList) != null);
		GridView grid = (GridView) activity.findViewById(R.id.gv_pageList);
		await("the pages listed", () -> grid.getAdapter().getCount() > 0);
		for (int at = 0; at < grid.getAdapter().getCount(); at++) {
			Object item = grid.getAdapter().getItem(at);
			// Header cells give null items and are skipped; the page whose pageIdx matches is
			// clicked with its adapter position and id.
			if (item != null && ((PageData) item).pageIdx == pages[index].pageIdx) {
				grid.performItemClick(grid.getChildAt(at), at, grid.getAdapter().getItemId(at));
			}
		}
		await("the page view", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") != null);
		view = (PageViewFragment2) fragment("FRAGMENT_TAG_PAGE_VIEW");
		settle();
	}

	/** Lets the page worker finish its moves and the screen take their results. */
	static void settle() {
		// The condition stays false while any alive PageMoveThread is in a state other than
		// WAITING; a waiting one is idle between moves.
		await("the page worker", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof PageMoveThread && t.isAlive() && t.getState() != Thread.State.WAITING) {
					return false;
				}
			}
			return true;
		});
		// One second of main looper time then lets the results posted back to the screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void click(int id) {
		View v = activity.findViewById(id);
		// A missing view fails with its resource entry name instead of a NullPointerException.
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		settle();
	}

	int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	String pageNumber() {
		return view.pageNumberText.getText().toString();
	}

	static String file(PageData page) throws Exception {
		return new String(Files.readAllBytes(new File(page.tempPath).toPath()));
	}

	/** A finger fling across the page; dx > 0 moves to the right. */
	void swipe(int dx) {
		// The drawing view is the first child of the rendering container, and the touches go
		// straight to it.
		View canvas = ((ViewGroup) activity.findViewById(R.id.page_view_rendering_view)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down at (400, 500), two moves of dx each and an up 50 ms after the down: a fast
		// horizontal movement. With dx 150 the finger ends at x 700.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx, 505, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400 + 2 * dx, 510, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400 + 2 * dx, 510, 0));
		settle();
	}

	void touch(int action) {
		View canvas = ((ViewGroup) activity.findViewById(R.id.page_view_rendering_view)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// One event at (300, 300); the tests send ACTION_DOWN and then ACTION_UP to tap the page.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 300, 300, 0));
		settle();
	}

	@Test
	public void aPictureFromTheGalleryAndAPhotoFromTheCameraGoOnTheirPages() throws Exception {
		StandInGallery gallery = StandInGallery.install();
		// The gallery holds one blue picture, beach.png, before the page opens.
		Uri picture = gallery.addPicture("beach.png", Color.BLUE);
		openPage(0);
		ShadowActivity screen = shadowOf(activity);
		click(R.id.page_view_action_menu_toggle_on);

		click(R.id.page_top_main_menu_image);
		click(R.id.action_top_sub_menu_from_gallery);
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Picking from the gallery must ask for ACTION_PICK on the external images URI.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// the user backs out of the gallery: nothing is inserted
		screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		click(R.id.page_top_main_menu_image);
		click(R.id.action_top_sub_menu_from_gallery);
		pick = screen.getNextStartedActivityForResult();
		// The second pick returns the picture, which goes on pages[0], the page shown.
		screen.receiveResult(pick.intent, Activity.RESULT_OK, StandInGallery.pick(picture));
		settle();

		// The file of pages[0] is read only after moving to the next page, so the insert is
		// checked in the file as stored once the page is left.
		click(R.id.page_navi_next_page);
		String beach = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES), "beach.png").getPath();
		// An image appears in a page file as the line "I " plus its path; splitting on "\nI "
		// gives one more part than there are such lines, so 2 parts mean exactly one image.
		assertTrue(file(pages[0]), file(pages[0]).contains("I " + beach + "\n"));
		assertEquals(1, file(pages[0]).split("\nI ").length - 1);

		click(R.id.page_top_main_menu_image);
		click(R.id.action_top_sub_menu_from_camera);
		ShadowActivity.IntentForResult shoot = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		// The photo is taken while pages[1] is shown. After moving back, that file must hold the
		// photo line and still the stroke ("S tubes"), and pages[0] must not hold the photo.
		screen.receiveResult(shoot.intent, Activity.RESULT_OK, gallery.takePhoto("IMG_0001.png", Color.RED));
		settle();
		click(R.id.page_navi_previous_page);

		String photo = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DCIM), "IMG_0001.png").getPath();
		assertTrue(file(pages[1]), file(pages[1]).contains("I " + photo + "\n"));
		assertTrue(file(pages[1]).contains("S tubes"));
		assertFalse(file(pages[0]).contains(photo));
	}

	@Test
	public void previousAndNextPageByButtonsAndSwipesShowThePageNumber() throws Exception {
		openPage(1);
		// openPage(1) shows page number 2.
		assertEquals("2", pageNumber());
		click(R.id.page_view_action_menu_toggle_on);

		click(R.id.page_navi_next_page);
		assertEquals("3", pageNumber());
		assertEquals(pages[2].pageIdx, view.currentPage.pageIdx);
		click(R.id.page_navi_next_page);
		// At the last page, next only shows a toast and stays on page 3.
		assertEquals("This is last page", ShadowToast.getTextOfLatestToast());
		assertEquals("3", pageNumber());

		// with the menus hidden, a fling to the right turns back a page, one to the left forward
		click(R.id.page_view_action_menu_toggle_off);
		swipe(150);
		assertEquals("2", pageNumber());
		swipe(150);
		assertEquals("1", pageNumber());
		swipe(-150);
		assertEquals("2", pageNumber());
		swipe(150);
		// The last fling to the right lands on pages[0], so the previous button then reports the
		// first page.
		assertEquals(pages[0].pageIdx, view.currentPage.pageIdx);

		click(R.id.page_view_action_menu_toggle_on);
		click(R.id.page_navi_previous_page);
		assertEquals("This is first page", ShadowToast.getTextOfLatestToast());
		assertEquals("1", pageNumber());
	}

	@Test
	public void saveFavouriteDeleteAfterConfirmingAndTheMenusShownAndHidden() throws Exception {
		openPage(1);
		// Before the toggle the top menu is hidden and only the pen tool more-button group shows;
		// toggling on swaps the two and shows the annunciator.
		assertEquals(View.GONE, shown(R.id.page_top_main_menu_group));
		assertEquals(View.VISIBLE, shown(R.id.pentool_bottom_more_button_group));

		click(R.id.page_view_action_menu_toggle_on);
		assertEquals(View.VISIBLE, shown(R.id.page_top_main_menu_group));
		assertEquals(View.VISIBLE, shown(R.id.page_bottom_menu_all_group));
		assertEquals(View.GONE, shown(R.id.pentool_bottom_more_button_group));
		assertEquals(View.VISIBLE, shown(R.id.include_penhub_annunciator));

		// The first click adds the FAVORITE tag to the page and the second removes it;
		// findPagesByTag gives null once the tag is gone.
		click(R.id.page_view_action_favorite);
		assertNotNull(tags.findPagesByTag(pages[1].pageIdx, "FAVORITE"));
		assertEquals(activity.getString(R.string.MSG_TOAST_TAG_ADDED), ShadowToast.getTextOfLatestToast());
		click(R.id.page_view_action_favorite);
		assertNull(tags.findPagesByTag(pages[1].pageIdx, "FAVORITE"));
		assertEquals(activity.getString(R.string.MSG_TOAST_TAG_REMOVED), ShadowToast.getTextOfLatestToast());

		// a touch on the page marks it for saving; saved after confirming, its file is written and its
		// thumbnail dropped for the page list to draw again
		File thumb = new File(pages[1].getThumbImagePath(activity));
		// An empty thumbnail file is created and the page file's modified time is set to 0, so the
		// save can be proven by the thumbnail's removal and a newer modified time.
		thumb.getParentFile().mkdirs();
		thumb.createNewFile();
		new File(pages[1].tempPath).setLastModified(0);
		// A down and an up on the page mark it for saving before the save button is pressed.
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		click(R.id.page_view_action_save);
		assertEquals("Are you sure want to save this page?",
				((TextView) activity.findViewById(R.id.sub_menu_confirm_message)).getText().toString());
		click(R.id.sub_menu_confirm_ok);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.sub_menu_confirm_message));
		assertFalse(thumb.exists());
		assertTrue(new File(pages[1].tempPath).lastModified() > 0);
		assertTrue(file(pages[1]).contains("S tubes"));

		// delete asks first; cancelled, the page keeps its stroke
		click(R.id.page_view_action_delete);
		assertEquals("Are you sure want to delete this page?",
				((TextView) activity.findViewById(R.id.sub_menu_confirm_message)).getText().toString());
		// Cancel closes the confirm sub menu and leaves the page file unchanged.
		click(R.id.sub_menu_share_confirm_cancel);
		assertNull(activity.findViewById(R.id.sub_menu_confirm_message));
		assertTrue(file(pages[1]).contains("S tubes"));
		click(R.id.page_view_action_menu_toggle_on);
		click(R.id.page_view_action_delete);
		click(R.id.sub_menu_confirm_ok);
		assertNull(activity.findViewById(R.id.sub_menu_confirm_message));
		// The deleted page's file is reduced to just "VG 1\n", while the other two pages keep
		// their strokes.
		assertEquals("VG 1\n", file(pages[1]));
		assertTrue(file(pages[0]).contains("S tubes"));
		assertTrue(file(pages[2]).contains("S tubes"));

		click(R.id.page_view_action_menu_toggle_on);
		click(R.id.page_view_action_menu_toggle_off);
		// Toggled off, the menus return to the starting layout, and the annunciator, which was not
		// checked at the start, is GONE.
		assertEquals(View.GONE, shown(R.id.page_top_main_menu_group));
		assertEquals(View.GONE, shown(R.id.page_bottom_menu_all_group));
		assertEquals(View.VISIBLE, shown(R.id.pentool_bottom_more_button_group));
		assertEquals(View.GONE, shown(R.id.include_penhub_annunciator));
	}

	@Test
	public void theFavouriteButtonFollowsThePageShown() throws Exception {
		openPage(1);
		// pages[2] is made a favourite after the page view opens, so the toggle must follow the
		// page shown on each move and not a state read once at start.
		tags.addTag2(pages[2].pageIdx, "FAVORITE", TagCategory.FAVORITE, null, null);
		click(R.id.page_view_action_menu_toggle_on);
		ToggleButton favourite = (ToggleButton) activity.findViewById(R.id.page_view_action_favorite);
		assertFalse(favourite.isChecked());
		click(R.id.page_navi_next_page);
		assertTrue(favourite.isChecked());
		click(R.id.page_navi_previous_page);
		assertFalse(favourite.isChecked());
	}

	@Test
	public void theTagDialogAddsRenamesDeletesAndFiltersTags() throws Exception {
		openPage(1);
		tags.addTag2(pages[1].pageIdx, "notes", TagCategory.NORMAL, null, null);
		tags.addTag2(pages[2].pageIdx, "travel", TagCategory.NORMAL, null, null);
		click(R.id.page_view_action_menu_toggle_on);
		click(R.id.page_view_action_tagging);
		TagDialogFragment dialog = (TagDialogFragment) fragment("TAG_VIEW_FRAGMENT");
		View root = dialog.getView();
		EditText input = (EditText) root.findViewById(R.id.tv_tag_input_editor);
		ListView list = (ListView) root.findViewById(R.id.lv_page_tag_list);
		// The dialog lists only the current page's NORMAL tags: one row, "notes", while "travel"
		// sits on another page.
		assertEquals(1, list.getAdapter().getCount());

		// added by the button and by Enter
		input.setText("trip");
		root.findViewById(R.id.button_tag_add).performClick();
		input.setText("tram");
		// Enter in the input adds the tag just as the button does.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("[notes, tram, trip]", pageTags(1));
		assertEquals(3, list.getAdapter().getCount());
		// the same tag twice is refused
		input.setText("trip");
		root.findViewById(R.id.button_tag_add).performClick();
		// Adding a tag the page already has shows this toast and leaves the tags unchanged.
		assertEquals("trip is already existed", ShadowToast.getTextOfLatestToast());
		assertEquals("[notes, tram, trip]", pageTags(1));

		// while typing, the candidates are the tags of every page that match
		input.setText("tra");
		// Candidates come from every page's tags, so "tra" matches tram and travel, and "*" lists
		// all four. Because candidates returns "hidden" while the list is detached, the wait also
		// requires the list to be shown.
		await("the candidates", () -> "[tram, travel]".equals(candidates(dialog)));
		input.setText("*");
		await("all candidates", () -> "[notes, tram, travel, trip]".equals(candidates(dialog)));

		// a row tapped is renamed
		int trip = row(list, "trip");
		// Tapping a row loads its text into the input; adding after that renames the tag instead
		// of adding a new one.
		list.performItemClick(list.getAdapter().getView(trip, null, list), trip, trip);
		assertEquals("trip", input.getText().toString());
		input.setText("journey");
		root.findViewById(R.id.button_tag_add).performClick();
		assertEquals("[journey, notes, tram]", pageTags(1));
		// and a row's icon deletes it
		int tram = row(list, "tram");
		// Clicking the row's btn_tag_item_list_add removes tram from this page only; "travel" on
		// pages[2] stays.
		list.getAdapter().getView(tram, null, list).findViewById(R.id.btn_tag_item_list_add).performClick();
		assertEquals("[journey, notes]", pageTags(1));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("[travel]", tags.listPageTags(pages[2].pageIdx, TagCategory.NORMAL).toString());

		// Cancelling the dialog removes its fragment and unchecks the tagging toggle.
		dialog.getDialog().cancel();
		idle();
		assertNull(fragment("TAG_VIEW_FRAGMENT"));
		assertFalse(((ToggleButton) activity.findViewById(R.id.page_view_action_tagging)).isChecked());
	}

	String pageTags(int index) {
		// The page's NORMAL tag names, sorted and printed as a list string such as "[notes, tram,
		// trip]".
		ArrayList names = tags.listPageTags(pages[index].pageIdx, TagCategory.NORMAL);
		java.util.Collections.sort(names);
		return names.toString();
	}

	/**
	 * Sorted candidate names as a list string, or "hidden" when the candidate list has no parent
	 * view.
	 */
	static String candidates(TagDialogFragment dialog) {
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < dialog.candidateAdapter.getCount(); i++) {
			names.add(((Tag) dialog.candidateAdapter.getItem(i)).name);
		}
		java.util.Collections.sort(names);
		return dialog.candidateList.getParent() == null ? "hidden" : names.toString();
	}

	/**
	 * Finds a row by its TagItem text and throws an AssertionError when no row matches.
	 */
	static int row(ListView list, String tag) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TagItem) list.getAdapter().getItem(i)).text.equals(tag)) {
				return i;
			}
		}
		throw new AssertionError("no row " + tag);
	}
}
