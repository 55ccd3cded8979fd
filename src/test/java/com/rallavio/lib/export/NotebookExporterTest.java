/*
 * Robolectric tests for NotebookExporter's round trip: a notebook is exported to a .pgk zip
 * package and then read back through importNoteBook2. Each test starts from DataTestReset.reset()
 * and builds its notebook through PenhubDataHelper and the PenhubDataHelperTest helpers. The tests
 * then check the package's entry names, the document states after import, and the page files the
 * import writes. The helpers entries and contents turn a zip and a page list into sorted sets, so
 * no check depends on the order that entries or pages come back in.
 */
package com.rallavio.lib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PathConstants;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.data.PenhubDataHelperTest;
import com.rallavio.penhub2.database.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotebookExporterTest {
	/**
	 * START and START + 1 are the addresses of the two pages each notebook gets, and also the .vg
	 * file names they have in the package.
	 */
	static final long START = PenhubDataHelperTest.START;
	Application app;
	PenhubDataHelper helper;

	@Before
	public void setUp() throws Exception {
		// Runs before getInstance2, so the helper each test uses is fetched after the reset.
		DataTestReset.reset();
		app = RuntimeEnvironment.getApplication();
		helper = PenhubDataHelper.getInstance2(app);
	}

	/**
	 * Gives the base name of every zip entry, sorted. File.getName drops any folder part, so
	 * "x/1.vg" counts as "1.vg", and repeated names collapse into one.
	 */
	static TreeSet<String> entries(String path) throws Exception {
		TreeSet<String> names = new TreeSet<String>();
		for (Object header : new ZipFile(path).getFileHeaders())
			names.add(new File(((FileHeader) header).getFileName()).getName());
		return names;
	}

	/**
	 * Reads each page's tempPath file as text in the platform charset; the sorted set makes the
	 * comparison ignore page order.
	 */
	static TreeSet<String> contents(List<PageData> pages) throws Exception {
		TreeSet<String> texts = new TreeSet<String>();
		for (PageData page : pages)
			texts.add(new String(Files.readAllBytes(new File(page.tempPath).toPath())));
		return texts;
	}

	@Test
	public void notebookExportsToPackageAndImportsAsNewNotebook() throws Exception {
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
		DocumentData note = helper.createDocumentData(doc, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START + 1);

		String path = new NotebookExporter(app).exportNoteBook(note);
		// The package goes into the export folder and is named after the notebook ("Standard Note
		// 1") plus a suffix, with the .pgk extension.
		assertTrue(path, path.startsWith(PathConstants.exportDir + "/Standard Note 1_") && path.endsWith(".pgk"));
		// Two page files named by address plus export.xml; TreeSet order puts these names in that
		// order because digits sort before the letter e.
		assertEquals("[" + START + ".vg, " + (START + 1) + ".vg, export.xml]", entries(path).toString());

		assertTrue(new NotebookExporter(app).importNoteBook2(path));
		// the notebook there before is kept as a backup
		assertEquals(DocumentState.Backup, helper.getDocumentData(note.idx).state);
		// The lookup in state Normal finds the imported notebook, because the one that was
		// exported now has state Backup.
		DocumentData imported = helper.findDocumentData(0, doc.docIdx, DocumentState.Normal);
		ArrayList<PageData> pages = helper.getPageDataList(imported.idx);
		assertEquals(2, pages.size());
		// Both pages come back holding the same text they held on export.
		assertEquals("[strokes of " + START + ", strokes of " + (START + 1) + "]", contents(pages).toString());
	}

	@Test
	public void packageWithoutExportXmlStillImportsItsPages() throws Exception {
		DocInfo doc = PenhubDataHelperTest.savedAssetDoc(helper, START);
		DocumentData note = helper.createDocumentData(doc, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START);
		PenhubDataHelperTest.newPage(helper, doc, note, START + 1);
		String path = new NotebookExporter(app).exportNoteBook(note);
		// zip4j removes the entry in place, which leaves a package that holds only the page files.
		new ZipFile(path).removeFile("export.xml");
		assertEquals("[" + START + ".vg, " + (START + 1) + ".vg]", entries(path).toString());

		assertTrue(new NotebookExporter(app).importNoteBook2(path));
		DocumentData imported = helper.findDocumentData(0, doc.docIdx, DocumentState.Normal);
		assertEquals("[strokes of " + START + ", strokes of " + (START + 1) + "]",
				contents(helper.getPageDataList(imported.idx)).toString());
		// the extracted files are cleaned up
		assertFalse(new File(PathConstants.importDir).exists());
	}

	@Test
	public void importOnEmptyDatabaseSavesOneNotebookType() throws Exception {
		// Segment 70, book 30, page 1 in the PageAddress bit layout: the shift of 40 places 70 in
		// the segment bits and the shift of 12 places 30 in the book bits.
		long address = (70L << 40) | (30 << 12) | 1;
		DocInfo doc = helper.createDefaultDocumentInfo(address);
		PenhubDataHelperTest.newPage(helper, doc, helper.createDocumentData(doc, address), address);
		String path = new NotebookExporter(app).exportNoteBook(helper.findDocumentData(0, doc.docIdx, DocumentState.Normal));

		// The reset plus deleting Penhub2.db leaves no Document_Info rows, so the import has to
		// store the notebook type itself.
		DataTestReset.reset();
		app.deleteDatabase("Penhub2.db");
		assertTrue(new NotebookExporter(app).importNoteBook2(path));
		// A COUNT(*) of 1 shows that the import stored the notebook type a single time.
		Cursor c = DatabaseHelper.getDatabase(app).rawQuery("SELECT COUNT(*) FROM Document_Info", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
