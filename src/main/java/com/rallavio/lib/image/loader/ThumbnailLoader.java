package com.rallavio.lib.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;

import com.pengen.pengencore.IViewHelper;
import com.pengen.pengencore.ViewFactory;
import com.rallavio.lib.image.ImageWorker;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.R;

/**
 * The page list's thumbnail loader. A page without a valid thumbnail file is rendered from its
 * vector file over its background by the page renderer, in the container view on the UI thread.
 */
public class ThumbnailLoader extends ImageWorker {
	private ViewGroup container;
	private Handler handler;
	private int imageSize;

	public ThumbnailLoader(Context context, ViewGroup container, Handler handler, int imageSize) {
		super(context);
		this.container = container;
		this.handler = handler;
		this.imageSize = imageSize;
	}

	/**
	 * Thumbnails wider than this are scaled down to it.
	 */
	public void setPageOption(int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(final PageData page) {
		final Bitmap[] rendered = new Bitmap[1];
		final boolean[] done = new boolean[1];

		// The renderer draws into the container, so it runs on the UI thread while this
		// background thread waits for it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
					IViewHelper thumbHelper = ViewFactory.buildHelper(context, container);
					thumbHelper.resetDocument(page.label, page.pageWidth, page.pageHeight, 0.f, 0.7f, false, isTablet);
					rendered[0] = thumbHelper.closeWithThumbnail(container, page.tempPath, isTablet);
				} catch (Exception e) {
					AppLog.error("ThumbnailLoader", "[thumb] processBitmap() - " + e.getMessage());
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});

		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}

		Bitmap bitmap = rendered[0];
		if (bitmap != null && imageSize > 0 && bitmap.getWidth() > imageSize) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageSize, bitmap.getHeight() * imageSize / bitmap.getWidth(), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
