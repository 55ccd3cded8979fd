package com.rallavio.penhub2.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.util.pageaddress.PageAddress;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.info.PenHost;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.pen.StandInPen;

/**
 * Writing with the registered pen: its first stroke opens the page view on the page the stroke's
 * address names, and writing on another page saves the page and opens the other.
 * connectPen and write are the shared setup for the page view tests: "registered pen connected and
 * page view open".
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewWritingTest extends PenHost {
	/** 70.0.17.0, the first page of the note in the document assets. */
	public static final long PAGE = 76965814013952L;
	/** 1.0.1.5: paper no document in the assets names. */
	static final long UNKNOWN = (1L << 40) + (1 << 12) + 5;

	/** Registers a stand-in pen the way the pen register screen does, starts the app and waits for the pen to connect. */
	public static StandInPen connectPen(PenHost host) throws Exception {
		host.penOn(PenType.ADP_611, "PG MODEM 611");
		host.registered(PenType.ADP_611, "PG MODEM 611");
		host.launch();
		host.awaitConnected();
		return host.pen;
	}

	/** Writes one stroke with the pen on page and waits until the page view shows that page holding the given number of strokes. */
	public static PageViewFragment2 write(AppHost host, StandInPen pen, long page, int strokes, int[]... points) {
		pen.stroke(page, 60, points);
		await(strokes + " strokes on page " + new PageAddress(page), () -> {
			PageViewFragment2 v = (PageViewFragment2) host.fragment("FRAGMENT_TAG_PAGE_VIEW");
			return v != null && v.currentPage != null && v.currentPage.pageAddress64 == page && v.viewHelper != null
					&& strokes(v).size() == strokes;
		});
		return (PageViewFragment2) host.fragment("FRAGMENT_TAG_PAGE_VIEW");
	}

	/** The strokes on the page view's canvas, as the renderer writes them to a .vg file. */
	public static List<String> strokes(PageViewFragment view) {
		try {
			File file = File.createTempFile("canvas", ".vg");
			view.viewHelper.saveToFile(file.getPath());
			List<String> strokes = strokeLines(file);
			file.delete();
			return strokes;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static List<String> strokeLines(File vg) throws Exception {
		List<String> strokes = new ArrayList<>();
		for (String line : Files.readAllLines(vg.toPath())) {
			if (line.startsWith("S ")) {
				strokes.add(line);
			}
		}
		return strokes;
	}

	@Test
	public void thePensFirstStrokeOpensThePageViewOnItsPageAndItsStrokesAreDrawn() throws Exception {
		pen = connectPen(this);

		PageViewFragment2 view = write(this, pen, PAGE + 4, 1, new int[] { 600, 620 }, new int[] { 640, 700 });
		write(this, pen, PAGE + 4, 2, new int[] { 900, 900 }, new int[] { 950, 990 }, new int[] { 1000, 1000 });

		assertEquals("70.0.17.4", view.currentPage.pageAddress);
		assertEquals("5", view.pageNumberText.getText().toString());
		assertEquals("doc_data/standard_note_1/background/odd_page.png", view.currentPage.label);
		assertEquals("Standard Note 1", PenhubDataHelper.getInstance2(activity).getDocumentData(view.currentPage.documentIdx).name);

		// paper no document names: a page of the default book
		write(this, pen, UNKNOWN, 1, new int[] { 100, 100 }, new int[] { 120, 130 });
		assertEquals("unknown_book", view.lastDocInfo.fileName);
	}

	@Test
	public void writingOnAnotherPageSavesThePageAndOpensTheOther() throws Exception {
		pen = connectPen(this);
		PageViewFragment2 view = write(this, pen, PAGE, 1, new int[] { 600, 620 }, new int[] { 640, 700 });
		write(this, pen, PAGE, 2, new int[] { 900, 900 }, new int[] { 950, 990 });
		PageData first = view.currentPage;
		// the thumbnail the page list drew of the page before
		File thumb = new File(first.getThumbImagePath(activity));
		thumb.getParentFile().mkdirs();
		assertTrue(thumb.createNewFile());
		// the picture an earlier share drew of it
		File png = new File(PageData.getPageCacheImagePath(activity, first));
		assertTrue(png.createNewFile());

		write(this, pen, PAGE + 1, 1, new int[] { 300, 300 }, new int[] { 310, 320 });

		assertEquals(2, strokeLines(new File(first.tempPath)).size());
		PageData row = PenhubDataHelper.getInstance2(activity).getPageDataById(first.pageIdx);
		assertEquals(first.tempPath, row.tempPath);
		assertNotNull("the row's Modify_Date", row.backupDate);
		assertFalse("the stale thumbnail is left", thumb.exists());
		assertFalse("the stale page picture is left", png.exists());
		assertEquals("2", view.pageNumberText.getText().toString());

		write(this, pen, PAGE, 3, new int[] { 700, 700 }, new int[] { 720, 730 });
		assertEquals(2, PenhubDataHelper.getInstance2(activity).getPageDataList(first.documentIdx).size());
	}

	@Test
	public void writingWhileTheAppIsInTheBackgroundOpensThePageViewOnReturn() throws Exception {
		pen = connectPen(this);
		// home: the app is stopped and its state saved, as Android does
		main.pause().stop().saveInstanceState(new Bundle());

		pen.stroke(PAGE, 60, new int[] { 600, 620 }, new int[] { 640, 700 });
		await("the pen's new session", () -> fragment("FRAGMENT_TAG_PAGE_VIEW") != null);

		main.start().resume();
		await("the page view shown", () -> fragment("FRAGMENT_TAG_PAGE_VIEW").isResumed()
				&& ((PageViewFragment2) fragment("FRAGMENT_TAG_PAGE_VIEW")).currentPage != null);
		assertEquals(PAGE, ((PageViewFragment2) fragment("FRAGMENT_TAG_PAGE_VIEW")).currentPage.pageAddress64);
	}
}
