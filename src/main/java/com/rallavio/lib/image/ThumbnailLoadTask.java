package com.rallavio.lib.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.rallavio.lib.pagedata.PageData;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads one page thumbnail off the main thread and draws it only while the target view is still
 * bound to this task.
 */
class ThumbnailLoadTask extends BackgroundTask {
	final ImageWorker imageWorker;
	/**
	 * Weak, so a pending task does not keep a discarded view alive.
	 */
	private final WeakReference viewRef;
	private PageData data;

	public ThumbnailLoadTask(ImageWorker imageWorker, Object data, ImageView view) {
		super();
		this.imageWorker = imageWorker;
		this.data = (PageData) data;
		this.viewRef = new WeakReference(view);
	}

	/* Returns the ImageView associated with this task as long as the ImageView's 
	 * task still points to this task as well. Returns null otherwise.
	 */
	private ImageView getAttachedView() {
		ImageView imageView = (ImageView) this.viewRef.get();
		ThumbnailLoadTask task = ImageWorker.getLoadTask(imageView);
		
		// Identity check. A reused view may now belong to a newer task, and that view must not get
		// this task's result.
		return this != task ? null : imageView;
	}

	protected BitmapDrawable loadThumbnail(Void... arr3) {
		Log.e("ImageWorker", "[thumb] doInBackground - starting work---------------------");
		
        // Blocks while the worker is paused. onCancelled calls notifyAll on this same lock, so a
        // cancelled task wakes up and leaves the loop. Interrupts are swallowed and the loop
        // checks again.
        synchronized (this.imageWorker.pauseWorkLock) {
        	// Wait while work is paused, unless the task gets cancelled
            while (this.imageWorker.pauseWork && !this.isCancelled()) {
                try {
                	this.imageWorker.pauseWorkLock.wait();
                } catch (InterruptedException interruptedException) {}
            }
        }
        
        String path = this.data.getThumbImagePath(imageWorker.context);
        Log.d("ImageWorker", "[thumb] doInBackground::thumbPath - " + path);
        
        Bitmap bit = null;
        BitmapDrawable draw = null;
        
        File file = new File(path);
        boolean validThumb = file.exists();
        if(validThumb) {
        	//Verify if the image is valid
        	long mdDt = 0;
        	if(this.data.backupDate != null) {
        		mdDt = this.data.backupDate.getTime();
        	}
        	long thumbDt = file.lastModified();
        	Log.e("ImageWorker", "[thumb] modified data    ----> " + mdDt);
        	Log.e("ImageWorker", "[thumb] thumb image data ----> " + thumbDt);
        	
        	// The file is stale when the backup is newer than the file. For example, a backup at
        	// 2000 ms and a file modified at 1500 ms makes the thumbnail invalid.
        	if(mdDt > thumbDt) {
        		validThumb = false;
        		Log.e("ImageWorker", "[thumb] thumb image is invalid");
        	}
        }
        
        /* If we are cancelled and/or we don't have an attached
         * view simply bail on drawing.
         */
        if(validThumb && this.imageWorker.imageCache != null && !this.isCancelled() &&
                this.getAttachedView() != null && !this.imageWorker.exitTasksEarly) {
            Log.d("ImageWorker", "[thumb] doInBackground::try to get the image from ImageCache");
            // If the file is valid but this returns null, the block below does not run, because it
            // needs validThumb to be false, and the task returns null.
            bit = this.imageWorker.imageCache.getBitmap(path);
        }

        if (!validThumb && bit == null && !this.isCancelled() &&
                this.getAttachedView() != null && !this.imageWorker.exitTasksEarly) {
        	//No valid thumbnail file, so create the bitmap
            Log.d("ImageWorker", "[thumb] doInBackground::create bitmap by processBitmap()");
			// Regeneration is skipped once the task is cancelled, the view is gone, or tasks
			// should exit early.
			bit = this.imageWorker.processBitmap(this.data);
        }

        
// Drawing image from result and saving it
        if (bit != null) {
        	/*
        	 * Wraps the bitmap in the drawable type suited to the platform
        	 */
        	if(ApiCompat.isNewApi()) {
        		draw = new BitmapDrawable(this.imageWorker.resources, bit);
        	} else {
        		draw = new LegacyBitmapDrawable(this.imageWorker.resources, bit);
        	}
        	
        	if(this.imageWorker.imageCache != null) {
        		if(!validThumb) {
                    //No valid thumbnail file existed, so the bitmap was newly created
        			Log.d("ImageWorker", "[thumb] thumbnail is not invalid");
                    this.imageWorker.imageCache.addBitmapToCache(path, draw, true);
        		} else {
                    //The bitmap came from the existing thumbnail file
        			Log.d("ImageWorker", "[thumb] thumbnail is invalid");
                    this.imageWorker.imageCache.addBitmapToCache(path, draw, false);
        		}

                Log.d("ImageWorker", "[thumb] doInBackground::addBitmapToCache with path of " + path );
        	}
        }
        
        Log.e("ImageWorker", "[thumb] doInBackground::finished work");
		return draw;
	}

	@Override
	protected Object doInBackground(Object... top) {
		// loadThumbnail does not use its arguments.
		return this.loadThumbnail((Void[]) top);
	}

	protected void showBitmap(BitmapDrawable draw) {
		// A result that arrives after cancellation or after an early-exit request is dropped.
		if (this.isCancelled() || this.imageWorker.exitTasksEarly) {
			draw = null;
		}
		
		// Null if the view was collected or has been rebound to another task.
		ImageView view = this.getAttachedView();
		if (draw != null && view != null) {
			Log.d("ImageWorker", "onPostExecute - setting bitmap");
			ImageWorker.setImageDrawable(this.imageWorker, view, draw);
		}
	}

	@Override
	protected void onPostExecute(Object draw) {
		this.showBitmap((BitmapDrawable) draw);
	}

	/**
	 * Wakes every thread waiting in the pause loop. This task then exits because isCancelled is
	 * true, and any others that are still paused wait again.
	 */
	protected void onCancelled(BitmapDrawable draw) {
		super.onCancelled(draw);
		
		synchronized (this.imageWorker.pauseWorkLock) {
			this.imageWorker.pauseWorkLock.notifyAll();
		}
	}

	@Override
	protected void onCancelled(Object draw) {
		this.onCancelled((BitmapDrawable) draw);
	}
}
