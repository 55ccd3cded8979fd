package com.rallavio.lib.graphics.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Thumbnails decoded from image files.
 */
public class ImageUtil {

	/**
	 * Decodes the image at path, subsampled by powers of two while it stays at least
	 * width x height, then scaled to exactly width x height. Returns null when the file is missing
	 * or cannot be decoded.
	 */
	public static Bitmap createThumbnail(String path, int width, int height) {
		if(path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		while(opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if(bitmap == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if(thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}
}
