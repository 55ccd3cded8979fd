package com.rallavio.lib.graphics.image;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for export.
 */
public class ImageUtils {

	/**
	 * Scales bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio, up or down.
	 * Always returns a new Bitmap, so the caller may recycle the source.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		float scale = Math.min((float)maxWidth / bitmap.getWidth(), (float)maxHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		if(width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap.copy(bitmap.getConfig(), false);
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
