/*
 * Robolectric tests for ThumbnailLoader, which puts a page thumbnail into an ImageView. The
 * thumbnail is read from the file at PageData.getThumbImagePath, or it is rendered from the page
 * and saved there when no file exists. Results reach the view through the main-looper Handler
 * given to the loader, so shownBitmap idles that looper and sleeps until the view holds a bitmap.
 * An ImageCache sized at a quarter of memory is attached, which lets the first test check that the
 * bitmap is kept.
 */
package com.rallavio.lib.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallavio.lib.bitmap.cache.ImageCache;
import com.rallavio.lib.pagedata.PageData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {
	Application app;
	ImageCache cache;
	ThumbnailLoader loader;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cache = new ImageCache(app, "thumbs");
		cache.setCacheSizePercent(0.25f);
		// 50 matches the width that the rendered thumbnail is checked against in the second test.
		loader = new ThumbnailLoader(app, new FrameLayout(app), new Handler(Looper.getMainLooper()), 50);
		loader.attachCache(null, cache);
	}

	/**
	 * Only the document index and the address are set; each test takes the thumbnail path from
	 * this page.
	 */
	static PageData page(long address) {
		PageData page = new PageData();
		page.documentIdx = 3;
		page.pageAddress64 = address;
		return page;
	}

	// Runs the UI thread until the view shows a loaded bitmap.
	static Bitmap shownBitmap(ImageView view) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
				return ((BitmapDrawable) drawable).getBitmap();
			Thread.sleep(10);
		}
		throw new AssertionError("no thumbnail shown");
	}

	@Test
	public void thumbnailFileIsShownAndKeptInMemory() throws Exception {
		PageData page = page(1234);
		String path = page.getThumbImagePath(app);
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// A PNG 30 pixels wide; a shown width of 30 tells that the bitmap came from this file and
		// not from a 50-wide render.
		Bitmap.createBitmap(30, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ImageView view = new ImageView(app);
		loader.loadThumbnail(page, view);
		assertEquals(30, shownBitmap(view).getWidth());

		// With the file deleted, the cache entry under the path shows that the bitmap stayed in
		// memory.
		new File(path).delete();
		assertNotNull(cache.getBitmap(path));
	}

	@Test
	public void pageWithoutThumbnailIsRenderedAndSaved() throws Exception {
		PageData page = page(5678);
		page.label = "doc_data/standard_note_1/background/even_page.png";
		page.pageWidth = 560;
		page.pageHeight = 792;
		page.tempPath = new File(app.getFilesDir(), "5678.vg").getPath();

		ImageView view = new ImageView(app);
		loader.loadThumbnail(page, view);
		// No file exists yet, so the bitmap shown is a render at the loader's width of 50.
		assertEquals(50, shownBitmap(view).getWidth());

		File thumb = new File(page.getThumbImagePath(app));
		assertTrue(thumb.exists());
		// The saved thumbnail file decodes to the same width of 50.
		assertEquals(50, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
	}
}
