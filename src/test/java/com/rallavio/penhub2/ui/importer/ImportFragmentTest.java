/*
 * Tests the import screen, reached from drawer row 2, against the folder NotebookExporter writes
 * to. One test exports two notebooks with the app's own exporter, wipes the data and the database,
 * then imports one notebook back through the list, its confirm dialog and a toast. The book list
 * must then show one notebook with both pages. The other tests check that a file that is not a
 * backup is refused with a toast and adds no notebook, and that an empty folder shows a message.
 * The folder is emptied before each test so files from an earlier test do not show up in the list.
 */
package com.rallavio.penhub2.ui.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.export.NotebookExporter;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;
import com.rallavio.penhub2.ui.main.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportFragmentTest extends AppHost {
	/**
	 * Time base shared with PenhubDataHelperTest, whose helpers build the saved notebook and its
	 * pages here.
	 */
	static final long START = PenhubDataHelperTest.START;

	@Before
	public void emptyExportFolder() {
		// listFiles gives null when the folder does not exist yet, and the loop's guard covers
		// that case. Only plain files directly in the folder are removed, because delete fails on
		// a non-empty subfolder.
		File[] left = new File(NotebookExporter.exportRoot).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
	}

	ListView openImport() {
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		activity.findViewById(R.id.iv_main_menu).performClick();
		// Opens the drawer, picks row 2 and runs the looper so the import fragment and its list
		// exist before the list is read.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		idle();
		return (ListView) fragment("FRAGMENT_TAG_FILE_IMPORT").getView().findViewById(R.id.lv_import_files);
	}

	@Test
	public void aBackupInTheExportFolderIsImportedAsANotebook() throws Exception {
		// two notebooks backed up with the app's exporter, then a fresh install
		PenhubDataHelper helper = PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication());
		// First notebook: two pages at START and START + 1, then exported. Its file name is kept
		// to find its row and to check the confirm text.
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
		DocumentData note = helper.createDocumentData(doc, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START + 1);
		String standard = new File(new NotebookExporter(RuntimeEnvironment.getApplication()).exportNoteBook(note)).getName();
		// A second id, different from START, gives a second notebook with its own export file.
		long other = (70L << 40) | (30 << 12) | 1;
		DocInfo otherDoc = helper.createDefaultDocumentInfo(other);
		PenhubDataHelperTest.newPage(helper, otherDoc, helper.createDocumentData(otherDoc, other), other);
		new NotebookExporter(RuntimeEnvironment.getApplication())
				.exportNoteBook(helper.findDocumentData(0, otherDoc.docIdx, DocumentState.Normal));
		// A plain text file in the folder must not be listed: two exports plus this file still
		// give exactly two rows.
		new File(NotebookExporter.exportRoot, "notes.txt").createNewFile();
		// Resetting the data and deleting the database leave only the export files, as after a
		// fresh install.
		DataTestReset.reset();
		RuntimeEnvironment.getApplication().deleteDatabase("Penhub2.db");
		launch();

		ListView files = openImport();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((File) files.getAdapter().getItem(i)).getName());
		}
		assertEquals(2, names.size());
		// If the first notebook's file is missing from the list, the assertion message prints the
		// names that were found.
		assertTrue(names + "", names.contains(standard));

		int row = names.indexOf(standard);
		// Clicking that row first asks "Import the <name> ?". Only the positive button starts the
		// import.
		files.performItemClick(files.getAdapter().getView(row, null, files), row, row);
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Import the " + standard + " ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Note is imported successfully", ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		idle();
		// Back on the book list there is one notebook, found again by the first notebook's docIdx,
		// and it has both of its pages.
		ViewGroup books = (ViewGroup) fragment("FRAGMENT_TAG_BOOK_LIST").getView().findViewById(R.id.note_list_container);
		assertEquals(1, books.getChildCount());
		DocumentData imported = PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication())
				.findDocumentData(0, doc.docIdx, DocumentState.Normal);
		assertEquals(2, PenhubDataHelper.getInstance2(RuntimeEnvironment.getApplication()).getPageDataList(imported.idx).size());
	}

	@Test
	public void aFileThatIsNoBackupIsNotImported() throws Exception {
		// @Before only empties the folder, so the folder may not exist yet; it is created before
		// the file is written.
		new File(NotebookExporter.exportRoot).mkdirs();
		Files.write(new File(NotebookExporter.exportRoot, "broken.pgk").toPath(), "not a package".getBytes());
		launch();

		ListView files = openImport();
		// The broken file is the only row. Confirming it ends in the failure toast and leaves the
		// book list empty.
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Failed to import file!!", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		idle();
		ViewGroup books = (ViewGroup) fragment("FRAGMENT_TAG_BOOK_LIST").getView().findViewById(R.id.note_list_container);
		assertEquals(0, books.getChildCount());
	}

	@Test
	public void anEmptyExportFolderShowsTheMessage() throws Exception {
		launch();

		ListView files = openImport();

		// The list has no rows, and the message view starts with the no-backup text.
		assertEquals(0, files.getAdapter().getCount());
		TextView message = (TextView) fragment("FRAGMENT_TAG_FILE_IMPORT").getView().findViewById(R.id.tv_import_message);
		assertTrue(message.getText().toString().startsWith("No backup file is founded."));
	}
}
