package com.rallavio.lib.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.rallavio.lib.bitmap.cache.ImageCache;
import com.rallavio.lib.pagedata.PageData;

/**
 * Loads page thumbnails into ImageViews off the UI thread, through a memory cache. Subclasses
 * make the bitmap of a page that has no valid thumbnail file yet.
 */
public abstract class ImageWorker {
	protected Context context;
	protected Resources resources;
	ImageCache imageCache = null;

	boolean pauseWork = false;
	final Object pauseWorkLock = new Object();
	boolean exitTasksEarly = false;

	// shown while a thumbnail loads; none, so the view stays empty
	private Bitmap loadingBitmap = null;

	protected ImageWorker(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}

	/**
	 * Makes the bitmap for a page whose thumbnail file is missing or older than the page.
	 * Runs on a background thread.
	 */
	protected abstract Bitmap processBitmap(PageData page);

	/**
	 * Starts loading the page's thumbnail into imageView, cancelling a load still running for
	 * the same view.
	 */
	public void loadThumbnail(PageData page, ImageView imageView) {
		if (page == null || imageView == null)
			return;

		ThumbnailLoadTask oldTask = getLoadTask(imageView);
		if (oldTask != null)
			oldTask.cancel(true);

		ThumbnailLoadTask task = new ThumbnailLoadTask(this, page, imageView);
		imageView.setImageDrawable(new RecyclingDrawable(resources, loadingBitmap, task));
		// The task reads its (unused) arguments as a Void array.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Returns the task loading into imageView, or null when none is.
	 */
	static ThumbnailLoadTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof RecyclingDrawable)
				return ((RecyclingDrawable) drawable).getOwner();
		}
		return null;
	}

	static void setImageDrawable(ImageWorker worker, ImageView imageView, BitmapDrawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void attachCache(FragmentManager fragmentManager, ImageCache cache) {
		imageCache = cache;
		new ThumbnailCommand(this).execute(1);
	}

	/**
	 * Paused tasks wait before loading; unpausing wakes them.
	 */
	public void setPauseWork(boolean pause) {
		synchronized (pauseWorkLock) {
			pauseWork = pause;
			if (!pauseWork)
				pauseWorkLock.notifyAll();
		}
	}

	public void setPaused(boolean pause) {
		setPauseWork(pause);
	}

	/**
	 * With true, running tasks drop their work and results.
	 */
	public void setExitEarly(boolean exitEarly) {
		exitTasksEarly = exitEarly;
		setPauseWork(false);
	}

	public void flushCache() {
		new ThumbnailCommand(this).execute(2);
	}

	public void closeCache() {
		new ThumbnailCommand(this).execute(3);
	}

	void clearCacheInternal() {
		if (imageCache != null)
			imageCache.clearCache();
	}

	// Thumbnails are written to their files as they are made (ImageCache.addBitmapToCache), so
	// there is no disk cache to open or flush.
	void initDiskCacheInternal() {
	}

	void flushCacheInternal() {
	}

	void closeCacheInternal() {
		if (imageCache != null) {
			imageCache.clearCache();
			imageCache = null;
		}
	}
}
