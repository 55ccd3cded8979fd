/*
 * Drives the book list screen inside the activity host inherited from AppHost. Shelf fills the
 * database through the data helper, and launch then shows it. The helpers below fetch a row, swipe
 * its cover pager to a given notebook, open the row's menu and press its buttons, calling idle
 * after each step so that posted UI work runs. Results that arrive later are waited for with
 * await, which polls the database state. Shelf and the cover helpers are public static so that
 * other screen tests can reuse them.
 */
package com.rallavio.penhub2.ui.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.util.PGDate;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PathConstants;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest extends AppHost {

	/**
	 * Reuses the bundled type's address, so the shelf's notebooks get the same range and page
	 * counts as in the data tests.
	 */
	static final long START = PenhubDataHelperTest.START;

	/** Notebooks as the data layer makes them: a type with an active one of 3 pages and a
	 * backed-up one of 1 page, and the default type with one notebook of 1 page. */
	public static class Shelf {
		/**
		 * Field initialisers run before the constructor body, so the helper, and with it the
		 * database, exists before any notebook is made.
		 */
		public PenhubDataHelper helper = PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication());
		public DocInfo unknownDoc;
		public DocumentData active, backup, unknown;
		public PageData[] activePages = new PageData[3];
		public PageData backupPage, unknownPage;

		public Shelf() throws Exception {
			DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
			// active and backup are both made at START with one type, so they share one row of the
			// list and show as two covers in that row's pager.
			active = helper.createDocumentData(doc, START);
			for (int i = 0; i < 3; i++) {
				// Pages at START, START + 1 and START + 2 give the active notebook 3 used pages,
				// which its cover shows as "3 / 108 "; 108 is the number of addresses from START
				// to STOP.
				activePages[i] = PenhubDataHelperTest.newPage(helper, doc, active, START + i);
			}
			backup = helper.createDocumentData(doc, START);
			backupPage = PenhubDataHelperTest.newPage(helper, doc, backup, START + 5);
			// Backing this notebook up here gives the row a cover in the Backup state, which the
			// menu then offers to restore.
			helper.backupDocumentById(backup.idx, DocumentData.backupName(null, backup));
			// An address outside the bundled range, so the notebook gets the default type and
			// forms a second row.
			long other = (70L << 40) | (30 << 12) | 1;
			unknownDoc = helper.createDefaultDocumentInfo(other);
			unknown = helper.createDocumentData(unknownDoc, other);
			unknownPage = PenhubDataHelperTest.newPage(helper, unknownDoc, unknown, other);
		}
	}

	BookListFragment books() {
		// The fragment is found by the tag the host adds it under.
		return (BookListFragment) fragment("FRAGMENT_TAG_BOOK_LIST");
	}

	View row(int i) {
		return books().noteListContainer.getChildAt(i);
	}

	public static ViewPager pager(View row) {
		return (ViewPager) row.findViewById(R.id.hlv_note_cover_image);
	}

	public static int coverOf(View row, int idx) {
		NotePagerAdapter covers = (NotePagerAdapter) pager(row).getAdapter();
		// Matches on the idx stored in each cover item and returns -1 when the row holds no
		// notebook with that idx.
		for (int i = 0; i < covers.getCount(); i++) {
			if (covers.getNoteCursorItem2(i).index == idx) {
				return i;
			}
		}
		return -1;
	}

	/** The cover view at the position, told apart by its page count (the shelf's covers of one
	 * type differ in it). */
	public static View coverView(View row, int position) {
		ViewPager pager = pager(row);
		NoteCursorItem item = ((NotePagerAdapter) pager.getAdapter()).getNoteCursorItem2(position);
		// Children are not taken by position; each built cover is matched by the start of its
		// page-count text against the item's usedPages, for example "3 /" for the active notebook.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView pages = (TextView) page.findViewById(R.id.tv_note_page_info);
			if (pages.getText().toString().startsWith(item.usedPages + " /")) {
				return page;
			}
		}
		// Returns null when no built cover carries that page count.
		return null;
	}

	/** Shows the cover of the notebook and opens its row's menu, as a user does. */
	View openMenuOn(int rowIndex, int idx) {
		View row = row(rowIndex);
		// The swipe comes first, so the menu then opened acts on the cover shown, which is what
		// the tests check.
		pager(row).setCurrentItem(coverOf(row, idx));
		idle();
		row.findViewById(R.id.iv_note_setting_button).performClick();
		idle();
		return row;
	}

	static void clickToggle(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	View subMenuButton(int id) {
		View found = books().noteListContainer.findViewById(id);
		// Fails here with a message when no submenu is showing, rather than with a null
		// dereference later.
		assertNotNull("no submenu button", found);
		return found;
	}

	@Test
	public void listShowsEachNotebookUnderItsTypeAndTheMenuActsOnTheCoverShown() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		// Two types give two rows: the standard row holds the active and the backed-up notebook,
		// and the default row holds one.
		assertEquals(2, books().noteListContainer.getChildCount());
		View standard = row(0);
		assertEquals(2, pager(standard).getAdapter().getCount());
		assertEquals(1, pager(row(1)).getAdapter().getCount());

		View cover = coverView(standard, coverOf(standard, shelf.active.idx));
		assertEquals("Last Updated", ((TextView) cover.findViewById(R.id.tv_title_sync_info)).getText().toString());
		assertEquals("3 / 108 ", ((TextView) cover.findViewById(R.id.tv_note_page_info)).getText().toString());
		// The shelf was built during this test, so the date shown is today's, in yyyy-MM-dd form.
		assertTrue(((TextView) cover.findViewById(R.id.tv_note_sync_info)).getText().toString()
				.endsWith(PGDate.getDate("yyyy-MM-dd")));
		assertEquals(View.GONE, cover.findViewById(R.id.main_note_backup_indicator).getVisibility());
		assertEquals(R.drawable.main_note_standard_1,
				shadowOf(cover.findViewById(R.id.iv_note_header).getBackground()).getCreatedFromResId());

		// swiping to the backed-up cover, the menu offers to restore that one
		openMenuOn(0, shelf.backup.idx);
		View shown = coverView(standard, pager(standard).getCurrentItem());
		assertEquals("Last Backup", ((TextView) shown.findViewById(R.id.tv_title_sync_info)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.main_note_backup_indicator).getVisibility());
		assertEquals(View.VISIBLE, standard.findViewById(R.id.layout_note_setting).getVisibility());
		// With the backed-up cover shown, the backup toggle asks to restore rather than to back
		// up.
		clickToggle(standard, R.id.iv_note_setting_menu_backup);
		TextView message = (TextView) subMenuButton(R.id.sub_menu_confirm_message);
		assertTrue(message.getText().toString(), message.getText().toString().startsWith("Restore the Standard Note 1_"));
	}

	@Test
	public void restoringTheBackedUpNotebookLocksTheActiveOneAndBackupLocksAgain() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		View standard = openMenuOn(0, shelf.backup.idx);
		clickToggle(standard, R.id.iv_note_setting_menu_backup);
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		// Restoring the backed-up notebook puts the active notebook of the same type into Backup,
		// so only one of the two stays Normal, and the restored one gets the plain name back.
		await("the restore", () -> shelf.helper.getDocumentData(shelf.active.idx).state == DocumentState.Backup);
		assertEquals(DocumentState.Normal, shelf.helper.getDocumentData(shelf.backup.idx).state);
		assertEquals("Standard Note 1", shelf.helper.getDocumentData(shelf.backup.idx).name);
		// Fetches the row again instead of reusing the earlier view, then finds the restored cover
		// by its idx.
		standard = row(0);
		View restored = coverView(standard, coverOf(standard, shelf.backup.idx));
		assertEquals("Last Updated", ((TextView) restored.findViewById(R.id.tv_title_sync_info)).getText().toString());

		// The same toggle, pressed on the now-Normal notebook, backs it up: its name then ends in
		// ".bak" and the cover reads "Last Backup".
		standard = openMenuOn(0, shelf.backup.idx);
		clickToggle(standard, R.id.iv_note_setting_menu_backup);
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		await("the backup", () -> shelf.helper.getDocumentData(shelf.backup.idx).state == DocumentState.Backup);
		assertTrue(shelf.helper.getDocumentData(shelf.backup.idx).name.endsWith(".bak"));
		standard = row(0);
		View locked = coverView(standard, coverOf(standard, shelf.backup.idx));
		assertEquals("Last Backup", ((TextView) locked.findViewById(R.id.tv_title_sync_info)).getText().toString());
	}

	@Test
	public void swipingARowBelowAnOpenSubmenuActsOnThatRow() throws Exception {
		Shelf shelf = new Shelf();
		long other = (70L << 40) | (30 << 12) | 2;
		DocumentData second = shelf.helper.createDocumentData(shelf.unknownDoc, other);
		PenhubDataHelperTest.newPage(shelf.helper, shelf.unknownDoc, second, other);
		launch();

		View standard = openMenuOn(0, shelf.active.idx);
		clickToggle(standard, R.id.iv_note_setting_menu_delete);
		// The first row's delete submenu is still open and is itself a child of the list, which
		// moves the default row to index 2.
		View unknownRow = row(2);
		pager(unknownRow).setCurrentItem(coverOf(unknownRow, second.idx));
		idle();
		unknownRow.findViewById(R.id.iv_note_setting_button).performClick();
		idle();
		clickToggle(unknownRow, R.id.iv_note_setting_menu_delete);
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		await("the delete", () -> shelf.helper.getDocumentData(second.idx) == null);

		// Only the notebook tapped in the lower row is gone; the other cover of that row and the
		// notebook with the open submenu above are kept.
		assertNotNull(shelf.helper.getDocumentData(shelf.unknown.idx));
		assertNotNull(shelf.helper.getDocumentData(shelf.active.idx));
	}

	@Test
	public void aSubmenuLeftOpenAcrossAPauseCostsNoRowAndDeleteHitsTheTappedNotebook() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		View standard = openMenuOn(0, shelf.active.idx);
		clickToggle(standard, R.id.iv_note_setting_menu_delete);
		// Pauses and resumes with a submenu open. Afterwards the list must still hold exactly the
		// two rows, with no submenu child left over to shift their indexes.
		main.pause().resume();
		idle();

		View unknownRow = openMenuOn(1, shelf.unknown.idx);
		assertEquals(2, books().noteListContainer.getChildCount());
		clickToggle(unknownRow, R.id.iv_note_setting_menu_delete);
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		// The delete hits the notebook tapped after the pause, not the one whose submenu was open
		// before it.
		await("the delete", () -> shelf.helper.getDocumentData(shelf.unknown.idx) == null);
		assertNotNull(shelf.helper.getDocumentData(shelf.active.idx));
	}

	@Test
	public void deleteAfterTheConfirmationRemovesTheNotebookAndItsPages() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		View unknownRow = openMenuOn(1, shelf.unknown.idx);
		clickToggle(unknownRow, R.id.iv_note_setting_menu_delete);
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		await("the delete", () -> shelf.helper.getDocumentData(shelf.unknown.idx) == null);

		// Deleting through the menu removes the page rows and the page files as well, and the
		// emptied row leaves the list.
		assertNull(shelf.helper.getPageDataById(shelf.unknownPage.pageIdx));
		assertFalse(new File(shelf.unknownPage.tempPath).exists());
		assertEquals(1, books().noteListContainer.getChildCount());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" is deleted"));
		assertNotNull(shelf.helper.getDocumentData(shelf.active.idx));
	}

	@Test
	public void cancellingTheDeleteKeepsTheNotebook() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		View unknownRow = openMenuOn(1, shelf.unknown.idx);
		clickToggle(unknownRow, R.id.iv_note_setting_menu_delete);
		subMenuButton(R.id.sub_menu_share_confirm_cancel).performClick();
		idle();

		// The confirm button is no longer anywhere in the list, so the submenu is closed, while
		// the notebook and both rows remain.
		assertNull(books().noteListContainer.findViewById(R.id.sub_menu_confirm_ok));
		assertNotNull(shelf.helper.getDocumentData(shelf.unknown.idx));
		assertEquals(2, books().noteListContainer.getChildCount());
	}

	@Test
	public void exportWritesAPgkUnderPenhub20ExportAndOffersToShareIt() throws Exception {
		Shelf shelf = new Shelf();
		launch();

		File exportDir = new File(PathConstants.exportDir);
		String[] listed = exportDir.list();
		// list returns null when the directory does not exist yet; that case is treated as empty,
		// so that only the file made by this export counts.
		List<String> before = listed == null ? new ArrayList<String>() : Arrays.asList(listed);
		View standard = openMenuOn(0, shelf.active.idx);
		clickToggle(standard, R.id.iv_note_setting_menu_info);
		// Confirming the info submenu runs the export, which is seen as done once its dialog is
		// showing.
		subMenuButton(R.id.sub_menu_confirm_ok).performClick();
		await("the export dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());

		List<File> made = new ArrayList<File>();
		for (File file : exportDir.listFiles()) {
			if (!before.contains(file.getName())) {
				made.add(file);
			}
		}
		assertEquals(1, made.size());
		assertTrue(made.get(0).getName(), made.get(0).getName().endsWith(".pgk"));
		assertTrue(made.get(0).length() > 0);

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(made.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
