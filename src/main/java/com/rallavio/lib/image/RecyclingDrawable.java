/*
 * A bitmap drawable that remembers the ThumbnailLoadTask that produced it without keeping that
 * task reachable.
 */
package com.rallavio.lib.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class RecyclingDrawable extends BitmapDrawable {
	private final WeakReference ownerRef;
	
	public RecyclingDrawable(Resources res, Bitmap bitmap, ThumbnailLoadTask owner) {
		super(res, bitmap);
		
		this.ownerRef = new WeakReference(owner);
	}
	
	/**
	 * Returns null once the task has been garbage collected.
	 */
	public ThumbnailLoadTask getOwner() {
		return (ThumbnailLoadTask) this.ownerRef.get();
	}
}
