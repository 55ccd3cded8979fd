/*
 * Exercises the notebook data helper against a fresh database in each test. The tests look up a
 * notebook type by pen address in the bundled assets, save it, create a notebook and its pages,
 * move a notebook into backup and back, and delete notebooks and pages. setUp clears the helper
 * statics before getInstance2. newPage and savedAssetDoc are public static so that the screen
 * tests build their data the same way.
 */
package com.rallavio.penhub2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PenhubDataHelperTest {
	// the range of the bundled "Standard Note 1" (doc_data/doc_info.xml): 70.0.17.0 to 70.0.17.107
	public static final long START = 76965814013952L;
	static final long STOP = 76965814014059L;

	Application app;
	PenhubDataHelper helper;

	@Before
	public void setUp() throws Exception {
		// reset has to run before getInstance2; otherwise getInstance2 would return the instance
		// and the database left by the previous test.
		DataTestReset.reset();
		app = RuntimeEnvironment.getApplication();
		helper = PenhubDataHelper.getInstance2(app);
	}

	// A notebook of the bundled type with one page whose .vg file exists.
	public static PageData newPage(PenhubDataHelper helper, DocInfo doc, DocumentData data, long address) throws Exception {
		DocumentImage image = helper.getDocumentImage(doc, address);
		PageData page = helper.createPageData(doc, data, image, address, 10.0f);
		new File(page.tempPath).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(page.tempPath);
		out.write(("strokes of " + address).getBytes());
		out.close();
		return page;
	}

	/**
	 * loadDocumentInfo only reads the type from the assets; updateDocumentInfo stores it, and only
	 * after that does getDocumentInfoByAddress find it.
	 */
	public static DocInfo savedAssetDoc(PenhubDataHelper helper, long address) {
		return helper.updateDocumentInfo(helper.loadDocumentInfo(address), address);
	}

	@Test
	public void notebookTypeFromAssetsGetsNotebookAndPage() throws Exception {
		long address = START + 5;
		// Before anything is saved, the database knows no type for the address, even though the
		// assets do.
		assertNull(helper.getDocumentInfoByAddress(address));

		DocInfo loaded = helper.loadDocumentInfo(address);
		assertEquals("Standard Note 1", loaded.title);
		assertEquals(5600, loaded.pageWidth);
		assertEquals(7920, loaded.pageHeight);
		DocInfo doc = helper.updateDocumentInfo(loaded, address);
		assertEquals(doc.docIdx, helper.getDocumentInfoByAddress(address).docIdx);

		DocumentData data = helper.createDocumentData(doc, address);
		assertEquals("Standard Note 1", data.name);
		assertEquals(DocumentState.Normal, helper.getDocumentData(data.idx).state);

		PageData page = newPage(helper, doc, data, address);
		PageData stored = helper.getPageDataById(page.pageIdx);
		assertEquals(6, stored.pageCount);
		assertEquals("doc_data/standard_note_1/background/even_page.png", stored.label);
		// The page file sits in a directory named by the notebook's idx and is named by its own
		// address.
		assertTrue(stored.tempPath.endsWith("/" + data.idx + "/" + address + ".vg"));
		assertEquals(560f, stored.pageWidth, 0f);
		assertEquals(PageType.Normal, stored.type);
		// the background found is kept for the next page of the same address
		assertEquals(stored.label, helper.loadDocumentImage(doc, address).filePath);
	}

	@Test
	public void addressOutsideEveryTypeGetsDefaultNotebookType() {
		long address = (70L << 40) | (30 << 12) | 1;
		assertNull(helper.loadDocumentInfo(address));

		DocInfo doc = helper.createDefaultDocumentInfo(address);
		assertEquals("Unknown book", doc.title);
		assertEquals(doc.docIdx, helper.getDocumentInfoByAddress(address).docIdx);
		assertEquals("unknown_book", helper.createDocumentData(doc, address).name);
	}

	@Test
	public void addressRangeLookupKeepsBothEndsOnly() {
		assertNull(helper.loadDocumentInfo((70L << 40) | (18 << 12)));	// 70.0.18.0, the next book
		DocInfo doc = savedAssetDoc(helper, START);
		assertEquals(doc.docIdx, helper.getDocumentInfoByAddress(START).docIdx);
		assertEquals(doc.docIdx, helper.getDocumentInfoByAddress(STOP).docIdx);
		// STOP + 1 and START - 1 find nothing, so the stored range includes both ends and stops
		// there.
		assertNull(helper.getDocumentInfoByAddress(STOP + 1));
		assertNull(helper.getDocumentInfoByAddress(START - 1));
		// The asset lookup includes the last address of the range as well.
		assertNotNull(helper.loadDocumentInfo(STOP));
	}

	@Test
	public void backupThenRestoreMovesVectorFiles() throws Exception {
		DocInfo doc = savedAssetDoc(helper, START);
		DocumentData data = helper.createDocumentData(doc, START);
		PageData page = newPage(helper, doc, data, START + 1);
		// The pre-backup path is kept so that the restore can be checked to bring the file back to
		// exactly this place.
		File inbox = new File(page.tempPath);

		// The backup changes three things together: the notebook state becomes Backup, its pages
		// become PageType.Backup, and each .vg file moves under app_Backup, leaving no file at the
		// old path.
		helper.backupDocumentById(data.idx, "Standard Note 1_backup");
		assertEquals(DocumentState.Backup, helper.getDocumentData(data.idx).state);
		PageData backedUp = helper.getPageDataById(page.pageIdx);
		assertEquals(PageType.Backup, backedUp.type);
		assertTrue(backedUp.tempPath.contains("app_Backup"));
		assertTrue(new File(backedUp.tempPath).exists());
		assertFalse(inbox.exists());

		// The restore undoes all three: the state is Normal again, the page path is the original
		// one, and the file exists there.
		helper.restoreDocumentById(data.idx, "Standard Note 1");
		assertEquals(DocumentState.Normal, helper.getDocumentData(data.idx).state);
		assertEquals(inbox.getPath(), helper.getPageDataById(page.pageIdx).tempPath);
		assertTrue(inbox.exists());
	}

	@Test
	public void deletingNotebooksAndPagesRemovesRowsAndFiles() throws Exception {
		DocInfo doc = savedAssetDoc(helper, START);
		DocumentData first = helper.createDocumentData(doc, START);
		PageData firstPage = newPage(helper, doc, first, START);
		// Two notebooks of one type, each with its own page, so that deleting the first can be
		// checked to leave the second's rows in place.
		DocumentData second = helper.createDocumentData(doc, START);
		PageData secondPage = newPage(helper, doc, second, START + 2);

		// deleteDocuments removes the notebook row, its page rows and the page files.
		helper.deleteDocuments(first);
		assertNull(helper.getDocumentData(first.idx));
		assertNull(helper.getPageDataById(firstPage.pageIdx));
		assertFalse(new File(firstPage.tempPath).exists());

		// the last page gone, its notebook goes too
		helper.deletePages(helper.getPageDataById(secondPage.pageIdx));
		assertNull(helper.getPageDataById(secondPage.pageIdx));
		assertFalse(new File(secondPage.tempPath).exists());
		assertNull(helper.getDocumentData(second.idx));
	}
}
