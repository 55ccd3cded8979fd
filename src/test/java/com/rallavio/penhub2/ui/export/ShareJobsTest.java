/*
 * Setup clears the Evernote statics, marks external storage mounted and builds one notebook of the
 * bundled type with two pages, each drawn with one stroke by the renderer. Each test launches the
 * app, reaches a share menu through the book list, the page list or the page view, then picks a
 * format in chooseFormat. It then awaits a started activity, a toast or a dialog. Because the
 * notebook is the only one, the first setting button found in the activity is its own.
 */
package com.rallavio.penhub2.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.pengen.pengencore.IViewHelper;
import com.pengen.pengencore.ViewFactory;
import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.share.evernote.EvernoteHelper;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.main.AppHost;
import com.rallavio.penhub2.ui.pagelist.PageListAdapter;

import host.jorte.JorteDiaryProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share jobs as a user runs them: the book list's share menu (a whole notebook) and the page
 * list's share menu (the selected pages), to e-mail, other apps, Evernote and the Jorte diary.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends AppHost {

	// "Standard Note 1" of the bundled notebook types covers 70.0.17.0 to 70.0.17.107
	static final long START = 76965814013952L;

	Application app;
	PenhubDataHelper helper;
	DocInfo doc;
	DocumentData notebook;
	/**
	 * The two pages in address order; the tests compare their page cache image paths with the
	 * files shared.
	 */
	ArrayList<PageData> pages = new ArrayList<>();

	@Before
	public void setUpNotebook() throws Exception {
		// Both Evernote classes keep their instances in statics, so clearing them gives each test
		// a new session.
		DataTestReset.clear(EvernoteSession.class, "instance");
		DataTestReset.clear(EvernoteHelper.class, "instance");
		app = RuntimeEnvironment.getApplication();
		// Set before launch, so that the share jobs see external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		helper = PenhubDataHelper.getInstance2(app);
		doc = helper.updateDocumentInfo(helper.loadDocumentInfo(START), START);
		notebook = helper.createDocumentData(doc, START);
		// Pages at START + 2 and START + 3; the Jorte tests match diary entries to these
		// addresses.
		pages.add(writtenPage(doc, START + 2));
		pages.add(writtenPage(doc, START + 3));
	}

	// A page of the notebook with one stroke, written through the renderer into the page's .vg file.
	PageData writtenPage(DocInfo doc, long address) {
		PageData page = helper.createPageData(doc, notebook, helper.getDocumentImage(doc, address), address, 10.0f);
		IViewHelper canvas = ViewFactory.buildHelper(app, null);
		// Sets up the canvas with the page's background label and size, then drags from (500, 500)
		// to (3000, 4000) to make one stroke. saveToFile must succeed, or the test stops here.
		canvas.resetDocument(page.label, page.pageWidth, page.pageHeight, 0.f, 0.7f, false, false);
		canvas.setCommand("tubes");
		canvas.beginCoord();
		canvas.dragCoord(500, 500, 100, false);
		canvas.dragCoord(3000, 4000, 100, false);
		canvas.endCoord();
		assertTrue(canvas.saveToFile(page.tempPath));
		return page;
	}

	// Opens the notebook's menu in the book list and picks one entry of its share menu.
	void shareNotebookTo(int entry) {
		// With a single notebook on the list, findViewById reaches that notebook's own setting
		// button.
		activity.findViewById(R.id.iv_note_setting_button).performClick();
		activity.findViewById(R.id.iv_note_setting_menu_share).performClick();
		idle();
		activity.findViewById(entry).performClick();
		idle();
	}

	// Picks the format in the share dialog and confirms.
	void chooseFormat(int radio, boolean withBackground) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("FRAGMENT_SHARE_CONFIRM_DIALOG");
		assertNotNull("no format dialog", dialog);
		// Clicking the checkbox toggles it, so it is clicked only when the background is wanted.
		dialog.getDialog().findViewById(radio).performClick();
		if (withBackground) {
			dialog.getDialog().findViewById(R.id.cb_share_option_include_bg).performClick();
		}
		dialog.getDialog().findViewById(R.id.btn_share_confirm_ok).performClick();
	}

	Intent awaitStarted(String what) {
		Intent[] started = new Intent[1];
		// Polls until the shadow records a started activity; the array holds the intent because a
		// lambda cannot assign to a local.
		await(what, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	static void assertFiles(List<Uri> uris, String suffix, int count) {
		assertEquals(count, uris.size());
		for (Uri uri : uris) {
			// Each shared file must carry the format's suffix and must be non-empty on disk.
			assertTrue(uri + " is not " + suffix, uri.getPath().endsWith(suffix));
			assertTrue(uri + " missing", new File(uri.getPath()).length() > 0);
		}
	}

	@Test
	public void emailSendsEachPageImageToTheDeviceAccount() throws Exception {
		AccountManager accounts = AccountManager.get(app);
		// A Google account on the device becomes the mail's recipient.
		shadowOf(accounts).addAccount(new Account("writer@example.com", "com.google"));
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_email);
		chooseFormat(R.id.rb_share_type_image, true);
		Intent mail = awaitStarted("the mail");

		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("writer@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.MSG_MAIL_TITLE_PNG), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertFiles(files, ".png", 2);
		// The first attachment is the first page's cache image, so the images follow page order.
		assertEquals(new File(PageData.getPageCacheImagePath(app, pages.get(0))), new File(files.get(0).getPath()));
	}

	@Test
	public void aPageThatCannotBeDrawnEndsTheExportWithNoFile() throws Exception {
		// a page stored without a size, as of a notebook type that gives none
		doc.pageWidth = 0;
		doc.pageHeight = 0;
		writtenPage(doc, START + 4);
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_email);
		chooseFormat(R.id.rb_share_type_pdf, false);

		String noFile = activity.getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE);
		await("the toast", () -> noFile.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void otherAppsAreOfferedEachPageAsSvg() throws Exception {
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_others);
		// The raw format is shared as SVG, one file per page.
		chooseFormat(R.id.rb_share_type_raw, false);
		Intent chooser = awaitStarted("the chooser");

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertFiles(files, ".svg", 2);
		assertTrue(new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()),
				StandardCharsets.UTF_8).contains("<svg"));
	}

	@Test
	public void selectedPagesGoOutAsOnePdfWithAPagePerPage() throws Exception {
		launch();
		activity.findViewById(R.id.iv_note_header).performClick();
		idle();
		// Select mode is entered after the page list opens; grid children before getHeaderCount
		// are headers, so the two pages start at that index.
		activity.findViewById(R.id.iv_page_list_menu_select).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gv_pageList);
		int first = ((PageListAdapter) grid.getAdapter()).getHeaderCount();
		for (int i = first; i < first + 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i - first);
		}
		activity.findViewById(R.id.iv_page_list_menu_share).performClick();
		idle();
		activity.findViewById(R.id.page_list_sub_menu_others).performClick();
		idle();
		chooseFormat(R.id.rb_share_type_pdf, true);
		Intent share = awaitStarted("the chooser").getParcelableExtra(Intent.EXTRA_INTENT);

		Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(pdf.getPath().endsWith(".pdf"));
		// ISO-8859-1 maps each byte to one char, so the binary parts of the PDF do not disturb the
		// text search.
		String text = new String(Files.readAllBytes(new File(pdf.getPath()).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF-"));
		assertTrue(text.contains("/Count 2"));
		// Splitting on the marker yields one more piece than the number of matches, so the
		// expected value of 2 means two embedded images, one per page.
		assertEquals(2, text.split("/Subtype /Image").length - 1);
	}

	@Test
	public void nothingSelectedSendsNothing() throws Exception {
		launch();
		activity.findViewById(R.id.iv_note_header).performClick();
		idle();
		activity.findViewById(R.id.iv_page_list_menu_select).performClick();
		// Select mode with no page picked, then share, ends with the no-target-file toast and no
		// intent.
		activity.findViewById(R.id.iv_page_list_menu_share).performClick();
		idle();
		activity.findViewById(R.id.page_list_sub_menu_email).performClick();
		idle();
		chooseFormat(R.id.rb_share_type_image, false);

		String noFile = activity.getString(R.string.MSG_TOAST_TAG_NO_TARGET_FILE);
		await("the toast", () -> noFile.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void thePageViewSharesItsPageWithOtherApps() throws Exception {
		launch();
		activity.findViewById(R.id.iv_note_header).performClick();
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.gv_pageList);
		int first = ((PageListAdapter) grid.getAdapter()).getHeaderCount();
		// Opening the second page brings up the page view; the test waits until both its fragment
		// and its share button exist.
		grid.performItemClick(grid.getChildAt(first + 1), first + 1, 1);
		await("the page view", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") != null
				&& activity.findViewById(R.id.page_view_action_share) != null);

		activity.findViewById(R.id.page_view_action_share).performClick();
		idle();
		activity.findViewById(R.id.page_list_sub_menu_others).performClick();
		idle();
		chooseFormat(R.id.rb_share_type_image, true);
		Intent share = awaitStarted("the chooser").getParcelableExtra(Intent.EXTRA_INTENT);

		// A single page goes out with ACTION_SEND and one stream, which is that page's cache
		// image.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(PageData.getPageCacheImagePath(app, pages.get(1))), new File(png.getPath()));
		assertTrue(new File(png.getPath()).length() > 0);
	}

	@Test
	public void evernoteLogsInThenKeepsOneNotePerPageInTheNotebook() throws Exception {
		launch();
		EvernoteSession session = EvernoteHelper.getInstance(app).getSession();

		shareNotebookTo(R.id.page_list_sub_menu_evernote);
		// The first share only logs in: afterwards the session is logged in and the account holds
		// no notebook yet.
		assertTrue("the login did not start", session.isLoggedIn());
		assertTrue(notebooks(session).isEmpty());

		// The second share uploads. It makes one Evernote notebook named after the notebook and
		// stores its guid on the notebook row. Each page's note guid is stored on the page row,
		// and every note carries one PNG resource.
		shareNotebookTo(R.id.page_list_sub_menu_evernote);
		await("the upload", () -> activity.getString(R.string.MSG_TOAST_COMPLETED).equals(ShadowToast.getTextOfLatestToast()));
		List<Notebook> books = notebooks(session);
		assertEquals(1, books.size());
		assertEquals("Standard Note 1", books.get(0).getName());
		assertEquals(books.get(0).getGuid(), helper.getDocumentData(notebook.idx).notebookGuid);
		String[] guids = new String[2];
		for (int i = 0; i < 2; i++) {
			guids[i] = helper.getPageDataById(pages.get(i).pageIdx).note;
			Note note = note(session, guids[i]);
			assertEquals(books.get(0).getGuid(), note.getNotebookGuid());
			assertEquals(1, note.getResourcesSize());
			assertEquals("image/png", note.getResources().get(0).getMime());
		}
		assertFalse(guids[0].equals(guids[1]));

		// a second upload updates the same notes
		ShadowToast.reset();
		shareNotebookTo(R.id.page_list_sub_menu_evernote);
		await("the update", () -> activity.getString(R.string.MSG_TOAST_COMPLETED).equals(ShadowToast.getTextOfLatestToast()));
		// The repeat upload reuses the notebook and the note guids stored on the rows, instead of
		// making new ones.
		assertEquals(1, notebooks(session).size());
		for (int i = 0; i < 2; i++) {
			assertEquals(guids[i], helper.getPageDataById(pages.get(i).pageIdx).note);
		}
	}

	@Test
	public void jorteGetsOneDiaryEntryAndImagePerPage() throws Exception {
		PackageInfo jorte = new PackageInfo();
		jorte.packageName = JorteDiaryProvider.PACKAGE;
		// Installs a package under Jorte's name and registers the provider under its authority, so
		// the app finds Jorte present.
		shadowOf(app.getPackageManager()).installPackage(jorte);
		Robolectric.setupContentProvider(JorteDiaryProvider.class, JorteDiaryProvider.AUTHORITY);
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_jorte);
		Intent open = awaitStarted("Jorte");

		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("jorte", open.getData().getScheme());
		assertEquals("externalDiaryRegisterMultiple", open.getData().getAuthority());
		Cursor diaries = app.getContentResolver().query(
				Uri.parse("content://" + JorteDiaryProvider.AUTHORITY + "/diaries"), null, null, null, "_id");
		// One diary entry per page, each with an external_guid ending in "_" and the page address,
		// and one PNG element per page that points to an existing file.
		assertEquals(2, diaries.getCount());
		diaries.moveToFirst();
		assertTrue(diaries.getString(diaries.getColumnIndex("external_guid")).endsWith("_" + pages.get(0).pageAddress));
		diaries.close();
		Cursor images = app.getContentResolver().query(
				Uri.parse("content://" + JorteDiaryProvider.AUTHORITY + "/diary_elements"), null, null, null, "_id");
		assertEquals(2, images.getCount());
		images.moveToFirst();
		assertEquals("image/png", images.getString(images.getColumnIndex("type")));
		assertTrue(new File(Uri.parse(images.getString(images.getColumnIndex("value"))).getPath()).exists());
		images.close();

		// the same pages, unchanged, are not written again
		shareNotebookTo(R.id.page_list_sub_menu_jorte);
		// The pages are unchanged since the first share, so nothing is written again and no
		// activity is started.
		await("the toast", () -> "Selected page is already shared".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void jorteKeepsAnotherPagesEntryWhoseGuidEndsInThisPagesAddress() throws Exception {
		PackageInfo jorte = new PackageInfo();
		jorte.packageName = JorteDiaryProvider.PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(jorte);
		Robolectric.setupContentProvider(JorteDiaryProvider.class, JorteDiaryProvider.AUTHORITY);
		Uri diariesUri = Uri.parse("content://" + JorteDiaryProvider.AUTHORITY + "/diaries");
		// an earlier entry of another page, whose address ends in this page's address
		String otherGuid = "another-entry_1" + pages.get(0).pageAddress;
		ContentValues other = new ContentValues();
		other.put("_date", "2000-01-01");
		other.put("_time", "00:00:00");
		other.put("title", "1 Page from another notebook");
		other.put("external_guid", otherGuid);
		long otherId = ContentUris.parseId(app.getContentResolver().insert(diariesUri, other));
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_jorte);
		awaitStarted("Jorte");

		Cursor diaries = app.getContentResolver().query(diariesUri, null, null, null, "_id");
		// The planted entry, kept with its id, guid and title, plus one new entry for each of the
		// two pages.
		assertEquals(3, diaries.getCount());
		diaries.moveToFirst();
		assertEquals(otherId, diaries.getLong(diaries.getColumnIndex("_id")));
		assertEquals(otherGuid, diaries.getString(diaries.getColumnIndex("external_guid")));
		assertEquals("1 Page from another notebook", diaries.getString(diaries.getColumnIndex("title")));
		diaries.moveToNext();
		assertTrue(diaries.getString(diaries.getColumnIndex("external_guid")).endsWith("_" + pages.get(0).pageAddress));
		diaries.close();
	}

	@Test
	public void withoutJorteTheAppOffersToInstallIt() throws Exception {
		launch();

		shareNotebookTo(R.id.page_list_sub_menu_jorte);
		// A ProgressDialog is itself an AlertDialog, so it is excluded in order to wait for the
		// install offer.
		await("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent market = awaitStarted("the store");
		// The store link for Jorte's package.
		assertEquals("market://details?id=jp.co.johospace.jorte", market.getDataString());
	}

	static List<Notebook> notebooks(EvernoteSession session) throws Exception {
		List<List<Notebook>> result = new ArrayList<>();
		// The callback fills result once idle has run the queued work; onException fails the test,
		// and get(0) throws if no callback came.
		session.getClientFactory().createNoteStoreClient().listNotebooks(new OnClientCallback<List<Notebook>>() {
			public void onSuccess(List<Notebook> books) {
				result.add(books);
			}

			public void onException(Exception e) {
				throw new AssertionError(e);
			}
		});
		idle();
		return result.get(0);
	}

	static Note note(EvernoteSession session, String guid) throws Exception {
		List<Note> result = new ArrayList<>();
		// Same pattern as notebooks: the note arrives in the callback during idle, and any error
		// fails the test.
		session.getClientFactory().createNoteStoreClient().getNote(guid, false, false, false, false,
				new OnClientCallback<Note>() {
					public void onSuccess(Note note) {
						result.add(note);
					}

					public void onException(Exception e) {
						throw new AssertionError(e);
					}
				});
		idle();
		return result.get(0);
	}
}
